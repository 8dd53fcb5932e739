/*
 * Renders a group question as a vertical stack of child question fragments, one per sub-question,
 * each in its own container with an optional divider above it. linkedQuestionIds holds, in display
 * order, the sub-questions currently in use, and questionMap maps ids to their QuestionInfo. As
 * the child fragments' QuestionListener, it copies their answers into questionMap. When an option
 * is picked, later sub-questions are reset and dropped from the linked list, then re-added
 * according to the jump target. After that the group's required, answered and next-id state is
 * recomputed and reported to the listener and the GroupChangeListener. The linked list comes from
 * the group question in onCreate and is written back to it in onSaveInstanceState.
 */
package com.hihonor.nps.ui.json;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.nps.bean.answer.Answer;
import com.hihonor.nps.bean.response.GroupQuestionInfo;
import com.hihonor.nps.bean.response.Option;
import com.hihonor.nps.bean.response.QuestionInfo;
import com.hihonor.nps.util.DimenUtils;
import com.hihonor.uikit.hwedittext.widget.HwEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import update.config.R;
import survey2.SurveyQuestionHelper;

public class NpsGroupFragment extends NpsQuestionFragment implements NpsQuestionFragment.QuestionListener {
    /**
     * Next id value that, when the sub-question is answered, adds no later sub-question and is
     * passed on as the group's next id.
     */
    private static final String NO_NEXT_ID = "-1";
    LinearLayout questionContainer = null;
    /**
     * Divider view created above each sub-question's container, keyed by question id; it is
     * created once per id and reused.
     */
    private Map<String, View> splitViews = new HashMap();
    /**
     * Outer container per sub-question id; it holds the divider and the fragment's own container,
     * and its visibility is what shows or hides the whole block.
     */
    private Map<String, View> containerViews = new HashMap();
    /**
     * Filled by SurveyQuestionHelper.fillQuestionMap; refreshRequiredState expects every id in
     * linkedQuestionIds to have an entry here.
     */
    private Map<String, QuestionInfo> questionMap = new HashMap();
    private GroupChangeListener groupChangeListener;
    /**
     * Last non-null view that gained focus, set in handleFocusChange and read by the layout and
     * keyboard handling.
     */
    private View focusedView;
    /**
     * 大题中切换展示逻辑是依靠mLinkedQuestion里含有的题目id来做的增加隐藏
     */
    private ArrayList<String> linkedQuestionIds = new ArrayList();
    /**
     * Registered on the root view in setupInput and onHiddenChanged, and removed when the fragment
     * is hidden or its view destroyed.
     */
    private ViewTreeObserver.OnGlobalFocusChangeListener focusChangeListener;
    /**
     * One-shot listener added by onLayoutChange when the layout bottom shrinks by more than
     * keyboardHeight.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutChangeListener;

    /**
     * 焦点变化时把输入框滚动到可见位置；键盘收起后重新请求输入框焦点
     */
    public NpsGroupFragment() {
        NpsGroupFragment fragment = this;
        this.focusChangeListener = (oldFocus, newFocus) -> { fragment.handleFocusChange(oldFocus, newFocus); };
        this.layoutChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing itself first makes each registration run only once, so later layout
                // passes do not keep pulling focus back.
                NpsGroupFragment.this.scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (NpsGroupFragment.this.focusedView instanceof HwEditText) {
                    // Walks up two levels from the focused view and looks for edit_answer inside
                    // that block, so focus returns to the answer box of the same sub-question.
                    View parentView = (ViewGroup)NpsGroupFragment.this.focusedView.getParent();
                    if (parentView != null) {
                        View groupView = (ViewGroup)parentView.getParent();
                        if (groupView != null) {
                            View editView = groupView.findViewById(R.id.edit_answer);
                            if (editView != null) { editView.requestFocus();  }
                        }
                    }
                }
            }
        };
    }

    /**
     * 显示或隐藏子题的fragment，不存在时创建容器并添加
     */
    private void setFragmentVisible(QuestionInfo question, boolean visible) {
        // Child fragments are looked up by the tag from buildFragmentTag, so the same question
        // always maps to one fragment.
        FragmentManager fm = this.getChildFragmentManager();
        SurveyQuestionHelper surveyQuestionHelper = SurveyQuestionHelper.getInstance();
        String questionTag = surveyQuestionHelper.buildFragmentTag(question);
        NpsQuestionFragment f1 = (NpsQuestionFragment)fm.findFragmentByTag(questionTag);
        int containerId;
        // A missing fragment with no questionContainer yet falls to the else branch, which only
        // updates views that already exist.
        if (f1 == null && this.questionContainer != null) {
            LinearLayout container = new LinearLayout(this.getContext());
            this.containerViews.put(question.getId(), container);
            container.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            // Checked before adding the container, so the first block in the stack gets no
            // divider.
            boolean isFirst = this.questionContainer.getChildCount() == 0;
            this.questionContainer.addView(container, params);
            container.setId(View.generateViewId());
            if (!isFirst) {
                View splitView = (View)this.splitViews.get(question.getId());
                if (splitView == null) {
                    splitView = new View(this.getContext());
                    splitView.setBackgroundColor(this.getResources().getColor(R.color.split_line_color));
                    // Height is a size resolved by DimenUtils from a fixed resource number; the
                    // top margin is then set again by adjustTopMargin.
                    params = new LinearLayout.LayoutParams(-1, DimenUtils.getDimenSize(this.getActivity(), 33620185));
                    params.topMargin = this.getResources().getDimensionPixelSize(R.dimen.split_line_margin_top);
                    LogUtil.logDebug("NPS_OUC", "add splitView:%s", splitView);
                    this.splitViews.put(question.getId(), splitView);
                    container.addView(splitView, params);
                }
                adjustTopMargin(question, splitView);
            }
            NpsQuestionFragment fragment = NpsQuestionFragment.createFragmentFlat(question, true);
            LinearLayout fragmentContainer = new LinearLayout(this.getContext());
            container.addView(fragmentContainer, new LinearLayout.LayoutParams(-1, -2));
            containerId = View.generateViewId();
            fragmentContainer.setId(containerId);
            LogUtil.logDebug("NPS_OUC", "add fragment, container.getId():%s ,tag:%s", fragmentContainer.getId(), surveyQuestionHelper.buildFragmentTag(question));
            if (fragment == null) {
                return;
            }

            // Add and hide are committed as separate transactions; state loss is allowed so this
            // can run after the state is saved.
            fm.beginTransaction().add(containerId, fragment, surveyQuestionHelper.buildFragmentTag(question)).commitAllowingStateLoss();
            if (!visible) {
                fm.beginTransaction().hide(fragment).commitAllowingStateLoss();
            }

            // Hiding the fragment alone would still leave the divider visible, so the outer
            // container's visibility is set as well.
            container.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            // Reused blocks get their divider margin recomputed, because the question before them
            // in linkedQuestionIds may have changed.
            adjustTopMargin(question, (View)this.splitViews.get(question.getId()));
            LogUtil.logDebug("NPS_OUC", "addFragment ,find to show Fragment:%s", surveyQuestionHelper.buildFragmentTag(question));
            LinearLayout container = (LinearLayout)this.containerViews.get(question.getId());
            if (container != null) {
                container.setVisibility(visible ? View.VISIBLE : View.GONE);
            }

            if (f1 == null) {
                return;
            }

            if (visible) {
                fm.beginTransaction().show(f1).commitAllowingStateLoss();
            } else {
                fm.beginTransaction().hide(f1).commitAllowingStateLoss();
            }
        }

    }

    /**
     * 更新大题的下一题id：跳转目标不在大题内且已作答时才记录
     */
    private void updateNextQuestion(String nextId, QuestionInfo info) {
        // Next-id rules: empty gives null; NO_NEXT_ID is kept only if the sub-question is
        // answered; any other id is kept only when it is answered and not one of this group's
        // sub-questions. For example, a target that is the group's own third sub-question gives
        // null, because the jump stays inside the group.
        GroupQuestionInfo group = this.questionInfo instanceof GroupQuestionInfo ? (GroupQuestionInfo)this.questionInfo : null;
        if (group != null) {
            List<QuestionInfo> subQuestions = group.getQuestionInfoList();
            if(TextUtils.isEmpty(nextId)) {
                this.questionInfo.setqNextId(null);
            } else if (TextUtils.equals(nextId, NO_NEXT_ID)) {
                this.questionInfo.setqNextId(info.isAnswered() ? NO_NEXT_ID : null);
                LogUtil.logDebug("NPS_OUC", "onAnswerChanged,goto id:%s", nextId);
            } else {
                boolean target = false;
                Iterator<QuestionInfo> iterator = subQuestions.iterator();

                while(iterator.hasNext()) {
                    QuestionInfo subQuestion = iterator.next();
                    if (TextUtils.equals(subQuestion.getId(), nextId)) {
                        target = true;
                        break;
                    }
                }
                if (!target && info.isAnswered()) {
                    this.questionInfo.setqNextId(nextId);
                } else {
                    this.questionInfo.setqNextId(null);
                }
            }
            
            // The listener gets the group question, not the sub-question, so the group's new next
            // id is passed up.
            if (this.listener != null) {
                this.listener.onDataChanged(this.questionInfo);
            }

            if (this.groupChangeListener != null) {
                this.groupChangeListener.onGroupChanged(group);
            }
        }
    }

    /**
     * 返回id在linkedQuestionIds中的位置，不存在时返回-1
     */
    private int indexOfLinked(String id) {
        // Linear scan; returns the first matching position.
        int index = 0;
        for (String linked : this.linkedQuestionIds) {
            if (TextUtils.equals(id, linked)) { return index; }
            index += 1;
        }
        return -1;
    }

    private void handleFocusChange(View oldFocus, View newFocus) {
        // Only non-null focus is recorded, so focusedView keeps the last real focus after focus is
        // cleared.
        if (newFocus != null) { this.focusedView = newFocus; }
        if (newFocus != null && newFocus.getId() == R.id.edit_answer) {
            View parentView = (ViewGroup)newFocus.getParent();
            if (parentView != null) {
                ViewGroup groupView = (ViewGroup)parentView.getParent();
                if (groupView != null) {
                    SurveyQuestionHelper surveyQuestionHelper = SurveyQuestionHelper.getInstance();
                    View editView = surveyQuestionHelper.findEditText(groupView);
                    if (editView != null) {
                        // Scrolling is skipped when there was no previous focus; focusedView
                        // passed here has just been set to newFocus.
                        if (oldFocus != null) {
                            surveyQuestionHelper.scrollToView(this.getHostActivity(), this.getContext(), editView, this.scrollView, this.focusedView);
                        }
                    }
                }
            }
        }
    }

    /**
     * 把作答后需要展示的后续子题加入linkedQuestionIds并显示；
     * 有跳转目标时只加入目标及其之后的子题
     */
    private void onAnswerPicked(QuestionInfo info, Option option, List<QuestionInfo> subQuestions, int groupIndex) {
        // The sub-question's own next id takes priority; the option's next id is used only when it
        // is empty.
        String nextId = info.getqNextId();
        if (TextUtils.isEmpty(nextId) && option != null) {
            nextId = option.getNextId();
        }

        int i;
        // An answered sub-question whose next id is NO_NEXT_ID adds nothing, so no later
        // sub-question is shown.
        if (!NO_NEXT_ID.equalsIgnoreCase(nextId) || !info.isAnswered()) {
            if (!TextUtils.isEmpty(nextId) && info.isAnswered()) {
                // i is where SurveyQuestionHelper places the target, compared with sub-question
                // indexes below; a target it cannot find (-1) adds nothing.
                i = SurveyQuestionHelper.getInstance().indexOfQuestion(nextId, this.questionInfo);
                if (i != -1 && groupIndex + 1 < subQuestions.size()) {
                    for (int sourceIndex = groupIndex + 1; sourceIndex < subQuestions.size(); ++sourceIndex) {
                        // Sub-questions between the answered one and the target are skipped.
                        // Example: groupIndex 1, five sub-questions, target at 3: indices 3 and 4
                        // are added and 2 is left hidden. A target at or before groupIndex adds
                        // everything after groupIndex.
                        if (sourceIndex >= i) {
                            this.linkedQuestionIds.add(subQuestions.get(sourceIndex).getId());
                            LogUtil.logDebug("NPS_OUC", "onAnswerPicked,mLinkedQuestion.add:%s", subQuestions.get(sourceIndex).getId());
                            showLinkedQuestion(subQuestions.get(sourceIndex));
                        }
                    }
                }
            } else if (groupIndex + 1 < subQuestions.size()) {
                // With no target, or no answer yet, every later sub-question is shown in order.
                for (i = groupIndex + 1; i < subQuestions.size(); ++i) {
                    this.linkedQuestionIds.add(subQuestions.get(i).getId());
                    LogUtil.logDebug("NPS_OUC", "onAnswerPicked,mLinkedQuestion.add:%s", subQuestions.get(i).getId());
                    showLinkedQuestion(subQuestions.get(i));
                }
            }
        }
        LogUtil.logDebug("NPS_OUC", "after onAnswerPicked , mLinkedQuestion :%s", this.linkedQuestionIds);
        // Required state is computed before the next id, so the group question is reported with
        // both up to date.
        this.refreshRequiredState();
        this.updateNextQuestion(nextId, info);
    }

    /**
     * 前一题是选项多于两个的选择题时，分割线不留上边距
     */
    private void adjustTopMargin(QuestionInfo info, View splitView) {
        if (info != null && splitView != null) {
            // Margins are changed only for linked sub-questions; the one before it in
            // linkedQuestionIds decides the margin.
            int index = this.indexOfLinked(info.getId());
            if (index >= 0) {
                int previousIndex = index - 1;
                QuestionInfo lastInfo = null;
                // The first linked question has no predecessor and so takes the default margin.
                if (!this.linkedQuestionIds.isEmpty() && previousIndex >= 0 && previousIndex <= this.linkedQuestionIds.size() - 1) {
                    String lastId = (String)this.linkedQuestionIds.get(previousIndex);
                    lastInfo = (QuestionInfo)this.questionMap.get(lastId);
                }
                boolean choicePre = lastInfo != null && (TextUtils.equals(lastInfo.getType(), "option") || TextUtils.equals(lastInfo.getType(), "multioption"));
                List<Option> options = lastInfo != null ? lastInfo.getOptions() : null;
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)splitView.getLayoutParams();
                // Example: a previous "multioption" with four options gives top margin 0; a
                // previous one with two options, or a text question, gets split_line_margin_top.
                if (choicePre && options != null && options.size() > 2) {
                    lp.topMargin = 0;
                    LogUtil.logDebug("NPS_OUC", "lastInfo:%s ,bottom:0", lastInfo.getQuestion());
                } else {
                    lp.topMargin = this.getResources().getDimensionPixelSize(R.dimen.split_line_margin_top);
                    LogUtil.logDebug("NPS_OUC", "lastInfo:%s ,bottom:18", lastInfo);
                }
            }

        }
    }

    /**
     * Folds the linked sub-questions into the group's flags: required if any is required, answered
     * unless a required one is unanswered, otherAnswer only if all are. An empty list gives not
     * required, answered and otherAnswer true. Example: A is required and answered, B is optional
     * and unanswered, so required is true and answered is true.
     */
    private void refreshRequiredState() {
        boolean required = false;
        boolean answered = true;
        boolean other = true;

        for (int i = 0; i < this.linkedQuestionIds.size(); ++i) {
            QuestionInfo info = (QuestionInfo) this.questionMap.get(this.linkedQuestionIds.get(i));
            if (!info.isOtherAnswer()) {
                other = false;
            }

            if (info.isRequired()) {
                if (!info.isAnswered()) {
                    answered = false;
                    required = true;
                } else {
                    required = true;
                }
            }
        }

        LogUtil.logDebug("NPS_OUC", "updateData, required:%s ,mAnswered:%s ,otherAnswer:%s", new Object[]{required, answered, other});
        this.questionInfo.setRequired(required);
        this.questionInfo.setAnswered(answered);
        this.questionInfo.setOtherAnswer(other);
        if (this.listener != null) {
            this.listener.onDataChanged(this.questionInfo);
        }

    }

    private void showLinkedQuestion(QuestionInfo question) {
        setFragmentVisible(question, true);
    }

    /**
     * The child gets onSkip and detachCallback before it is hidden; the container is hidden even
     * when no fragment is found.
     */
    public void hideQuestionFragment(QuestionInfo question, LinearLayout container) {
        FragmentManager fm = this.getChildFragmentManager();
        SurveyQuestionHelper surveyQuestionHelper = SurveyQuestionHelper.getInstance();
        String tag = surveyQuestionHelper.buildFragmentTag(question);
        NpsQuestionFragment fragment = (NpsQuestionFragment)fm.findFragmentByTag(tag);
        if (fragment != null) {
            LogUtil.logDebug("NPS_OUC", "hide fragment, question id:%s", question.getId());
            fragment.onSkip();
            fragment.detachCallback();
            fm.beginTransaction().hide(fragment).commitAllowingStateLoss();
        }

        if (container != null) {
            container.setVisibility(View.GONE);
        } else {
            LogUtil.logWarn("NPS_OUC", "viewGroup is null,question id:%s", question.getId());
        }

    }

    /**
     * 同步子题的作答数据并回调
     */
    @Override
    public void onDataChanged(QuestionInfo info) {
        // Updates are accepted only for ids in questionMap; the stored object is updated field by
        // field rather than replaced.
        if (this.questionMap.containsKey(info.getId())) {
            QuestionInfo curQuestion = (QuestionInfo)this.questionMap.get(info.getId());
            curQuestion.setOptions(info.getOptions());
            curQuestion.setAnswered(info.isAnswered());
            Answer answer = info.getAnswer();
            if (answer != null) {
                // The answer is tagged with the stored question's id before it is kept.
                answer.setQuestionId(curQuestion.getId());
            }

            curQuestion.setAnswer(info.getAnswer());
            curQuestion.setScrollY(info.getScrollY());
            curQuestion.setOtherAnswer(info.isOtherAnswer());
            if (this.listener != null) {
                // Unlike updateNextQuestion, this forwards the sub-question's info rather than the
                // group question.
                this.listener.onDataChanged(info);
            }
        }

    }

    /**
     * 重置当前题之后的子题，隐藏linkedQuestionIds中排在当前题之后的题，再按作答结果重新展示
     */
    @Override
    public void onOptionSelected(QuestionInfo info, Option option) {
        this.onDataChanged(info);
        if (this.questionInfo instanceof GroupQuestionInfo) {
            GroupQuestionInfo groupInfo = (GroupQuestionInfo)this.questionInfo;
            List<QuestionInfo> subQuestions = groupInfo.getQuestionInfoList();
            int groupIndex = SurveyQuestionHelper.getInstance().indexOfQuestion(info.getId(), this.questionInfo);

            int index;
            // Every sub-question after the answered one is cleared, since an earlier answer can
            // change which of them apply. If the id is not found, groupIndex is -1 and all
            // sub-questions are cleared.
            for (index = groupIndex + 1; index < subQuestions.size(); ++index) {
                QuestionInfo temp = subQuestions.get(index);
                temp.setAnswered(false);
                temp.setOtherAnswer(true);
                temp.setAnswer(null);
                temp.setScrollY(0);
            }

            index = -1;

            // Removes every linked id after the answered one and hides its fragment. Example:
            // linked [a,b,c,d] and b answered: c and d are removed and hidden, leaving [a,b].
            for (int position = 0; position < this.linkedQuestionIds.size(); ++position) {
                if (TextUtils.equals((String)this.linkedQuestionIds.get(position), info.getId())) {
                    index = position;
                }

                if (index >= 0 && position > index) {
                    String itemId = (String)this.linkedQuestionIds.remove(position);
                    QuestionInfo removed = (QuestionInfo)this.questionMap.get(itemId);
                    this.hideQuestionFragment(removed, (LinearLayout)this.containerViews.get(removed.getId()));
                    // The step back offsets the shift caused by remove, so the next element is not
                    // skipped.
                    --position;
                }
            }
            // The cleared tail is rebuilt from the new answer and jump target.
            this.onAnswerPicked(info, option, subQuestions, groupIndex);
        }

    }

    @Override
    void onTextInput(String text) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_nps_group;
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        this.questionContainer = (LinearLayout)view.findViewById(R.id.question_container);
    }

    @Override
    public void refreshQuestion() {
        if (this.questionInfo == null) {
            return;
        }
        // An empty linked list means first use: all sub-questions are linked, in list order.
        if (this.linkedQuestionIds.size() == 0) {
            List<QuestionInfo> subQuestions;
            SurveyQuestionHelper.getInstance().fillQuestionMap(this.questionInfo, this.questionMap);
            GroupQuestionInfo group = this.questionInfo instanceof GroupQuestionInfo ? (GroupQuestionInfo)this.questionInfo : null;
            if (group != null) {
                subQuestions = group.getQuestionInfoList();
                Iterator<QuestionInfo> iterator = subQuestions.iterator();

                while(iterator.hasNext()) {
                    QuestionInfo questionInfo = iterator.next();
                    this.linkedQuestionIds.add(questionInfo.getId());
                    LogUtil.logDebug("NPS_OUC", "initData,mLinkedQuestion.add :%s", questionInfo.getId());
                }

                this.refreshRequiredState();
            }
        } else {
            this.refreshRequiredState();
        }
        GroupQuestionInfo groupQuesInfo = this.questionInfo instanceof GroupQuestionInfo ? (GroupQuestionInfo)this.questionInfo : null;
        // The host is told about the group even when the linked list was restored rather than
        // built here.
        if (this.groupChangeListener != null && groupQuesInfo != null) {
            this.groupChangeListener.onGroupChanged(groupQuesInfo);
        }
        super.refreshQuestion();
    }

    /**
     * 开启焦点变化监听
     */
    @Override
    public void setupInput() {
        super.setupInput();
        // Focus tracking starts only once the input is set up, on the root view's observer.
        this.rootView.getViewTreeObserver().addOnGlobalFocusChangeListener(this.focusChangeListener);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity gets group change callbacks only if it implements GroupChangeListener;
        // onDetach clears it again.
        if (context instanceof GroupChangeListener) {
            this.groupChangeListener = (GroupChangeListener)context;
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.questionInfo instanceof GroupQuestionInfo) {
            // Restores the linked list saved in onSaveInstanceState so the same sub-questions show
            // after recreation.
            this.linkedQuestionIds = ((GroupQuestionInfo)this.questionInfo).getmLinkedQuestion();
            LogUtil.logDebug("NPS_OUC", "mLinkedQuestion:%s", this.linkedQuestionIds);
            SurveyQuestionHelper.getInstance().fillQuestionMap(this.questionInfo, this.questionMap);
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.groupChangeListener = null;
    }

    @Override
    public void onDestroyView() {
        // The view has already left its container here, so the listener is removed from the
        // window's observer, which took it over when the view was attached.
        if (this.getActivity() != null) {
            this.getActivity().getWindow().getDecorView().getViewTreeObserver()
                .removeOnGlobalFocusChangeListener(this.focusChangeListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Focus tracking stops while the fragment is hidden and resumes when it is shown again.
        if (hidden) {
            this.rootView.getViewTreeObserver().removeOnGlobalFocusChangeListener(this.focusChangeListener);
        } else {
            this.rootView.getViewTreeObserver().addOnGlobalFocusChangeListener(this.focusChangeListener);
        }

    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Zero bottoms are skipped so the first layout is ignored. Growth by more than
        // keyboardHeight moves focus to the edit box's parent; shrinkage by more than
        // keyboardHeight registers the one-shot refocus listener.
        if (oldBottom != 0 && bottom != 0 && bottom - oldBottom > this.keyboardHeight) {
            View ev = this.focusedView;
            if (ev instanceof HwEditText) {
                View parentView = (View)ev.getParent();
                if (parentView != null) {
                    parentView.requestFocus();
                }
            }
        } else if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > this.keyboardHeight) {
            this.scrollView.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutChangeListener);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is stored on the group question, where onCreate reads it back.
        if (this.questionInfo instanceof GroupQuestionInfo) {
            ((GroupQuestionInfo)this.questionInfo).setmLinkedQuestion(this.linkedQuestionIds);
        }

    }

    /**
     * 按linkedQuestionIds显示或隐藏子题
     */
    @Override
    void onPrepareInput() {
		if (this.questionInfo instanceof GroupQuestionInfo) {
            FragmentManager fm = this.getChildFragmentManager();
            List<QuestionInfo> subQuestions = ((GroupQuestionInfo)this.questionInfo).getQuestionInfoList();
            LogUtil.logDebug("NPS_OUC", "updateViews ,mLinkedQuestion:%s", this.linkedQuestionIds);

            // Sub-questions not in the linked list are created hidden if needed and their blocks
            // set to GONE. Linked ones are created and shown only if they have no fragment yet;
            // existing fragments are left as they are.
            for (QuestionInfo question : subQuestions) {
                NpsQuestionFragment fragment = (NpsQuestionFragment)fm.findFragmentByTag(SurveyQuestionHelper.getInstance().buildFragmentTag(question));
                String mId = question.getId();
                if (!this.linkedQuestionIds.contains(mId)) {
                    setFragmentVisible(question, false);
                    View container = this.containerViews.get(question.getId());
                    if (container != null) {
                        container.setVisibility(View.GONE);
                    }
                } else if (fragment == null) {
                    showLinkedQuestion(question);
                } else {
                    LogUtil.logDebug("NPS_OUC", "npsQuestionFragment not null,id:%s", mId);
                }
            }
        }

    }

    /**
     * Implemented by the host context to learn when the group's state or next id changes.
     */
    public interface GroupChangeListener {
        void onGroupChanged(GroupQuestionInfo groupInfo);
    }
}
