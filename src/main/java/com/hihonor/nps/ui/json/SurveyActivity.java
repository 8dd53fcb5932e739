/*
 * Runs a branching survey on top of SerialTaskActivity's page-by-page fragment flow. Question data
 * from the intent is cleaned and wrapped into group and matrix entries. Its jump targets are then
 * checked, and it is registered in questionMap and fragmentMap, one fragment per top-level entry.
 * linkedQuestions records the path actually taken, as page index to question id. Each answer
 * callback computes the page after the answered one from question-level or option-level next ids,
 * then either replays an existing answer there or trims later pages and rebuilds fragments,
 * progress, buttons and subtitle. The data, the path and the committed flag survive recreation
 * through the saved-instance bundle, and collectSubmitAnswers turns the path into the answer list.
 */
package com.hihonor.nps.ui.json;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.nps.bean.answer.Answer;
import com.hihonor.nps.bean.answer.GroupAnswer;
import com.hihonor.nps.bean.answer.MatrixAnswer;
import com.hihonor.nps.bean.answer.SingleAnswer;
import com.hihonor.nps.bean.response.GroupQuestionInfo;
import com.hihonor.nps.bean.response.MatrixQuestionInfo;
import com.hihonor.nps.bean.response.NpsInfo;
import com.hihonor.nps.bean.response.Option;
import com.hihonor.nps.bean.response.QuestionInfo;
import com.hihonor.nps.util.CollectionUtils;
import com.hihonor.nps.util.DialogUtil;
import com.hihonor.nps.util.DisplayUtils;
import com.hihonor.nps.util.NpsConstants;
import com.hihonor.nps.util.NpsIndexUtils;
import com.hihonor.nps.util.ViewLayoutUtils;
import com.hihonor.uikit.watch.hwbutton.widget.HwButton;
import com.hihonor.uikit.tv.hwprogressbar.widget.HwProgressBar;
import com.hihonor.uimodule.utils.UiAdaptUtils;

import res.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * activity of display nps
 */
public abstract class SurveyActivity extends SerialTaskActivity
        implements View.OnClickListener, NpsQuestionFragment.QuestionListener,
        NpsGroupFragment.GroupChangeListener {
    /**
     * saved instance key of the linked question list
     */
    private static final String questionListKey = "KEY_QUESTION_LIST";

    /**
     * Sentinel used as both a question qNextId and an option nextId that ends branching: the
     * answered page stays the last linked page and no next page is added. Neither
     * clearInvalidNextId nor fixGroupNextId ever changes it.
     */
    private static final String NO_NEXT_ID = "-1";

    /**
     * Prefix for the ids of the synthetic entries built by groupQuestions and
     * groupMatrixQuestions; group key "a" yields id "group_a", and fixGroupNextId redirects jumps
     * to such ids.
     */
    public static final String GROUP_ID_PREFIX = "group_";

    /**
     * marker of commit
     */
    private static final String committedKey = "nps_commited_key";

    /**
     * view of progress bar
     */
    private HwProgressBar progressBar;

    /**
     * view of next button
     */
    private HwButton nextButton;

    /**
     * view of previous button
     */
    private HwButton prevButton;

    /**
     * view of finish button
     */
    private HwButton finishButton;

    /**
     * view of subtitle view
     */
    private TextView subtitleView;

    /**
     * view of Button Container
     */
    private LinearLayout buttonContainer;

    /**
     * question map
     */
    private Map<String, QuestionInfo> questionMap = new HashMap<>();

    /**
     * data for activity to display
     */
    protected NpsInfo npsInfo;

    protected String npsTitle;

    /**
     * survey is committed or not
     */
    protected boolean committed;

    /**
     * launch source flag read from the intent
     */
    protected boolean fromNotification;

    /**
     * linked question list
     */
    protected SparseArray<String> linkedQuestions = new SparseArray<>();

    /**
     * Page index where onOptionSelected will store the next question; resolveNextByOption
     * increments it as a side effect, so it is only meaningful during one onOptionSelected call.
     */
    private int nextIndex;

    /**
     * Question id to place at nextIndex, set together with it by onOptionSelected and
     * resolveNextByOption.
     */
    private String pendingNextId;

    /**
     * One fragment per top-level question id, created in registerQuestions; createPageFragments
     * looks pages up here, so revisiting a page reuses its fragment, and the keys double as
     * fragment tags in onRestoreInstanceState.
     */
    private Map<String, NpsQuestionFragment> fragmentMap = new HashMap<>();

    /**
     * dialog helper
     */
    protected DialogUtil dialogUtil = new DialogUtil(this);

    /**
     * copy the answer state from source to target, including child questions
     */
    private void copyAnswerState(QuestionInfo sourceInfo, QuestionInfo targetInfo) {
        targetInfo.setOptions(sourceInfo.getOptions());
        targetInfo.setAnswered(sourceInfo.isAnswered());
        Answer answer = sourceInfo.getAnswer();
        // The answer is re-pointed to the target's id before being attached, so the registered
        // question's answer carries its own id; a null answer is passed through as null.
        if (null != answer) {
            answer.setQuestionId(targetInfo.getId());
        }
        targetInfo.setAnswer(sourceInfo.getAnswer());
        targetInfo.setScrollY(sourceInfo.getScrollY());
        targetInfo.setOtherAnswer(sourceInfo.isOtherAnswer());
        targetInfo.setqNextId(sourceInfo.getqNextId());
        // Children are copied pairwise by position, recursing for nested levels, and only when the
        // source has at least as many children as the target; a target with 3 children and a
        // source with 2 gets no child updates.
        if (sourceInfo instanceof GroupQuestionInfo && targetInfo instanceof GroupQuestionInfo) {
            GroupQuestionInfo targetGroupInfo = (GroupQuestionInfo) targetInfo;
            GroupQuestionInfo sourceGroupInfo = (GroupQuestionInfo) sourceInfo;
            List<QuestionInfo> questionInfos = targetGroupInfo.getQuestionInfoList();
            List<QuestionInfo> tempQuestionInfos = sourceGroupInfo.getQuestionInfoList();
            if (!CollectionUtils.isListEmpty(questionInfos)
                && !CollectionUtils.isListEmpty(tempQuestionInfos)
                && tempQuestionInfos.size() >= questionInfos.size()) {
                for (int innerIndex = 0; innerIndex < questionInfos.size(); innerIndex++) {
                    targetInfo = questionInfos.get(innerIndex);
                    sourceInfo = tempQuestionInfos.get(innerIndex);
                    copyAnswerState(sourceInfo, targetInfo);
                }
            }
        }
        // Matrix rows get the same positional copy as group children.
        if (sourceInfo instanceof MatrixQuestionInfo && targetInfo instanceof MatrixQuestionInfo) {
            MatrixQuestionInfo targetMatrixInfo = (MatrixQuestionInfo) targetInfo;
            MatrixQuestionInfo sourceMatrixInfo = (MatrixQuestionInfo) sourceInfo;
            List<QuestionInfo> questionInfos = targetMatrixInfo.getQuestionInfoList();
            List<QuestionInfo> tempQuestionInfos = sourceMatrixInfo.getQuestionInfoList();
            if (!CollectionUtils.isListEmpty(questionInfos)
                && !CollectionUtils.isListEmpty(tempQuestionInfos)
                && tempQuestionInfos.size() >= questionInfos.size()) {
                for (int innerIndex2 = 0; innerIndex2 < questionInfos.size(); innerIndex2++) {
                    QuestionInfo questionInfo = questionInfos.get(innerIndex2);
                    QuestionInfo tempQuestionInfo = tempQuestionInfos.get(innerIndex2);
                    copyAnswerState(tempQuestionInfo, questionInfo);
                }
            }
        }
    }

    /**
     * refresh Page
     *
     * @param pageIndex .
     */
    private void refreshPage(int pageIndex) {
        LogUtil.logDebug("NPS_OUC", "updateData,pageIndex:%s", pageIndex);
        // Before the fragments are rebuilt, the last linked page gets a next page when its
        // question is still unanswered and is not the final list entry. For example, path {0:q1}
        // with q1 unanswered at list index 0 of 3 becomes {0:q1, 1:q2}.
        if (null != npsInfo && null != npsInfo.getQuestions()) {
            ensureFirstLinked();
            int questionIndex = findQuestionIndex(questionMap.get(linkedQuestions.get(pageIndex)));
            QuestionInfo questionInfo = questionMap.get(linkedQuestions.get(pageIndex));
            // Only the final linked page qualifies; an answered page got its successor from
            // onOptionSelected or advanceToNext instead.
            if (linkedQuestions.size() - 1 == pageIndex && null != questionInfo
                && !questionInfo.isAnswered() && npsInfo.getQuestions().size() - 1 > questionIndex) {
                updateLinkedQuestion(pageIndex, questionIndex);
            }

            LogUtil.logDebug("NPS_OUC", "updateData ,mLinkedQuestion:%s", linkedQuestions);
        }
        // Runs even without survey data, then giving an empty page set.
        createPageFragments();
    }

    /**
     * update sub Title
     */
    private void updateSubTitle() {
        // The subtitle follows the current page; a group page shows its first child's subtitle,
        // and a missing or empty text becomes an empty string.
        String currentQuestionKey = linkedQuestions.get(currentPageIndex);
        QuestionInfo questionInfo = questionMap.get(currentQuestionKey);
        String subTitle = questionInfo == null ? "" : questionInfo.getSubTitle();

        if (questionInfo instanceof GroupQuestionInfo) {
            List<QuestionInfo> groupQuestionInfoList = ((GroupQuestionInfo) questionInfo).getQuestionInfoList();
            if (groupQuestionInfoList.size() > 0) {
                subTitle = groupQuestionInfoList.get(0).getSubTitle();
            }
        }

        if (TextUtils.isEmpty(subTitle)) {
            subTitle = "";
        }
        // The base class's title view is reused as the subtitle view, and its text and layout are
        // only touched when the text differs, so repeated calls for the same page leave the view
        // alone.
        TextView titleView = getTitleTextView();
        if (titleView != null) {
            subtitleView = titleView;
            if (!TextUtils.equals(titleView.getText(), subTitle)) {
                subtitleView.setMaxLines(2);
                subtitleView.setEllipsize(TextUtils.TruncateAt.END);
                subtitleView.setSingleLine(false);
                subtitleView.setText(subTitle);
                subtitleView.setGravity(Gravity.CENTER_HORIZONTAL);
            }
        }
    }

    private void updateProgress(int count) {
        // Integer percentage of top-level entries, where a group or matrix counts once; count 3 of
        // 8 entries gives 300 / 8 = 37. Callers pass a 1-based position, so the last entry gives
        // 100.
        int progress = count * 100 / questionMap.size();
        LogUtil.logDebug("NPS_OUC", "progress:%s", progress);
        progressBar.setProgress(progress, true);
    }

    /**
     * update page
     */
    private void refreshPageState() {
        QuestionInfo questionInfo = questionMap.get(linkedQuestions.get(currentPageIndex));
        if (questionInfo != null) {
            int currentQuestionIndex = findQuestionIndex(questionInfo);

            // The last linked page is treated as the last entry, so progress shows 100 and
            // updateBottomButtons offers finish; a -1 jump on page 2 of an 8-entry survey
            // therefore ends it there.
            if (currentPageIndex == linkedQuestions.size() - 1) {
                currentQuestionIndex = questionMap.size() - 1;
            }
            updateProgress(currentQuestionIndex + 1);
            updateBottomButtons(questionInfo, currentQuestionIndex);
        }
        // Navigation layout and subtitle are refreshed even when the page has no question.
        refreshNavButtons();
        updateSubTitle();
    }

    // 全局布局监听器，刷新副标题
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = () -> updateSubTitle();

    // 从视图树移除全局布局监听器
    private void removeLayoutListener() {
        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    /**
     * onAnswerChange
     *
     * @param questionInfo QuestionInfo
     */
    private void advanceToNext(QuestionInfo questionInfo) {
        // Group and matrix pages have no option-level jumps, so only the entry's own qNextId
        // decides. Empty means the next list entry once answered, a set id means that id once
        // answered, and -1 ends the path here. An unanswered entry keeps its own id at its page,
        // which lets applyNextQuestion trim every later page.
        int nextIndex = findLinkedIndex(questionInfo);
        if (nextIndex < 0 || nextIndex >= linkedQuestions.size()) {
            // An entry not on the path is treated as one past the last page.
            nextIndex = linkedQuestions.size();
        }
        String nextKey = linkedQuestions.get(nextIndex);
        LogUtil.logDebug("NPS_OUC", "stp1,  nextIndex:%s ,nextKey:%s", nextIndex, nextKey);

        int questionIndex = findQuestionIndex(questionInfo);
        // linkedIndex starts at the answered page and moves one further only when a next question
        // is chosen below.
        int linkedIndex = nextIndex;
        if (isValidIndex(questionInfo, nextIndex, questionIndex)) {
            if ((NO_NEXT_ID.equalsIgnoreCase(questionInfo.getqNextId()) || TextUtils.isEmpty(
                questionInfo.getqNextId()))) {
                if (!NO_NEXT_ID.equalsIgnoreCase(questionInfo.getqNextId())) {
                    LogUtil.logInfo("NPS_OUC", "onAnswerChanged, not -1,and qNextId is null");
                    if (questionInfo.isAnswered()) {
                        LogUtil.logInfo("NPS_OUC", "onAnswerChanged,questionInfo.isAnswered()");
                        // Sequential step to the following top-level entry; on the last entry
                        // nothing is added.
                        questionIndex++;
                        if (questionIndex < npsInfo.getQuestions().size()) {
                            linkedIndex++;
                            nextKey = npsInfo.getQuestions().get(questionIndex).getId();
                        }
                    }
                }
            } else { // next question id is not empty
                LogUtil.logDebug("NPS_OUC", "onAnswerChanged,qNextId:%s", questionInfo.getqNextId());
                if (questionInfo.isAnswered()) {
                    linkedIndex++;
                    nextKey = questionInfo.getqNextId();
                }
            }
        }

        // Ids already used on pages before the answered one are skipped by walking the list
        // forward, so the path cannot loop; running off the end keeps the answered entry at its
        // own page. With path {0:q1,1:g} and g jumping to q1, q1 sits on page 0, so the entry
        // after g is taken, or g stays on page 1 if there is none.
        while (isLinkedBefore(nextIndex, nextKey)) {
            questionIndex++;
            if (questionIndex >= npsInfo.getQuestions().size()) {
                nextKey = linkedQuestions.get(nextIndex);
                linkedIndex = nextIndex;
                break;
            }
            nextKey = npsInfo.getQuestions().get(questionIndex).getId();
        }
        LogUtil.logDebug("NPS_OUC", "onAnswerChanged,mLinkedQuestion put:  key:%s ,value:%s", linkedIndex,
            nextKey);
        // The chosen id is written before applyNextQuestion so the pages it rebuilds include it.
        linkedQuestions.put(linkedIndex, nextKey);
        applyNextQuestion(nextIndex, linkedIndex, nextKey);
        LogUtil.logDebug("NPS_OUC", "onAnswerChanged, mLinkedQuestion:%s", linkedQuestions);
    }

    /**
     * initialize question info data
     */
    private void prepareQuestions() {
        // The steps run in a fixed order. Raw entries are cleaned and filtered first, then groups
        // and matrices are formed from what remains. Jump targets are checked against the grouped
        // layout, and registration comes last so the synthetic entries also get a fragment.
        if (null == npsInfo || null == npsInfo.getQuestions() || npsInfo.getQuestions().isEmpty()) {
            return;
        }

        removeDuplicateQuestions();
        filterSupportedTypes();
        normalizeOptions();
        groupQuestions();
        groupMatrixQuestions();
        resolveNextLinks();
        registerQuestions();
    }

    /**
     * remove question infos that are null, have no id or repeat an earlier id
     */
    private void removeDuplicateQuestions() {
        // Walks backwards so removing by index does not shift entries still to be visited.
        for (int index = npsInfo.getQuestions().size() - 1; index >= 0; index--) {
            QuestionInfo questionInfo = npsInfo.getQuestions().get(index);
            if (null == questionInfo || TextUtils.isEmpty(questionInfo.getId())) {
                npsInfo.getQuestions().remove(index);
            }
        }
        // For each repeated id, every entry after its first is collected and handed to removeAll;
        // the map only records which ids were already seen.
        List<QuestionInfo> emptyQuestions = new ArrayList<>();
        Map<String, QuestionInfo> tmpQuestions = new HashMap<>();
        for (QuestionInfo questionInfo : npsInfo.getQuestions()) {
            if (tmpQuestions.containsKey(questionInfo.getId())) {
                emptyQuestions.add(questionInfo);
            } else {
                tmpQuestions.put(questionInfo.getId(), questionInfo);
            }
        }
        npsInfo.getQuestions().removeAll(emptyQuestions);
    }

    private void resolveNextLinks() {
        // Invalid jumps are cleared before group ids are substituted, because the check compares
        // against plain question ids.
        collectAndCheckNextIds();
        linkGroupNextIds();
    }

    /**
     * check next id is exist or not
     */
    private void clearInvalidNextId(List<String> idList, QuestionInfo questionInfo) {
        // Keeps only forward jumps to a known question: a next id is set to null when it names an
        // earlier question in flattened order, a question not in idList, or the question itself.
        // With ids [q1,q2,q3], q2 jumping to q1, q9 or q2 is cleared, while q2 jumping to q3
        // stays.
        String qNextId = questionInfo.getqNextId();
        LogUtil.logDebug("NPS_OUC", "checkNextIdExirst, qNextId:%s, ids:%s, questionInfo:%s",
            qNextId, idList, questionInfo);
        if (!TextUtils.isEmpty(qNextId)) { // 决策树如果不为空
            if (!TextUtils.equals(NO_NEXT_ID, qNextId) && isNextIdExistPre(indexOfId(idList, questionInfo),
                qNextId)) { // 下一个id出现在当前问题之前，视为非法
                LogUtil.logInfo("NPS_OUC", "checkNextIdExirst, qNextId branch 1, set null");
                questionInfo.setqNextId(null);
            } else if (!TextUtils.equals(NO_NEXT_ID, qNextId)
                && (!idList.contains(qNextId) || TextUtils.equals(qNextId, questionInfo.getId()))) {
                LogUtil.logInfo("NPS_OUC", "checkNextIdExirst, qNextId branch 2, set null");
                questionInfo.setqNextId(null);
            }
        }
        // Options of a multioption question never branch, so every one of them loses its next id
        // whatever the value.
        List<Option> optionList = questionInfo.getOptions();
        if (null != optionList) {
            for (Option option : optionList) {
                if (TextUtils.equals("multioption", questionInfo.getType())) {
                    LogUtil.logInfo("NPS_OUC", "checkNextIdExirst, QUESTION_TYPE_MUTI reset NextId");
                    option.setNextId(null);
                } else {
                    String nextId = option.getNextId();
                    LogUtil.logDebug("NPS_OUC", "checkNextIdExirst, nextId:%s", nextId);
                    if (!TextUtils.isEmpty(nextId)) {
                        if (!TextUtils.equals(NO_NEXT_ID, nextId) && isNextIdExistPre(
                            indexOfId(idList, questionInfo), nextId)) {
                            LogUtil.logInfo("NPS_OUC", "checkNextIdExirst, nextId branch 1, set null");
                            option.setNextId(null);
                        } else if (!TextUtils.equals(NO_NEXT_ID, nextId)
                            && (!idList.contains(nextId) || TextUtils.equals(nextId, questionInfo.getId()))) {
                            LogUtil.logInfo("NPS_OUC", "checkNextIdExirst, nextId branch 2, set null");
                            option.setNextId(null);
                        }
                    }
                }
            }
        }
    }

    private void collectAndCheckNextIds() {
        // A group contributes its children's ids rather than its own, in list order, the same
        // flattening isNextIdExistPre builds, so a position from indexOfId lines up with it.
        List<String> ids = new ArrayList<>();
        List<QuestionInfo> questionInfoList = npsInfo.getQuestions();
        for (QuestionInfo tempQuestionInfo : questionInfoList) {
            if (tempQuestionInfo instanceof GroupQuestionInfo) {
                for (QuestionInfo innerInfo : ((GroupQuestionInfo) tempQuestionInfo).getQuestionInfoList()) {
                    ids.add(innerInfo.getId());
                }
            } else {
                ids.add(tempQuestionInfo.getId());
            }
        }
        // Checking runs in a second pass so each question is compared with the complete id list,
        // including questions after it.
        for (QuestionInfo tempQuestionInfo : questionInfoList) {
            if (tempQuestionInfo instanceof GroupQuestionInfo) {
                for (QuestionInfo innerInfo : ((GroupQuestionInfo) tempQuestionInfo).getQuestionInfoList()) {
                    clearInvalidNextId(ids, innerInfo);
                }
            } else {
                clearInvalidNextId(ids, tempQuestionInfo);
            }
        }
    }

    private void applyNextQuestion(int answeredIndex, int linkedIndex, String nextQuestionId) {
        // When the path moved forward onto a question that already has an answer, that answer is
        // replayed through onOptionSelected, rebuilding the rest of the earlier path from it. The
        // replay repeats until it reaches an unanswered question or a page that does not move
        // forward.
        QuestionInfo nextQuestionInfo = questionMap.get(nextQuestionId);
        if (linkedIndex > answeredIndex && nextQuestionInfo != null && nextQuestionInfo.isAnswered()) {
            Option selectedOption = null;

            // A single-choice answer is matched to an option by name, ignoring case, and a star
            // question uses its checked option. Other types replay with a null option, so their
            // next page comes from qNextId or list order.
            if ("option".equalsIgnoreCase(nextQuestionInfo.getType())
                && nextQuestionInfo.getAnswer() instanceof SingleAnswer) {
                String answerId = ((SingleAnswer) nextQuestionInfo.getAnswer()).getAnswer();
                for (Option option : nextQuestionInfo.getOptions()) {
                    if (answerId != null && answerId.equalsIgnoreCase(option.getName())) {
                        selectedOption = option;
                        break;
                    }
                }
            }
            if ("star".equalsIgnoreCase(nextQuestionInfo.getType())) {
                selectedOption = getCheckedOption(nextQuestionInfo);
            }
            onOptionSelected(nextQuestionInfo, selectedOption);
        } else {
            // Otherwise every page after linkedIndex is dropped; keys are page indexes, so
            // removing by key does not shift keys still to be checked. Rebuilding afterwards may
            // add a next page again.
            for (int i = 0, size = linkedQuestions.size(); i < size; i++) {
                if (i > linkedIndex) {
                    linkedQuestions.remove(i);
                }
            }
            LogUtil.logDebug("NPS_OUC", "checkNextQuestion,after remove ,mLinkedQuestion:%s",
                linkedQuestions);
            refreshPage(linkedIndex);
            refreshPageState();
        }
    }

    private void normalizeOptions() {
        // Only choice and star questions are touched. One with no options is made optional and
        // given an empty list, which later loops over getOptions depend on. A star question keeps
        // at most its first 11 options, so 13 options shrink to 11 by clearing subList(11, 13).
        for (QuestionInfo questionInfo : npsInfo.getQuestions()) {
            if (!TextUtils.equals(questionInfo.getType(), "option")
                && !TextUtils.equals(questionInfo.getType(), "multioption")
                && !TextUtils.equals(questionInfo.getType(), "star")) {
                continue;
            }
            List<Option> options = questionInfo.getOptions();
            if (CollectionUtils.isListEmpty(options)) {
                questionInfo.setRequired(false);
                questionInfo.setOptions(new ArrayList<>());
            } else if (TextUtils.equals(questionInfo.getType(), "star")) {
                if (options.size() > 11) {
                    options.subList(11, options.size()).clear();
                }
            }
        }
    }

    private void filterSupportedTypes() {
        // Entries with an empty type or any other type are dropped, stepping the index back after
        // each removal so the entry shifted into that slot is still checked. This runs before
        // grouping, so synthetic entries are never filtered here.
        Set<String> supportType = new HashSet<>(Arrays.asList(
            "option",
            "multioption",
            "essay",
            "star"));
        List<QuestionInfo> questionInfos = npsInfo.getQuestions();
        for (int index = 0; index < questionInfos.size(); index++) {
            QuestionInfo questionInfo = questionInfos.get(index);
            if (!TextUtils.isEmpty(questionInfo.getType()) && supportType.contains(questionInfo.getType())) {
                continue;
            }
            questionInfos.remove(index);
            index--;
        }
    }

    /**
     * showExitDialog
     */
    private void showExitDialog() {
        // Confirming runs the onBeforeExit hook, closes the task and records the survey tag, after
        // which initData closes later launches unless they come from the message center;
        // cancelling only dismisses.
        dialogUtil.showConfirmDialog(null, getString(R.string.nps_exit_dialog_message),
            getString(R.string.nps_exit_dialog_confirm),
            getString(R.string.nps_exit_dialog_cancel), true,
            (dialogInterface, i) -> onExitConfirmed(dialogInterface, i),
            (dialogInterface, i) -> onExitCancelled(dialogInterface, i));
    }

    /**
     * find index in linked questions
     *
     * @param questionInfo questionInfo
     * @return index
     */
    private int findLinkedIndex(QuestionInfo questionInfo) {
        LogUtil.logDebug("NPS_OUC", "findIndexInLinkedQuestion, mLinkedQuestion:%s", linkedQuestions);
        // Linear scan of pages 0..size-1, comparing ids without case; -1 for a null question, an
        // empty path or an id not on the path.
        if (null == questionInfo || linkedQuestions.size() == 0) {
            return -1;
        }
        for (int i = 0; i < linkedQuestions.size(); i++) {
            if (linkedQuestions.get(i).equalsIgnoreCase(questionInfo.getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * find index in question list
     *
     * @param questionInfo questionInfo
     * @return index
     */
    private int findQuestionIndex(QuestionInfo questionInfo) {
        // Position among top-level entries, not group or matrix children, compared without case;
        // -1 when the question, data or id is missing.
        if (null != questionInfo && null != npsInfo && null != npsInfo.getQuestions() && !npsInfo.getQuestions()
            .isEmpty()) {
            for (int i = 0; i < npsInfo.getQuestions().size(); i++) {
                if (npsInfo.getQuestions().get(i).getId().equalsIgnoreCase(questionInfo.getId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    private int indexOfId(List<String> ids, QuestionInfo questionInfo) {
        // Exact, case-sensitive position in the flattened id list, or -1; with -1,
        // isNextIdExistPre compares nothing.
        int result = 0;
        for (String id : ids) {
            if (TextUtils.equals(id, questionInfo.getId())) {
                return result;
            }
            result++;
        }
        return -1;
    }

    @Nullable
    private Option getCheckedOption(QuestionInfo questionInfo) {
        // First option flagged as checked, or null; the list must be non-null, which
        // normalizeOptions ensures for star questions.
        for (Option temp : questionInfo.getOptions()) {
            if (temp.isChecked()) {
                return temp;
            }
        }
        return null;
    }

    private int resolveNextByOption(QuestionInfo questionInfo, Option selectedOption, int questionIndex) {
        // Decides the next page for a question without qNextId from the chosen option. It updates
        // nextIndex and pendingNextId when a page is chosen and returns the list position the
        // caller's skip loop continues from. With no option, an answered question steps to the
        // next entry and an unanswered one stays. An option failing isOptionPassable stays, an
        // option without a usable next id steps on, and otherwise its next id is used unless it is
        // -1.
        if (selectedOption == null) {
            if (!questionInfo.isAnswered()) {
                return questionIndex;
            }
            questionIndex++;
            // On the last entry there is nothing to step to, so the original position comes back
            // and the fields still point at the answered page.
            if (questionIndex >= npsInfo.getQuestions().size()) {
                return questionIndex - 1;
            }
            nextIndex++;
            pendingNextId = npsInfo.getQuestions().get(questionIndex).getId();
            return questionIndex;
        }

        if (!isOptionPassable(selectedOption, questionInfo)) {
            return questionIndex;
        }

        // For an option at list index 2 of 5 whose nextId is empty or unregistered, nextIndex
        // rises by one and pendingNextId becomes the id at index 3.
        if (isTerminalOption(selectedOption)) {
            questionIndex++;
            if (questionIndex >= npsInfo.getQuestions().size()) {
                return questionIndex - 1;
            }
            nextIndex++;
            pendingNextId = npsInfo.getQuestions().get(questionIndex).getId();
            return questionIndex;
        }

        // A -1 option leaves the fields at the answered page, ending the path there.
        if (!NO_NEXT_ID.equalsIgnoreCase(selectedOption.getNextId())) {
            nextIndex++;
            pendingNextId = selectedOption.getNextId();
        }
        return questionIndex;
    }

    /**
     * nextQuestion can be change
     *
     * @param pageIndex pageIndex
     * @param index index
     */
    private void updateLinkedQuestion(int pageIndex, int index) {
        // Adds the next page after pageIndex for the unanswered question at list position index;
        // the caller guarantees index + 1 is in range. The default is the next list entry,
        // replaced by qNextId when set. With -1, pages after pageIndex are cut and the final put
        // rewrites pageIndex itself.
        String nextSelectId = npsInfo.getQuestions().get(index + 1).getId();
        int nextIndex = pageIndex + 1;
        String qNextId = npsInfo.getQuestions().get(index).getqNextId();
        if (!TextUtils.isEmpty(qNextId) && !NO_NEXT_ID.equalsIgnoreCase(qNextId)) {
            nextSelectId = qNextId;
        } else if (NO_NEXT_ID.equalsIgnoreCase(qNextId)) {
            nextSelectId = linkedQuestions.get(pageIndex);
            linkedQuestions.put(pageIndex, nextSelectId);
            LogUtil.logDebug("NPS_OUC", "updateData,mLinkedQuestion put:  key:%s ,value:%s", pageIndex,nextSelectId);
            for (int i = 0, size = linkedQuestions.size(); i < size; i++) {
                if (i > pageIndex) {
                    linkedQuestions.remove(i);
                }
            }
            nextIndex = pageIndex;
        }
        // Ids already on earlier pages are skipped by walking the list; running off the end keeps
        // the current page's id. With {0:q1,1:q2}, page 1, and q2 at index 1 jumping to q1, q1 is
        // on page 0, so index 2's id is used, or q2 stays if there is none.
        while (isLinkedBefore(pageIndex, nextSelectId)) {
            index++;
            if (index >= npsInfo.getQuestions().size()) {
                nextSelectId = linkedQuestions.get(pageIndex);
                nextIndex = pageIndex;
                break;
            }
            nextSelectId = npsInfo.getQuestions().get(index).getId();
        }
        linkedQuestions.put(nextIndex, nextSelectId);
        LogUtil.logDebug("NPS_OUC", "updateData,mLinkedQuestion put:  key:%s ,value:%s", nextIndex,nextSelectId);
    }

    /**
     * updateBottomButtons
     *
     * @param questionInfo questionInfo
     * @param index index
     */
    private void updateBottomButtons(QuestionInfo questionInfo, int index) {
        // Exactly one of next and finish applies, chosen by whether index is the last top-level
        // entry, and previous is added from page 1 onward, so one or two buttons show. The first
        // page of a longer survey gets next only, and page 3 gets previous and next.
        buttonContainer.removeAllViews();
        int totalCount = 0;
        boolean hasPrev = currentPageIndex > 0;
        boolean hasNext = index < questionMap.size() - 1;
        boolean hasFinish = index == questionMap.size() - 1;
        totalCount = (hasPrev ? 1 : 0) + (hasNext ? 1 : 0) + (hasFinish ? 1 : 0);
        // An optional question can be passed unanswered; a required one needs an answer first.
        boolean enable = questionInfo.isAnswered() || !questionInfo.isRequired();
        // the other answer state is required as well
        enable = enable && (questionInfo.isOtherAnswer());
        LinearLayout.LayoutParams item = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (totalCount == 1) {
            prevButton = null;
            // Each layout is inflated once and cached as a container tag, because removeAllViews
            // detaches it on every refresh. The single layout serves as either next or finish, and
            // prevButton is cleared.
            View buttonLayout = (View) buttonContainer.getTag(R.id.tag_single_button_layout);
            if (null == buttonLayout) {
                buttonLayout = View.inflate(SurveyActivity.this, R.layout.layout_single_button, null);
                buttonContainer.setTag(R.id.tag_single_button_layout, buttonLayout);
            }
            buttonContainer.addView(buttonLayout, item);
            HwButton finishBt = buttonContainer.findViewById(R.id.btn_next);
            nextButton = hasNext ? finishBt : null;
            finishButton = hasFinish ? finishBt : null;
        } else if (totalCount == 2) {
            // In the two-button layout the right button is next or finish depending on the
            // position.
            View buttonLayout = (View) buttonContainer.getTag(R.id.tag_double_button_layout);
            if (null == buttonLayout) {
                buttonLayout = View.inflate(SurveyActivity.this, R.layout.layout_double_button, null);
                buttonContainer.setTag(R.id.tag_double_button_layout, buttonLayout);
            }
            buttonContainer.addView(buttonLayout, item);
            HwButton prevBt = buttonContainer.findViewById(R.id.btn_previous);
            HwButton nextBt = buttonContainer.findViewById(R.id.btn_next);
            prevButton = prevBt;
            nextButton = hasNext ? nextBt : null;
            finishButton = hasFinish ? nextBt : null;
        }
        // 9sp converted to pixels, passed to ViewLayoutUtils.ellipsizeAfterLayout for each button.
        int maxTextSize = DisplayUtils.spToPx(this, 9f);
        if (null != finishButton) {
            finishButton.setEnabled(enable);
            // Finish goes through nextPage like next, behind a debounced listener, and does
            // nothing once committed is set.
            finishButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    if (!committed) {
                        nextPage();
                    }
                }
            });
            ViewLayoutUtils.ellipsizeAfterLayout(finishButton, maxTextSize);
            finishButton.setText(R.string.nps_finish);
        }
        if (null != nextButton) {
            nextButton.setEnabled(enable);
            nextButton.setOnClickListener(this);
            ViewLayoutUtils.ellipsizeAfterLayout(nextButton, maxTextSize);
            nextButton.setText(R.string.nps_next);
        }
        if (null != prevButton) {
            prevButton.setOnClickListener(this);
            ViewLayoutUtils.ellipsizeAfterLayout(prevButton, maxTextSize);
            prevButton.setText(R.string.nps_previous);
        }
    }

    /**
     * registerQuestions
     */
    private void registerQuestions() {
        // Fills questionMap and fragmentMap from top-level entries, keeps the first of any
        // repeated id and removes the rest, and tags options 1 for multioption and 0 for single
        // choice. On recreation it runs on the saved, already grouped data, rebuilding maps and
        // fragments without the other preparation steps.
        if (null == npsInfo || null == npsInfo.getQuestions()) {
            return;
        }
        List<QuestionInfo> empty = new ArrayList<>();
        for (QuestionInfo tempQuestion : npsInfo.getQuestions()) {
            if (questionMap.containsKey(tempQuestion.getId())) {
                empty.add(tempQuestion);
                continue;
            }
            questionMap.put(tempQuestion.getId(), tempQuestion);
            fragmentMap.put(tempQuestion.getId(), NpsQuestionFragment.createFragment(tempQuestion));
            if (tempQuestion.getOptions() != null) {
                for (Option option : tempQuestion.getOptions()) {
                    if ("multioption".equalsIgnoreCase(tempQuestion.getType())) {
                        option.setOptionType(1);
                    } else if ("option".equalsIgnoreCase(tempQuestion.getType())) {
                        option.setOptionType(0);
                    }
                }
            }
        }
        npsInfo.getQuestions().removeAll(empty);
    }

    @Nullable
    private GroupQuestionInfo findGroupOf(String questionId) {
        for (QuestionInfo question : npsInfo.getQuestions()) {
            if (question instanceof GroupQuestionInfo) {
                GroupQuestionInfo groupQuestionInfo = (GroupQuestionInfo) question;
                List<QuestionInfo> questionInfoList = groupQuestionInfo.getQuestionInfoList();
                for (QuestionInfo info : questionInfoList) {
                    if (TextUtils.equals(info.getId(), questionId)) {
                        return groupQuestionInfo;
                    }
                }
            }
        }
        return null;
    }

    private boolean isTerminalOption(Option option) {
        // True when the option has no next id or one that no registered top-level entry has; -1 is
        // excluded, so it reaches the -1 check in resolveNextByOption.
        return TextUtils.isEmpty(option.getNextId())
            || (!NO_NEXT_ID.equalsIgnoreCase(option.getNextId())
            && !questionMap.containsKey(option.getNextId()));
    }

    /**
     * check is there a new question same to new Key
     *
     * @param index index
     * @param nextKey nextKey
     * @return ture or false
     */
    private boolean isLinkedBefore(int index, String nextKey) {
        // Checks only pages before index, 0..min(size, index)-1, ignoring case. With
        // {0:q1,1:q2,2:q3}, index 2 and key q2 give true, and key q3 gives false; a null key gives
        // false.
        if (linkedQuestions != null) {
            int size = Math.min(linkedQuestions.size(), index);
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    String key = linkedQuestions.get(i);
                    if (null != nextKey && nextKey.equalsIgnoreCase(key)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     *nextId is exist or not
     *
     * @param size  size
     * @param nextId nextId
     * @return ture or false
     */
    private boolean isNextIdExistPre(int size, String nextId) {
        // size is the current question's flattened position, so only questions strictly before it
        // are compared; a negative position compares none. With flat order [q1,q2,q3] and size 1,
        // q1 gives true and q2 false.
        List<QuestionInfo> questionInfoList = npsInfo.getQuestions();
        List<QuestionInfo> flatQuestionInfo = new ArrayList<>();
        for (QuestionInfo questionInfo : questionInfoList) {
            if (questionInfo instanceof GroupQuestionInfo) {
                flatQuestionInfo.addAll(((GroupQuestionInfo) questionInfo).getQuestionInfoList());
            } else {
                flatQuestionInfo.add(questionInfo);
            }
        }
        size = Math.min(flatQuestionInfo.size(), size);
        boolean result = false;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                String currentId = flatQuestionInfo.get(i).getId();
                if (null != nextId && nextId.equalsIgnoreCase(currentId)) {
                    result = true;
                    break;
                }
            }
        }
        LogUtil.logDebug("NPS_OUC", "isNextIdExistPre, endIndex:%s, nextID:%s, result:%s", size, nextId,
                result);
        return result;
    }

    /**
     *
     * onExitConfirmed
     *
     * @param dialogInterface dialogInterface
     * @param which which
     */
    private void onExitConfirmed(DialogInterface dialogInterface, int which) {
        // The hook runs before finishing; the tag is recorded after finishAndRemoveTask is
        // requested.
        onBeforeExit();
        dialogInterface.dismiss();
        finishAndRemoveTask();
        NpsIndexUtils.appendNpsIdx(this, npsInfo.getTag());
    }

    /**
     *
     * onExitCancelled
     *
     * @param dialogInterface dialogInterface
     * @param which which
     */
    private static void onExitCancelled(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    /**
     * onBackClick
     *
     * @param view view
     */
    private void onBackClick(View view) {
        showExitDialog();
    }

    /**
     *
     * onLeaveConfirmed
     *
     * @param dialogInterface dialogInterface
     * @param which which
     */
    private void onLeaveConfirmed(DialogInterface dialogInterface, int which) {
        // Confirming records the tag like an exit; closing the task is left to onLeaveDismissed,
        // the dismiss callback given in showDialog.
        dialogInterface.dismiss();
        NpsIndexUtils.appendNpsIdx(this, npsInfo.getTag());
    }

    /**
     * onLeaveDismissed
     *
     * @param dialogInterface dialogInterface
     */
    private void onLeaveDismissed(DialogInterface dialogInterface) {
        // Any dismissal of that dialog closes the task; only confirming records the tag.
        finishAndRemoveTask();
    }

    /**
     * custom Activity hook called when the exit dialog is confirmed
     */
    protected void onBeforeExit() {
    }

    /**
     * custom Activity hook called when the last page ends
     */
    protected void onAfterSubmit() {
    }

    private void groupQuestions() {
        // Gathers every question with a group key into one GroupQuestionInfo placed where the
        // first member was. Later members are removed and appended, stepping the index back so the
        // next entry is not skipped. [q1(a), q2, q3(a)] becomes [group_a{q1,q3}, q2].
        List<QuestionInfo> questionInfoList = npsInfo.getQuestions();
        Map<String, GroupQuestionInfo> groupQuestionInfoMap = new HashMap<>();
        for (int index = 0; index < questionInfoList.size(); index++) {
            QuestionInfo tempQuestionInfo = questionInfoList.get(index);
            if (!TextUtils.isEmpty(tempQuestionInfo.getGroup())) {
                GroupQuestionInfo groupQuestionInfo = groupQuestionInfoMap.get(tempQuestionInfo.getGroup());
                if (groupQuestionInfo != null) {
                    groupQuestionInfo.getQuestionInfoList().add(tempQuestionInfo);
                    questionInfoList.remove(index);
                    index--;
                } else {
                    groupQuestionInfo = new GroupQuestionInfo();
                    groupQuestionInfoMap.put(tempQuestionInfo.getGroup(), groupQuestionInfo);
                    groupQuestionInfo.setGroup(tempQuestionInfo.getGroup());
                    groupQuestionInfo.setId(GROUP_ID_PREFIX + tempQuestionInfo.getGroup());
                    groupQuestionInfo.getQuestionInfoList().add(tempQuestionInfo);
                    questionInfoList.remove(index);
                    questionInfoList.add(index, groupQuestionInfo);
                }
            }
        }
    }

    private void groupMatrixQuestions() {
        // Same gathering for single-choice questions with a matrix key; other types keep their own
        // entry. The wrapper takes the survey title as subtitle, and only top-level entries are
        // scanned, so questions already inside a group stay there.
        List<QuestionInfo> questionInfoList = npsInfo.getQuestions();
        Map<String, MatrixQuestionInfo> matrixQuestionInfoMap = new HashMap<>();
        for (int index = 0; index < questionInfoList.size(); index++) {
            QuestionInfo tempQuestionInfo = questionInfoList.get(index);
            if (!TextUtils.isEmpty(tempQuestionInfo.getMatrix())
                 && TextUtils.equals(tempQuestionInfo.getType(), "option")) {
                MatrixQuestionInfo matrixQuestionInfo = matrixQuestionInfoMap.get(tempQuestionInfo.getMatrix());
                if (matrixQuestionInfo != null) {
                    matrixQuestionInfo.getQuestionInfoList().add(tempQuestionInfo);
                    questionInfoList.remove(index);
                    index--;
                } else {
                    matrixQuestionInfo = new MatrixQuestionInfo();
                    matrixQuestionInfoMap.put(tempQuestionInfo.getMatrix(), matrixQuestionInfo);
                    matrixQuestionInfo.setMatrix(tempQuestionInfo.getMatrix());
                    matrixQuestionInfo.setId(GROUP_ID_PREFIX + tempQuestionInfo.getMatrix());
                    matrixQuestionInfo.getQuestionInfoList().add(tempQuestionInfo);
                    matrixQuestionInfo.setSubTitle(npsInfo.getNpsTitle());
                    questionInfoList.remove(index);
                    questionInfoList.add(index, matrixQuestionInfo);
                }
            }
        }
    }

    private boolean isOptionPassable(Option option, QuestionInfo question) {
        // Reads as (not feedback and answered) or (feedback and (other answer or answered)), since
        // && binds tighter than ||; a feedback option can pass on its other-answer state alone.
        return !option.isFeedbackFlag() && question.isAnswered()
            || (option.isFeedbackFlag() && (question.isOtherAnswer() || question.isAnswered()));
    }

    private void ensureFirstLinked() {
        // Seeds page 0 with the first entry when the path is empty, so a fresh start begins there.
        if (linkedQuestions.size() == 0 && !npsInfo.getQuestions().isEmpty()) {
            linkedQuestions.put(0, npsInfo.getQuestions().get(0).getId());
        }
    }

    private void linkGroupNextIds() {
        // Applies fixGroupNextId to each top-level entry and to each group's children, once
        // grouping has produced the group ids.
        List<QuestionInfo> questionInfos = npsInfo.getQuestions();
        if (CollectionUtils.isListEmpty(questionInfos)) {
            return;
        }
        for (QuestionInfo questionInfo : questionInfos) {
            if (questionInfo instanceof GroupQuestionInfo) {
                List<QuestionInfo> groupQuestionInfos =
                    ((GroupQuestionInfo) questionInfo).getQuestionInfoList();
                if (!CollectionUtils.isListEmpty(groupQuestionInfos)) {
                    for (QuestionInfo groupQuestion : groupQuestionInfos) {
                        fixGroupNextId(groupQuestion);
                    }
                }
            } else {
                fixGroupNextId(questionInfo);
            }
        }
    }

    /**
     * if need, change the nextId which equal to the questionId in group to the groupId
     *
     * @param rawQuestionInfo rawQuestionInfo
     */
    private void fixGroupNextId(QuestionInfo rawQuestionInfo) {
        // A jump to a group's child is redirected to the group entry, which is the one with a
        // page, while a child jumping to a sibling in its own group keeps the child id. For
        // example, q1 outside groups with qNextId q5, where q5 is in group a, becomes group_a; q4
        // in group a with the same jump is unchanged.
        String nextId = rawQuestionInfo.getqNextId();
        boolean isCurrentGroupQuestion = !TextUtils.isEmpty(rawQuestionInfo.getGroup());
        if (!TextUtils.isEmpty(nextId) && !NO_NEXT_ID.equalsIgnoreCase(nextId)) {
            GroupQuestionInfo nextGroupInfo = findGroupOf(nextId);
            if (nextGroupInfo != null) {
                if (!isCurrentGroupQuestion) {
                    rawQuestionInfo.setqNextId(nextGroupInfo.getId());
                } else if (!TextUtils.equals(rawQuestionInfo.getGroup(), nextGroupInfo.getGroup())) {
                    rawQuestionInfo.setqNextId(nextGroupInfo.getId());
                }
            }
        }
        // Option next ids follow the same rule, judged by the owning question's group.
        List<Option> options = rawQuestionInfo.getOptions();
        if (options != null && !options.isEmpty()) {
            for (Option option : options) {
                nextId = option.getNextId();
                if (!TextUtils.isEmpty(nextId) && !NO_NEXT_ID.equalsIgnoreCase(nextId)) {
                    GroupQuestionInfo nextGroupInfo = findGroupOf(nextId);
                    if (nextGroupInfo != null) {
                        if (!isCurrentGroupQuestion) {
                            option.setNextId(nextGroupInfo.getId());
                        } else if (!TextUtils
                            .equals(rawQuestionInfo.getGroup(), nextGroupInfo.getGroup())) {
                            option.setNextId(nextGroupInfo.getId());
                        }
                    }
                }
            }
        }
    }

    private void refreshNavButtons() {
        // The right button is next when present and visible, otherwise finish. With a previous
        // page both are laid out side by side; otherwise the right one alone gets the column
        // width.
        boolean hasPrev = currentPageIndex > 0;
        HwButton rightButton = (nextButton == null || nextButton.getVisibility() != View.VISIBLE)
                ? finishButton : nextButton;
        if (hasPrev) {
            ViewLayoutUtils.layoutTwoButtons(this, prevButton, rightButton);
        } else {
            ViewLayoutUtils.setColumnWidth(this, rightButton);
        }
    }

    private boolean isValidIndex(QuestionInfo questionInfo, int nextIndex, int questionIndex) {
        // Both callers clamp nextIndex to non-negative, so this effectively checks the question
        // and its list position.
        return questionInfo != null && nextIndex >= 0 && questionIndex >= 0;
    }

    private void onScreenChanged() {
        // Calls the base setCutoutModeForPad directly rather than this class's override, so the
        // buttons are laid out once below instead of twice.
        if (ViewLayoutUtils.isLandscapeOrientation(this)) {
            super.setCutoutModeForPad();
        }
        refreshNavButtons();
    }

    /**
     * get the result list of answered questions
     */
    protected List<Object> collectSubmitAnswers() {
        // One slot per top-level entry in list order. An entry not on the path gives null, a group
        // or matrix answer is spread into its children's answers, and anything else gives its
        // single answer. Entries [q1, g{q2,q3}, q4] with path q1, g give [a1, a2, a3, null].
        List<Object> answerList = new ArrayList<>();
        LogUtil.logDebug("NPS_OUC", "submitSurvey mLinkedQuestion:%s", linkedQuestions);
        List<String> currentSelectedQuestions = new ArrayList<>();
        for (int i = 0; i < linkedQuestions.size(); i++) {
            currentSelectedQuestions.add(linkedQuestions.get(i));
        }
        for (QuestionInfo questionInfo : npsInfo.getQuestions()) {
            if (!currentSelectedQuestions.contains(questionInfo.getId())) {
                answerList.add(null);
                continue;
            }
            Answer answer = questionInfo.getRealAnswer();
            if (answer instanceof GroupAnswer) {
                answerList.addAll(((GroupAnswer) answer).getAnswers());
            } else if (answer instanceof MatrixAnswer) {
                answerList.addAll(((MatrixAnswer) answer).getAnswers());
            } else {
                answerList.add(answer);
            }
        }
        LogUtil.logDebug("NPS_OUC", "submitSurvey answerList:%s", answerList);
        return answerList;
    }

    @Override
    public void onDataChanged(QuestionInfo questionInfo) {
        // Copies a fragment's reported state into the registered question with that id, where
        // navigation and submission read it; unregistered ids are ignored.
        if (questionMap.containsKey(questionInfo.getId())) {
            QuestionInfo target = questionMap.get(questionInfo.getId());
            copyAnswerState(questionInfo, target);
        }
    }

    @Override
    public void nextPage() {
        // After the base class moves the page, the next page of the path is recomputed and the
        // view state refreshed.
        super.nextPage();
        refreshPage(currentPageIndex);
        refreshPageState();
    }

    @Override
    public void onGroupChanged(GroupQuestionInfo questionInfo) {
        advanceToNext(questionInfo);
    }

    @Override
    public void previousPage() {
        // Going back leaves the path unchanged, so only the view state is refreshed.
        super.previousPage();
        refreshPageState();
    }

    @Override
    public void onOptionSelected(QuestionInfo questionInfo, Option selectedOption) {
        // Group and matrix pages go to advanceToNext, which ignores selectedOption.
        if (questionInfo instanceof GroupQuestionInfo) {
            onGroupChanged((GroupQuestionInfo) questionInfo);
            return;
        }
        if (questionInfo instanceof MatrixQuestionInfo) {
            onMatrixAnswerChanged((MatrixQuestionInfo) questionInfo);
            return;
        }
        // The local nextIndex keeps the answered page while the field of the same name moves
        // forward; the skip loop and applyNextQuestion use the local value as the answered page.
        int nextIndex = findLinkedIndex(questionInfo);
        if (nextIndex < 0 || nextIndex >= linkedQuestions.size()) {
            nextIndex = linkedQuestions.size();
        }
        this.nextIndex = nextIndex;
        pendingNextId = linkedQuestions.get(nextIndex);
        LogUtil.logDebug("NPS_OUC", "stp1,  nextIndex:%s ,nextKey:%s", this.nextIndex,pendingNextId);

        int questionIndex = findQuestionIndex(questionInfo);
        if (isValidIndex(questionInfo, nextIndex, questionIndex)) {
            // qNextId decides first. A set id becomes the next page even before the question is
            // answered, and -1 leaves the answered page last. Only an empty qNextId lets the
            // option decide.
            if ((NO_NEXT_ID.equalsIgnoreCase(questionInfo.getqNextId()) || TextUtils.isEmpty(
                questionInfo.getqNextId()))) {
                if (!NO_NEXT_ID.equalsIgnoreCase(questionInfo.getqNextId())) {
                    questionIndex = resolveNextByOption(questionInfo, selectedOption, questionIndex);
                }
            } else { // next question id is not empty
                this.nextIndex++;
                pendingNextId = questionInfo.getqNextId();
            }
        }
        // Ids already on earlier pages are skipped, continuing from the position
        // resolveNextByOption returned.
        while (isLinkedBefore(nextIndex, pendingNextId)) {
            questionIndex++;
            if (questionIndex >= npsInfo.getQuestions().size()) {
                this.nextIndex = nextIndex;
                pendingNextId = linkedQuestions.get(nextIndex);
                break;
            }
            pendingNextId = npsInfo.getQuestions().get(questionIndex).getId();
        }
        LogUtil.logDebug("NPS_OUC", "onAnswerPicked,mLinkedQuestion put:  nextIndex:%s ,nextKey:%s", this.nextIndex,pendingNextId);
        // For path {0:q1,1:q2}, answering q1 with an option jumping to q3 puts q3 on page 1. Later
        // pages are then dropped, unless q3 already has an answer, which is replayed instead.
        linkedQuestions.put(this.nextIndex, pendingNextId);
        applyNextQuestion(nextIndex, this.nextIndex, pendingNextId);
        LogUtil.logDebug("NPS_OUC", "onAnswerPicked, mLinkedQuestion:%s", linkedQuestions);
    }

    @Override
    public void setCutoutModeForPad() {
        super.setCutoutModeForPad();
        refreshNavButtons();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_survey;
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard before any navigation. Both layouts use btn_next, but when it acts as
        // finish its own listener replaces this one.
        ViewLayoutUtils.hideKeyboard(this);
        if (R.id.btn_next == v.getId()) {
            nextPage();
        } else if (R.id.btn_previous == v.getId()) {
            previousPage();
        } else {
            LogUtil.logInfo("NPS_OUC", "onClick else");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Outside landscape the orientation is locked to portrait; in landscape it is left free,
        // then cutout mode and buttons are updated.
        if (!DisplayUtils.isLandscape(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        onScreenChanged();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // On recreation the data, the path and the committed flag are restored before
        // super.onCreate. registerQuestions rebuilds the maps from the already prepared data, and
        // initData later finds npsInfo set and skips the intent. A committed survey shows the
        // completion dialog again.
        if (null != savedInstanceState) {
            npsInfo = savedInstanceState.getParcelable("nps_info_key");
            List<String> tempList = savedInstanceState.getStringArrayList(questionListKey);
            if (null != tempList) {
                // The saved list holds page ids in page order, so position i becomes page i.
                for (int index = 0; index < tempList.size(); index++) {
                    linkedQuestions.put(index, tempList.get(index));
                }
            }
            registerQuestions();
            committed = savedInstanceState.getBoolean(committedKey);
            if (committed) {
                showCompletionDialog();
            }
        }
        super.onCreate(savedInstanceState);
        UiAdaptUtils.adaptSystemWindowEdge(this, false, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        removeLayoutListener();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The base implementation is not called; any fragment restored under a question id tag is
        // removed so pages use the fragments from fragmentMap.
        FragmentManager fragmentManager = getSupportFragmentManager();
        for (String key : fragmentMap.keySet()) {
            removeFragment((SerialPageFragment) fragmentManager.findFragmentByTag(key));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        removeLayoutListener();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("nps_info_key", npsInfo);
        // The path is saved by reading keys 0..size-1, which requires gap-free page numbering, as
        // the adding and trimming code keeps it.
        ArrayList<String> tempList = new ArrayList<String>(this.linkedQuestions.size());
        for (int i = 0; i < this.linkedQuestions.size(); i++) {
            tempList.add(this.linkedQuestions.get(i));
        }
        outState.putStringArrayList(questionListKey, tempList);
        outState.putBoolean(committedKey, committed);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // On a fresh start the data comes from the intent and is prepared once, and without
        // questions the task closes; restored data only needs its pages rebuilt.
        if (npsInfo == null && intent != null) {
            npsInfo = intent.getParcelableExtra("nps_info_key");
            if (null != npsInfo && null != npsInfo.getQuestions()) {
                prepareQuestions();
                refreshPage(currentPageIndex);
            } else {
                finishAndRemoveTask();
            }
        } else {
            refreshPage(currentPageIndex);
        }
        super.initData();
        refreshPageState();
        boolean fromMsgCenter = false;
        if (intent != null) {
            fromMsgCenter = intent.getBooleanExtra("isFromMsgCenter", false);
            fromNotification = intent.getBooleanExtra(NpsConstants.PrefKeys.FROM_SETTINGS_CARD_KEY,
                false);
        }
        // A survey whose tag was recorded on an earlier exit closes immediately, unless launched
        // from the message center.
        if (npsInfo != null && NpsIndexUtils.containsNpsIdx(this, npsInfo.getTag())
                && !fromMsgCenter) {
            finishAndRemoveTask();
        }
    }

    @Override
    protected void initListener() {
        super.initListener();

    }

    public void onMatrixAnswerChanged(MatrixQuestionInfo matrixQuestionInfo) {
        advanceToNext(matrixQuestionInfo);
    }

    @Override
    protected void initView() {
        super.initView();
        progressBar = findViewById(R.id.survey_progress);
        // The action bar back action opens the exit dialog, as onPageCancel does.
        subtitleView = ViewLayoutUtils.setActionBarTitle(this,
            getString(R.string.nps_survey_title),
            (View.OnClickListener) v -> onBackClick(v));
        buttonContainer = findViewById(R.id.bottom_button_container);
    }

    @Override
    public SparseArray<SerialPageFragment> createPageFragments() {
        LogUtil.logDebug("NPS_OUC", "getPageArray, mLinkedQuestion:%s", linkedQuestions);
        // The base class's page array is reused and rebuilt from the path, so page i shows the
        // fragment registered for the id at page i; an unregistered id maps to null.
        if (pageFragments == null) {
            pageFragments = new SparseArray<>(linkedQuestions.size());
        }
        pageFragments.clear();
        for (int i = 0; i < linkedQuestions.size(); i++) {
            pageFragments.put(i, fragmentMap.get(linkedQuestions.get(i)));
        }
        return pageFragments;
    }

    /**
     * container of the page fragments
     *
     * @return id
     */
    @Override
    public int getContainerId() {
        return R.id.fragment_container;
    }

    /**
     * getPageTag
     *
     * @param index index
     * @return String
     */
    @Override
    public String getPageTag(int index) {
        // The page's question id is the fragment tag that onRestoreInstanceState looks up; an
        // unlinked page gets its index as text, such as "3".
        String pageName = linkedQuestions.get(index);
        if (TextUtils.isEmpty(pageName)) {
            pageName = "" + index;
        }
        return pageName;
    }

    /**
     * showDialog
     *
     * @param title title
     * @param content content
     */
    protected void showDialog(String title, String content) {
        // Confirming records the survey tag; any dismissal closes the task.
        dialogUtil.showMessageDialog(title, content,
                (dialogInterface, i) -> onLeaveConfirmed(dialogInterface, i),
                dialogInterface -> onLeaveDismissed(dialogInterface), npsInfo);
    }

    @Override
    public void onPageCancel() {
        // Cancelling from the page flow asks for confirmation rather than closing directly.
        showExitDialog();
    }

    protected void showCompletionDialog() {
        // Uses the survey's end description as the dialog title.
        showDialog(npsInfo.getEndDesc(), getString(R.string.nps_commit_dialog_content));
    }

    @Override
    public void onPageEnd() {
        onAfterSubmit();
    }
}
