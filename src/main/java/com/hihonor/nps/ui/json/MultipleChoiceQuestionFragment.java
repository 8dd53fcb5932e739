/*
 * Shows a multiple-choice question in a list and mirrors the user's picks into a MutiAnswer on the
 * question. A tap goes to onItemClick, which toggles the option in the adapter, rebuilds the
 * selected names and the answered flag, then calls onPrepareInput to redraw the list and show or
 * hide the free-text box for an other option. onTextInput stores text from that box as feedback.
 * Two flags are kept: answered, for any selection, and otherAnswer, which is false only while a
 * checked other option lacks valid text; onSkip resets both.
 */
package com.hihonor.nps.ui.json;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.hihonor.nps.adapter.OptionAdapter;
import com.hihonor.nps.bean.answer.Answer;
import com.hihonor.nps.bean.response.MutiAnswer;
import com.hihonor.nps.bean.response.Option;
import com.hihonor.nps.util.ViewLayoutUtils;

import java.util.ArrayList;
import java.util.List;

import update.config.ResourceIds;

/**
 * 多选题的Fragment
 */
public class MultipleChoiceQuestionFragment extends NpsQuestionFragment
        implements AdapterView.OnItemClickListener {

    protected ListView listView = null;

    /**
     * Created on the first onPrepareInput call; until then onItemClick ignores taps.
     */
    private OptionAdapter optionAdapter = null;

    @Override
    public int getLayoutId() {
        return getGroupParent() != null ? ResourceIds.LayoutRes.choiceLayoutWithGroup :
                ResourceIds.LayoutRes.choiceLayout;
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        listView = (ListView) view.findViewById(ResourceIds.IdRes.optionListView);
    }

    @Override
    public void setupInput() {
        super.setupInput();
        if (listView != null) {
            listView.setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (optionAdapter == null) {
            return;
        }
        // Toggling first means getCheckedOptions below already reflects this tap.
        optionAdapter.toggleOption(position);

        Answer selectAnswer = questionInfo.getAnswer();
        MutiAnswer answer = selectAnswer instanceof MutiAnswer ? (MutiAnswer) selectAnswer : null;

        // A missing or differently typed answer is replaced by a fresh MutiAnswer bound to this
        // question's id.
        if (answer == null) {
            answer = new MutiAnswer();
            answer.setQuestionId(questionInfo.getId());
            questionInfo.setAnswer(answer);
        }

        // The name list is rebuilt on every tap, e.g. with A and C checked, unchecking A stores
        // just C; an empty list marks the question unanswered.
        List<Option> options = optionAdapter.getCheckedOptions();
        List<String> answers = new ArrayList<>();
        for (Option option : options) {
            answers.add(option.getName());
        }

        answer.setAnswer(answers);
        questionInfo.setAnswered(!answers.isEmpty());

        Option oldOption = (Option) optionAdapter.getItem(position);
        if (oldOption == null || !oldOption.isFeedbackFlag()) {
            // 选项不是其它项则不用要求输入
        } else if (oldOption.isChecked()) {
            // 选项是其它项, 且已经选中, 则要求输入文本, 有文本则表示用户已回答
            questionInfo.setOtherAnswer(!TextUtils.isEmpty(answer.getFeedback_and_suggestions()));

            // scrollToBottomListener is registered for the next layout pass only when the input
            // box is already visible.
            if (containerLayout.getVisibility() == View.VISIBLE && scrollView != null) {
                scrollView.getViewTreeObserver().addOnGlobalLayoutListener(scrollToBottomListener);
            }
        } else {
            // 选项是其它项, 取消了选中, 则取消要求输入文本
            questionInfo.setOtherAnswer(true);
        }

        // onPrepareInput redraws the list and decides the box visibility, so it runs after the
        // answer and flags are set and before listeners are told.
        onPrepareInput();

        if (listener != null) {
            listener.onDataChanged(questionInfo);
            // The listener gets the tapped option, read again from the adapter after the toggle.
            listener.onOptionSelected(questionInfo, (Option) optionAdapter.getItem(position));
        }
    }

    /**
     * Skip触发
     */
    @Override
    public void onSkip() {
        super.onSkip();

        // Options are unchecked on the question's own list, then handed back to the adapter so the
        // rows redraw unchecked.
        List<Option> options = questionInfo.getOptions();
        for (Option option : options) {
            if (option.isChecked()) {
                option.setChecked(false);
            }
        }
        editText.setText("");
        containerLayout.setVisibility(View.GONE);

        if (optionAdapter != null) {
            optionAdapter.setItems(questionInfo.getOptions());
            optionAdapter.notifyDataSetChanged();
        }

        questionInfo.setAnswer(null);
        // With nothing checked no other text is required, so otherAnswer goes back to true.
        questionInfo.setOtherAnswer(true);
        questionInfo.setAnswered(false);

        if (listener != null) {
            listener.onDataChanged(questionInfo);
        }
    }

    /**
     * 有自由输入则判断填入文本是否符合要求
     * 用户填入文本或者清空文本都要通知
     */
    @Override
    void onTextInput(String inputText) {
        // Text is recorded only while the other input box is shown; typing with the box hidden
        // changes nothing.
        if (containerLayout.getVisibility() == View.VISIBLE) {
            Answer answer = questionInfo.getAnswer();
            if (answer instanceof MutiAnswer) {
                answer = (MutiAnswer) answer;
            } else {
                answer = null;
            }

            if (answer == null) {
                answer = new MutiAnswer();
                answer.setQuestionId(questionInfo.getId());
                questionInfo.setAnswer(answer);
            }

            ((MutiAnswer) answer).setFeedback_and_suggestions(inputText);

            // Valid other text has 1 to maxLength characters; clearing the box sets otherAnswer to
            // false.
            final boolean otherAnswer = !TextUtils.isEmpty(inputText) && inputText.length() <= maxLength;

            boolean oldOther = questionInfo.isOtherAnswer();
            questionInfo.setOtherAnswer(otherAnswer);

            // The loop only checks that the question has a feedback option; listeners are told
            // once, with the first such option, and onOptionSelected only when otherAnswer flips.
            for (Option option : questionInfo.getOptions()) {
                if (option.isFeedbackFlag()) {
                    if (listener != null) {
                        listener.onDataChanged(questionInfo);
                        if (oldOther != questionInfo.isOtherAnswer()) {
                            listener.onOptionSelected(questionInfo, option);
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    void onPrepareInput() {
        if (listView == null) {
            return;
        }

        if (optionAdapter == null) {
            optionAdapter = new OptionAdapter();
            listView.setAdapter(optionAdapter);
        }

        MutiAnswer questionOption = null;

        if (questionInfo != null) {
            optionAdapter.setItems(questionInfo.getOptions());
            optionAdapter.notifyDataSetChanged();

            Answer answer = questionInfo.getAnswer();
            if (answer instanceof MutiAnswer) {
                questionOption = (MutiAnswer) answer;
            }
        }

        boolean showOtherInput = false;

        if (questionOption != null) {
            String inputText = questionOption.getFeedback_and_suggestions();
            if (!TextUtils.isEmpty(inputText)) {
                editText.setText(inputText);
                // The box uses the active background once the restored text reaches maxLength, and
                // the default one below it.
                containerLayout.setBackgroundResource(inputText.length() >= maxLength ? ResourceIds.ResDrawable.feedback_bg_active :
                        ResourceIds.ResDrawable.feedback_bg_default);
            }

            List<Option> options = optionAdapter.getCheckedOptions();
            Option otherOption = null;

            // showOtherInput becomes true at the first checked option flagged as feedback.
            for (Option option : options) {
                if (option.isFeedbackFlag()) { // 选中的其它项显示输入框
                    otherOption = option;
                    if (otherOption.isChecked()) {
                        showOtherInput = true;
                        break;
                    }
                }
            }
        }

        // 隐藏软键盘
        ViewLayoutUtils.hideKeyboard(getHostActivity());

        // With no saved MutiAnswer or no checked feedback option, the box is hidden.
        containerLayout.setVisibility(showOtherInput ? View.VISIBLE : View.GONE);

        if (containerLayout.getVisibility() == View.GONE) {
            ViewLayoutUtils.hideKeyboard(getHostActivity());
        }
    }
}
