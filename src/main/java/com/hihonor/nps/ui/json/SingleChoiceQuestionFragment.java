/*
 * Shows a single-choice question as a list of options and keeps the shared questionInfo answer in
 * step with taps and with the free-text box of a feedback option. A tap toggles the option through
 * OptionAdapter, writes the checked option's name into a SingleAnswer and sets the answered and
 * other-answer flags. It then calls onPrepareInput to rebuild the list and show or hide the text
 * box before notifying the listener. Text typed into the box flows through onTextInput into the
 * same answer, and onSkip clears everything back to unanswered.
 */
package com.hihonor.nps.ui.json;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.hihonor.nps.adapter.OptionAdapter;
import com.hihonor.nps.bean.answer.Answer;
import com.hihonor.nps.bean.answer.SingleAnswer;
import com.hihonor.nps.bean.response.Option;
import com.hihonor.nps.bean.response.QuestionInfo;
import com.hihonor.nps.util.ViewLayoutUtils;

import java.util.List;

import update.config.ResourceIds;

/**
 * 单选题
 *
 */
public class SingleChoiceQuestionFragment extends NpsQuestionFragment implements AdapterView.OnItemClickListener {
    /**
     * options widget
     */
    protected ListView optionList = null;

    /**
     * options adapter
     */
    private OptionAdapter optionAdapter = null;

    @Override
    public int getLayoutId() {
        // Picks the grouped layout when the question sits inside a group parent, otherwise the
        // standalone layout.
        return getGroupParent() != null
                ? ResourceIds.LayoutRes.single_choice_question_group
                : ResourceIds.LayoutRes.single_choice_question;
    }

    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);

        optionList = rootView.findViewById(ResourceIds.IdRes.option_list);
    }

    @Override
    public void setupInput() {
        super.setupInput();

        if (optionList != null) {
            optionList.setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without an adapter there are no options to toggle, so the tap is ignored; the adapter is
        // created lazily in onPrepareInput.
        if (optionAdapter != null) {
            optionAdapter.toggleOption(position);

            QuestionInfo detailInfo = questionInfo;
            if (detailInfo != null) {
                Answer rawAnswer = detailInfo.getAnswer();
                SingleAnswer questionAnswer;
                if (rawAnswer instanceof SingleAnswer) {
                    questionAnswer = (SingleAnswer) rawAnswer;
                } else {
                    // A missing answer, or one of another type, is replaced by a fresh
                    // SingleAnswer tied to this question's id.
                    questionAnswer = new SingleAnswer();
                    questionAnswer.setQuestionId(questionInfo.getId());
                    questionInfo.setAnswer(questionAnswer);
                }

                // 写入题目答案
                for (Option option : optionAdapter.getCheckedOptions()) {
                    // Each checked option overwrites the answer, so the last checked option's name
                    // is the one kept.
                    questionAnswer.setAnswer(option.getName());
                }

                // 待输入题目
                Option currentOption = (Option) optionAdapter.getItem(position);
                if (currentOption != null && currentOption.isFeedbackFlag()) {
                    // Visibility is read before onPrepareInput runs below, so this reflects the
                    // box state from before this tap; the scroll is queued for the next layout
                    // pass.
                    if (containerLayout.getVisibility() == View.VISIBLE && scrollView != null) {
                        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(scrollToBottomListener);
                    }
                    // With the feedback option picked, the extra answer counts as given only once
                    // feedback text exists.
                    detailInfo.setOtherAnswer(!TextUtils.isEmpty(questionAnswer.getFeedback_and_suggestions()));
                } else {
                    // 不选择待输入选项，则题目有选择即设置为true
                    detailInfo.setOtherAnswer(true);
                }

                // 有答案即设置为已答
                detailInfo.setAnswered(!TextUtils.isEmpty(questionAnswer.getAnswer()));

                // Rebuilds the adapter items and decides whether the feedback box is visible for
                // the new answer.
                onPrepareInput();

                if (listener != null) {
                    listener.onDataChanged(questionInfo);
                    listener.onOptionSelected(questionInfo, (Option) optionAdapter.getItem(position));
                }
            }
        }
    }

    @Override
    public void onSkip() {
        super.onSkip();
        editText.setText("");

        containerLayout.setVisibility(View.GONE);

        List<Option> options = questionInfo.getOptions();
        for (Option option : options) {
            if (option.isChecked()) {
                option.setChecked(false);
            }
        }

        if (optionAdapter != null) {
            optionAdapter.setItems(options);
            optionAdapter.notifyDataSetChanged();
        }

        questionInfo.setAnswer(null);
        // otherAnswer is true here because nothing is pending in the feedback box once the answer
        // is gone.
        questionInfo.setOtherAnswer(true);
        questionInfo.setAnswered(false);

        if (listener != null) {
            listener.onDataChanged(questionInfo);
        }
    }

    /**
     * 在待输入框输入文字后，刷新页面数据
     */
    @Override
    void onTextInput(String text) {
        // Text is ignored while the feedback box is hidden, so typing only counts when a feedback
        // option showed it.
        if (containerLayout.getVisibility() == View.VISIBLE && questionInfo != null) {
            Answer rawAnswer = questionInfo.getAnswer();
            SingleAnswer questionAnswer;
            if (rawAnswer instanceof SingleAnswer) {
                questionAnswer = (SingleAnswer) rawAnswer;
            } else {
                questionAnswer = new SingleAnswer();
                questionAnswer.setQuestionId(questionInfo.getId());
                questionInfo.setAnswer(questionAnswer);
            }

            // 写入待输入内容
            questionAnswer.setFeedback_and_suggestions(text);

            // Valid means non-empty and no longer than maxLength; for example with maxLength 200,
            // a 201-character text sets otherAnswer to false.
            boolean isValidAnswer = !TextUtils.isEmpty(text) && text.length() <= maxLength;
            boolean lastOtherAnswer = questionInfo.isOtherAnswer();
            questionInfo.setOtherAnswer(isValidAnswer);

            // 仅当已选中待输入选项时才通知
            Option feedbackOption = null;
            List<Option> options = questionInfo.getOptions();
            for (Option option : options) {
                if (option.isFeedbackFlag() && option.isChecked()) {
                    feedbackOption = option;
                    break;
                }
            }
            // The text is stored even without a checked feedback option, but listeners hear
            // nothing in that case.
            if (feedbackOption == null) {
                return;
            }

            if (listener != null) {
                listener.onDataChanged(questionInfo);
                // onOptionSelected fires only when validity flips, such as on the first character
                // typed or when the text crosses maxLength, not on every keystroke.
                if (lastOtherAnswer != questionInfo.isOtherAnswer()) {
                    listener.onOptionSelected(questionInfo, feedbackOption);
                }
            }
        }
    }

    @Override
    void onPrepareInput() {
        if (optionList != null) {
            // The adapter is made on the first call and reused, so later calls only replace its
            // items.
            if (optionAdapter == null) {
                optionAdapter = new OptionAdapter();
                optionList.setAdapter(optionAdapter);
            }

            // 待输入选项的描述
            Option feedbackOption = null;

            if (questionInfo != null) {
                optionAdapter.setItems(questionInfo.getOptions());
                optionAdapter.notifyDataSetChanged();

                Answer rawAnswer = questionInfo.getAnswer();
                if (rawAnswer instanceof SingleAnswer) {
                    SingleAnswer questionAnswer = (SingleAnswer) rawAnswer;

                    // 恢复待输入框内容
                    String feedback_and_suggestions = questionAnswer.getFeedback_and_suggestions();
                    if (!TextUtils.isEmpty(feedback_and_suggestions)) {
                        editText.setText(feedback_and_suggestions);
                        // Uses the overflow background once the restored text reaches maxLength,
                        // the same limit onTextInput checks.
                        containerLayout.setBackgroundResource(feedback_and_suggestions.length() >= maxLength
                                ? ResourceIds.ResDrawable.feedback_input_bg_overflow
                                : ResourceIds.ResDrawable.feedback_input_bg);
                        containerLayout.setVisibility(View.VISIBLE);
                    }

                    // 查找已选选项
                    for (Option option : questionInfo.getOptions()) {
                        // The first option whose name equals the stored answer ends the search; it
                        // sets feedbackOption only if that option takes feedback text.
                        if (TextUtils.equals(questionAnswer.getAnswer(), option.getName())) {
                            if (option.isFeedbackFlag()) {
                                feedbackOption = option;
                            }
                            break;
                        }
                    }
                }
            }

            // This final visibility overrides the restore above: the box stays visible only when
            // the answered option is a feedback option.
            containerLayout.setVisibility(feedbackOption != null && feedbackOption.isFeedbackFlag()
                    ? View.VISIBLE
                    : View.GONE);

            // 无待输入框时收起键盘
            if (containerLayout.getVisibility() == View.GONE) {
                ViewLayoutUtils.hideKeyboard(getHostActivity());
            }
        }
    }
}
