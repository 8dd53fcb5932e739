/*
 * Stateless singleton shared by the survey question pages. It names question fragments by question
 * id and finds the first EditText in a view tree. It scrolls that box into view and looks up a
 * group's sub-questions by id. A question that is not a GroupQuestionInfo is treated as having no
 * sub-questions, so lookups give -1 and filling adds nothing.
 */
package survey2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import com.hihonor.nps.bean.response.GroupQuestionInfo;
import com.hihonor.nps.bean.response.QuestionInfo;

import java.util.List;
import java.util.Map;

/**
 * Helpers of a question group's page: the tag of each question's fragment, its sub-questions by id
 * and position, and scrolling an answer box into view.
 */
public final class SurveyQuestionHelper {
    private static final SurveyQuestionHelper INSTANCE = new SurveyQuestionHelper();

    private SurveyQuestionHelper() {
    }

    public static SurveyQuestionHelper getInstance() {
        return INSTANCE;
    }

    public String buildFragmentTag(QuestionInfo question) {
        // Each tag is tied to one question id, so the same question always gets the same fragment
        // tag.
        return "nps_question_" + question.getId();
    }

    /**
     * The first text box inside the view, or null.
     */
    public View findEditText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // The search is depth first in child order. The first box in the earliest branch wins
            // over a shallower box in a later branch.
            View found = child instanceof EditText ? child
                    : child instanceof ViewGroup ? findEditText((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Scrolls the page so that the answer box is in view.
     */
    public void scrollToView(Activity activity, Context context, View editView, ScrollView scrollView,
            View focusedView) {
        if (activity == null || scrollView == null || editView == null) {
            return;
        }
        Rect rect = new Rect();
        editView.getDrawingRect(rect);
        // The drawing rect is in editView's own coordinates. Converting it into scrollView's
        // coordinates makes rect.top the offset that brings the box's top edge to the top of the
        // scroll view. editView must be inside scrollView, or the conversion throws.
        scrollView.offsetDescendantRectToMyCoords(editView, rect);
        scrollView.smoothScrollTo(0, rect.top);
    }

    /**
     * The position of the sub-question with the id in the group, or -1.
     */
    public int indexOfQuestion(String id, QuestionInfo group) {
        List<QuestionInfo> questions = subQuestions(group);
        for (int i = 0; i < questions.size(); i++) {
            // Null ids never match, and a null id argument matches nothing.
            if (questions.get(i).getId() != null && questions.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    public void fillQuestionMap(QuestionInfo group, Map<String, QuestionInfo> questionMap) {
        for (QuestionInfo question : subQuestions(group)) {
            // A later question with the same id replaces the earlier entry.
            questionMap.put(question.getId(), question);
        }
    }

    private static List<QuestionInfo> subQuestions(QuestionInfo group) {
        return group instanceof GroupQuestionInfo ? ((GroupQuestionInfo) group).getQuestionInfoList() : List.of();
    }
}
