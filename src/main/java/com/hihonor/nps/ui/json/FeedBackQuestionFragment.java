/*
 * Shows a fill-in-the-blank question and keeps the question's FillAnswer and answered flag in step
 * with the text field. Typed text flows through onTextInput into the answer, onPrepareInput
 * refills the field from a saved answer, and onSkip clears both; each change is reported to the
 * listener.
 */
package com.hihonor.nps.ui.json;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.hihonor.nps.bean.answer.Answer;
import com.hihonor.nps.bean.answer.FillAnswer;
import com.hihonor.nps.util.DimenUtils;

import update.config.ResourceIds;

/**
 * 填空反馈题的Fragment
 */
public class FeedBackQuestionFragment extends NpsQuestionFragment {
    @Override
    public int getLayoutId() {
        return getGroupParent() != null ? ResourceIds.LayoutRes.feedbackLayoutWithGroup :
                ResourceIds.LayoutRes.feedbackLayout;
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        if (getGroupParent() != null) {
            // 带分组问卷调整标题的上边距
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            // With a group parent, the title's top margin is set from a fixed dimension id; this
            // needs titleView, which super.bindViews has bound.
            layoutParams.topMargin = DimenUtils.getDimenSize(getActivity(), 33620184);
            titleView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Skip触发
     */
    @Override
    public void onSkip() {
        super.onSkip();
        editText.setText("");
        questionInfo.setAnswer(null);
        questionInfo.setAnswered(false);
        if (listener != null) {
            listener.onDataChanged(questionInfo);
        }
    }

    @Override
    void onTextInput(String inputText) {
        if (questionInfo == null) {
            return;
        }
        Answer answer = questionInfo.getAnswer();
        // The answer is created on first input and reused afterwards, so the question holds a
        // single FillAnswer.
        if (answer == null) {
            answer = new FillAnswer();
            answer.setQuestionId(questionInfo.getId());
            questionInfo.setAnswer(answer);
        }
        if (answer instanceof FillAnswer) {
            ((FillAnswer) answer).setAnswer(inputText);
        }

        final boolean oldAnswered = questionInfo.isAnswered();
        // Text counts as answered only at 1 to maxLength characters; if maxLength were 200, an
        // empty string or 201 characters would leave it unanswered.
        questionInfo.setAnswered(inputText != null && inputText.length() <= maxLength && inputText.length() > 0);
        if (listener != null) {
            listener.onDataChanged(questionInfo);
            // onOptionSelected fires only when the answered state flips, e.g. on typing the first
            // character, not on every keystroke.
            if (oldAnswered != questionInfo.isAnswered()) {
                listener.onOptionSelected(questionInfo, null);
            }
        }
    }

    @Override
    void onPrepareInput() {
        if (containerLayout != null && questionInfo != null && questionInfo.getAnswer() != null) {
            Answer answer = questionInfo.getAnswer();
            if (answer instanceof FillAnswer) {
                final String inputText = ((FillAnswer) answer).getAnswer();
                // Empty saved text leaves the field untouched, so only a real answer is restored.
                if (!TextUtils.isEmpty(inputText)) {
                    editText.setText(inputText);
                }
            }
        }
    }
}
