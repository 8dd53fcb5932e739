/*
 * Shows a list of QuestionInfo items in a RecyclerView, each with a numbered title, two radio
 * buttons labelled from the first two options, a rate bar whose steps map onto the options from
 * index 2 onward, and a feedback field with a length counter. User input changes the Option and
 * QuestionInfo objects in place (checked state, feedback flags, the SingleAnswer) and then reports
 * the question through OnQuestionChangedListener. The questions list is kept by reference and
 * returned by getQuestions, so the caller reads the answers from the same objects the adapter
 * changes.
 */
package com.hihonor.nps.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.nps.bean.answer.Answer;
import com.hihonor.nps.bean.answer.SingleAnswer;
import com.hihonor.nps.bean.response.Option;
import com.hihonor.nps.bean.response.QuestionInfo;
import com.hihonor.nps.ui.widget.EditTextWatchers;
import com.hihonor.nps.ui.widget.NpsRateBar;
import com.hihonor.nps.util.CollectionUtils;
import com.hihonor.uikit.hwedittext.widget.HwEditText;
import com.hihonor.uikit.phone.hwradiobutton.widget.HwRadioButton;
import com.hihonor.uikit.watch.hwtextview.widget.HwTextView;

import java.util.List;

import update.config.ResourceIds;

public class MatrixAdapter extends RecyclerView.Adapter<MatrixAdapter.ViewHolder> {
    private List<QuestionInfo> questions;
    private OnQuestionChangedListener listener;
    private int maxLength;
    protected String counterFormat;
    protected Animation shakeAnimation;
    private Context context;

    /**
     * The counter format and the shake animation are loaded once here and shared by every holder
     * the adapter binds.
     */
    public MatrixAdapter(Context context, List<QuestionInfo> questions, int maxLength) {
        this.questions = questions;
        this.maxLength = maxLength;
        this.context = context;
        this.counterFormat =
                context.getResources().getString(ResourceIds.StringIds.counter_format);
        this.shakeAnimation = AnimationUtils.loadAnimation(context, ResourceIds.AnimRes.shake);
    }

    public List<QuestionInfo> getQuestions() {
        return questions;
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.isListEmpty(questions) ? 0 : questions.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The context field is replaced on each bind; onOverLimitChanged later reads it to look up
        // the counter colors.
        context = holder.itemView.getContext();
        QuestionInfo questionInfo = questions.get(position);
        List<Option> options = questionInfo.getOptions();
        // Numbers titles from 1, e.g. position 0 with sub-title "Q" shows "1、Q".
        holder.titleText.setText((position + 1) + "、" + questionInfo.getSubTitle());
        if (!CollectionUtils.isListEmpty(options)) {
            if (options.size() > 0) {
                holder.firstOptionButton.setText(options.get(0).getName());
            }
            if (options.size() > 1) {
                holder.secondOptionButton.setText(options.get(1).getName());
                // Options 0 and 1 belong to the radio buttons and the rest are rate steps, e.g. 7
                // options give maxRate 5 with steps at indices 2 to 6.
                int maxRate = options.size() - 2;
                holder.rateBar.setMaxRate(maxRate);
                holder.rateBar.setOnProgressChangeListener(progress -> {
                    onRateChanged(holder, maxRate, options, questionInfo, progress);
                });
            }
        }
        // A RadioGroup keeps one checked-change listener, so each bind replaces the previous one
        // with a lambda capturing this bind's options and question.
        holder.optionGroup.setOnCheckedChangeListener(
                (group, checkedId) -> onOptionChecked(holder, options, questionInfo, group, checkedId));
        if (!TextUtils.isEmpty(questionInfo.getEditTip())) {
            holder.feedbackEdit.setHint(questionInfo.getEditTip());
        }
        // The watcher from an earlier bind is removed before a new one is added, so a recycled
        // holder writes only to the question it is bound to.
        if (holder.feedbackWatcher != null) {
            holder.feedbackEdit.removeTextChangedListener(holder.feedbackWatcher);
        }
        // The three callbacks update the counter text, write the typed text into the answer, and
        // restyle the counter when the length crosses maxLength.
        holder.feedbackWatcher =
                new EditTextWatchers.LengthLimitWatcher(holder.feedbackEdit, maxLength) {
                    @Override
                    protected void onLengthChanged(int length) {
                        holder.counterText.setText(String.format(counterFormat, length, maxLength));
                    }

                    @Override
                    protected void onTextUpdated(String text) {
                        // Reuses the question's SingleAnswer when present; otherwise creates one
                        // with the question id and attaches it, so later edits update that same
                        // object.
                        Answer answer = questionInfo.getAnswer();
                        SingleAnswer singleAnswer;
                        if (answer instanceof SingleAnswer) {
                            singleAnswer = (SingleAnswer) answer;
                        } else {
                            singleAnswer = new SingleAnswer();
                            singleAnswer.setQuestionId(questionInfo.getId());
                            questionInfo.setAnswer(singleAnswer);
                        }
                        singleAnswer.setFeedback_and_suggestions(text.trim());

                        // The question is marked answered on every text update, including when the
                        // trimmed text is empty.
                        questionInfo.setAnswered(true);
                        // Only the option whose name equals the stored answer gets a feedback
                        // flag, and only for non-blank text; every other option is cleared.
                        // TextUtils.equals also matches two null names.
                        for (int i = 0; i < options.size(); i++) {
                            if (TextUtils.equals(options.get(i).getName(), singleAnswer.getAnswer())) {
                                options.get(i).setFeedbackFlag(!TextUtils.isEmpty(text.trim()));
                            } else {
                                options.get(i).setFeedbackFlag(false);
                            }
                        }
                        if (listener != null) {
                            listener.onQuestionChanged(questionInfo);
                        }
                    }

                    @Override
                    protected void onOverLimitChanged(boolean isOverLimit) {
                        // The shake runs only on going over the limit, while the color is set in
                        // both cases so dropping back under the limit restores the normal color.
                        if (isOverLimit) {
                            holder.feedbackContainer.startAnimation(shakeAnimation);
                            holder.counterText.startAnimation(shakeAnimation);
                        }
                        holder.counterText.setTextColor(context.getResources().getColor(
                                isOverLimit ? ResourceIds.ColorRes.counter_over_limit
                                        : ResourceIds.ColorRes.counter_normal));
                    }
                };
        holder.feedbackEdit.addTextChangedListener(holder.feedbackWatcher);
        // Seeds the counter with the current text length, e.g. empty text and maxLength 200 format
        // counterFormat with 0 and 200.
        holder.counterText.setText(String.format(
                counterFormat, holder.feedbackEdit.getText().length(), maxLength));
    }

    /**
     * Shows or hides the rate bar and feedback area for the chosen radio button and updates the
     * option states to match.
     */
    private void onOptionChecked(ViewHolder holder, List<Option> options, QuestionInfo questionInfo, RadioGroup group, int checkedId) {
        // 第一个选项显示评分条，第二个选项隐藏评分条
        if (checkedId == holder.firstOptionButton.getId()) {// 选中了第一个选项
            holder.rateBar.setVisibility(View.VISIBLE);
            if (options.size() > 1) {
                int maxRate = options.size() - 2; // 排除前两个选项
                options.get(0).setChecked(false); // 取消第一个选项
                // 按当前评分进度更新选项
                float progress = holder.rateBar.getProgress();
                // Uses the same threshold as onRateChanged: progress 60 shows the feedback area,
                // 61 hides it.
                if (progress <= 60) {
                    holder.feedbackContainer.setVisibility(View.VISIBLE);
                } else {
                    holder.feedbackContainer.setVisibility(View.GONE);
                }
                String feedback = holder.feedbackEdit.getText().toString().trim();
                // Picks the rate option from the bar's current progress, so returning to the first
                // button restores the rating without the bar being moved.
                applyRateSelection(maxRate, feedback, options, progress, questionInfo);
            }
        } else if (checkedId == holder.secondOptionButton.getId()) { // 选中了第二个选项
            holder.rateBar.setVisibility(View.GONE);
            holder.feedbackContainer.setVisibility(View.GONE);
            if (options.size() > 1) {
                // Leaves only option index 1 checked and clears every feedback flag, dropping any
                // rate selection.
                for (int i = 0; i < options.size(); i++) {
                    options.get(i).setChecked(i == 1);
                    options.get(i).setFeedbackFlag(false);
                }
                if (listener != null) { // 立即回调触发答案变化
                    listener.onQuestionChanged(questionInfo);
                }
            }
        }
    }

    private void onRateChanged(ViewHolder holder, int maxRate, List<Option> options, QuestionInfo questionInfo, float progress) {
        // Re-applies the selection with the current trimmed feedback text, so an option's feedback
        // flag follows both the rating and the typed text.
        holder.feedbackContainer.setVisibility(progress <= 60 ? View.VISIBLE : View.GONE);
        String feedback = holder.feedbackEdit.getText().toString().trim();
        applyRateSelection(maxRate, feedback, options, progress, questionInfo);
    }


    /**
     * Maps progress (0 to 100) to one rate option and makes it the only checked option.
     */
    private void applyRateSelection(
            int maxRate, String feedback, List<Option> options, float progress, QuestionInfo questionInfo) {
        // With 7 options, maxRate is 5: progress 0 gives index 0 (option 2), progress 50 gives
        // round(2.0) = 2 (option 4), and progress 100 gives 4 (option 6).
        int rateIndex = Math.round(progress / 100 * (maxRate - 1));   // 根据进度计算当前选中项索引
        // 星级范围校验
        if (rateIndex >= maxRate) {
            return;
        }
        int targetIndex = rateIndex + 2;   // 跳过前两个选项
        // 选项范围校验
        if (targetIndex >= options.size()) {
            return;
        }
        // 更新所有选项状态
        for (int i = 0; i < options.size(); i++) {
            // Exactly one option, the target, ends up checked; it alone can carry a feedback flag,
            // set when the feedback is non-empty.
            options.get(i).setChecked(targetIndex == i);    // 设置当前选中项
            if (targetIndex == i) {
                options.get(i).setFeedbackFlag(!TextUtils.isEmpty(feedback));   // 设置反馈状态
            } else {
                options.get(i).setFeedbackFlag(false);  // 清除无关反馈标记
            }
        }
        if (listener != null) { // 立即回调触发答案变化
            listener.onQuestionChanged(questionInfo);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(ResourceIds.LayoutRes.matrix_question_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes for an item when questions are inserted or removed
        // before it.
        return position;
    }

    /**
     * Looks up the item's child views once at creation; feedbackWatcher keeps the watcher added at
     * the last bind so the next bind can remove it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public HwTextView titleText;
        public RadioGroup optionGroup;
        public HwRadioButton firstOptionButton;
        public HwRadioButton secondOptionButton;
        public NpsRateBar rateBar;
        public LinearLayout feedbackContainer;
        public HwEditText feedbackEdit;
        public HwTextView counterText;
        public EditTextWatchers.LengthLimitWatcher feedbackWatcher;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(ResourceIds.IdRes.title_text);
            optionGroup = itemView.findViewById(ResourceIds.IdRes.option_group);
            firstOptionButton = itemView.findViewById(ResourceIds.IdRes.first_option);
            secondOptionButton = itemView.findViewById(ResourceIds.IdRes.second_option);
            rateBar = itemView.findViewById(ResourceIds.IdRes.rate_bar);
            feedbackContainer = itemView.findViewById(ResourceIds.IdRes.feedback_container);
            feedbackEdit = itemView.findViewById(ResourceIds.IdRes.feedback_edit);
            counterText = itemView.findViewById(ResourceIds.IdRes.counter_text);
        }
    }

    /**
     * Called after each change to a question's option states or answer, with that question.
     */
    public interface OnQuestionChangedListener {
        void onQuestionChanged(QuestionInfo questionInfo);
    }

    public void setListener(OnQuestionChangedListener listener) {
        this.listener = listener;
    }
}
