/*
 * Gives every question page the same lifecycle. createFragmentFlat picks a subclass by the
 * question's class or type and stores the question in the arguments. onAttach reads the question
 * back and finds the listener, preferring a parent fragment over the activity. onCreateView
 * inflates the subclass's layout, binds the shared views by id, shows the title and any earlier
 * answer through onPrepareInput, and wires the text input to onTextInput. Subclasses supply the
 * layout, the input handling and any scrolling on layout change; a view missing from a layout
 * stays null and the shared code skips it.
 */
package com.hihonor.nps.ui.json;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.nps.bean.response.GroupQuestionInfo;
import com.hihonor.nps.bean.response.MatrixQuestionInfo;
import com.hihonor.nps.bean.response.Option;
import com.hihonor.nps.bean.response.QuestionInfo;
import com.hihonor.nps.ui.widget.EditTextWatchers;
import com.hihonor.nps.util.ViewLayoutUtils;
import com.hihonor.uikit.hwedittext.widget.HwEditText;

import update.config.R;

/**
 * Base of a survey's question pages: one question, its title, an optional text input with its
 * length limit, and the listener (the survey, or the group the question sits in) told of each
 * answer.
 */
public abstract class NpsQuestionFragment extends SerialPageFragment implements View.OnLayoutChangeListener {
    /**
     * The argument key under which the question travels from createFragmentFlat to onAttach.
     */
    private static final String KEY_QUESTION = "nps_question";

    protected QuestionInfo questionInfo;

    protected QuestionListener listener;

    protected TextView titleView;

    protected HwEditText editText;

    protected View containerLayout;

    protected ScrollView scrollView;

    /**
     * The character limit handed to the length watcher; a subclass must change it before
     * setupInput runs in onCreateView for the new value to apply.
     */
    protected int maxLength = 200;

    protected View rootView;

    /**
     * A change of the page's bottom by more than this is the keyboard opening or closing: a
     * quarter of the screen's height.
     */
    protected int keyboardHeight;

    /**
     * A one-shot listener: after the next layout pass it removes itself and scrolls to the bottom,
     * so it has to be added again for each scroll.
     */
    protected ViewTreeObserver.OnGlobalLayoutListener scrollToBottomListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (scrollView != null) {
                        scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                }
            };

    /**
     * Told of what is answered on a question page.
     */
    public interface QuestionListener {
        void onDataChanged(QuestionInfo questionInfo);

        void onOptionSelected(QuestionInfo questionInfo, Option option);
    }

    /**
     * The page for a question of a survey.
     */
    public static NpsQuestionFragment createFragment(QuestionInfo question) {
        return createFragmentFlat(question, false);
    }

    /**
     * The page for a question; inside a group (isInGroup) a group or a matrix gets none.
     */
    @Nullable
    public static NpsQuestionFragment createFragmentFlat(QuestionInfo question, boolean isInGroup) {
        NpsQuestionFragment fragment;
        // Groups and matrices are checked by class before the type string; inside a group they get
        // no page, because this returns null for them.
        if (question instanceof GroupQuestionInfo || question instanceof MatrixQuestionInfo) {
            if (isInGroup) {
                return null;
            }
            fragment = question instanceof GroupQuestionInfo ? new NpsGroupFragment() : new NpsMatrixFragment();
        } else if ("option".equals(question.getType())) {
            fragment = new SingleChoiceQuestionFragment();
        } else if ("multioption".equals(question.getType())) {
            fragment = new MultipleChoiceQuestionFragment();
        } else if ("star".equals(question.getType())) {
            fragment = new StarQuestionFragment();
        } else if ("essay".equals(question.getType())) {
            fragment = new FeedBackQuestionFragment();
        } else {
            return null;
        }
        Bundle args = new Bundle();
        args.putParcelable(KEY_QUESTION, question);
        fragment.setArguments(args);
        return fragment;
    }

    public abstract int getLayoutId();

    abstract void onTextInput(String text);

    /**
     * Shows the answer already given, if any.
     */
    abstract void onPrepareInput();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The parent fragment wins, so a question inside a group reports to the group instead of
        // the activity; with neither, the listener stays null.
        if (getParentFragment() instanceof QuestionListener) {
            listener = (QuestionListener) getParentFragment();
        } else if (context instanceof QuestionListener) {
            listener = (QuestionListener) context;
        }
        if (getArguments() != null) {
            // Reading the question here, before onCreateView, means questionInfo is already set
            // when the views are built.
            questionInfo = getArguments().getParcelable(KEY_QUESTION);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        rootView = view;
        // A screen 2400 pixels high gives 600.
        keyboardHeight = getResources().getDisplayMetrics().heightPixels / 4;
        view.addOnLayoutChangeListener(this);
        bindViews(view);
        // Views must be bound before the title and earlier answer are shown; the watcher is added
        // after onPrepareInput, so text restored there does not pass through it.
        refreshQuestion();
        setupInput();
        return view;
    }

    public void bindViews(View view) {
        titleView = view.findViewById(R.id.question_title);
        editText = view.findViewById(R.id.edit_answer);
        containerLayout = view.findViewById(R.id.input_container);
        scrollView = view.findViewById(R.id.question_scroll);
    }

    public void refreshQuestion() {
        if (titleView != null && questionInfo != null) {
            titleView.setText(questionInfo.getQuestion());
        }
        onPrepareInput();
    }

    /**
     * Every text typed, within the length limit, goes to onTextInput.
     */
    public void setupInput() {
        // A page without an edit_answer view takes no typed input.
        if (editText == null) {
            return;
        }
        editText.addTextChangedListener(new EditTextWatchers.LengthLimitWatcher(editText, maxLength) {
            @Override
            protected void onTextUpdated(String text) {
                onTextInput(text);
            }

            @Override
            protected void onLengthChanged(int textLength) {
            }

            @Override
            protected void onOverLimitChanged(boolean isOverLimit) {
            }
        });
    }

    /**
     * The question is skipped: the keyboard goes away; each page clears its own answer.
     */
    public void onSkip() {
        // The host activity is null once the fragment is detached, and then the keyboard is left
        // alone.
        if (getHostActivity() != null) {
            ViewLayoutUtils.hideKeyboard(getHostActivity());
        }
    }

    /**
     * The page's size changed (the keyboard opened or closed); a page that scrolls overrides it.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
            int oldRight, int oldBottom) {
    }

    public void detachCallback() {
        // After this the page holds no survey or group to report answers to.
        listener = null;
    }

    /**
     * The group this question is shown in, or null for a page of its own.
     */
    @Nullable
    public NpsGroupFragment getGroupParent() {
        // Only a parent of the NpsGroupFragment class counts; a page attached directly to the
        // activity gets null.
        return getParentFragment() instanceof NpsGroupFragment ? (NpsGroupFragment) getParentFragment() : null;
    }

    public Activity getHostActivity() {
        return getActivity();
    }
}
