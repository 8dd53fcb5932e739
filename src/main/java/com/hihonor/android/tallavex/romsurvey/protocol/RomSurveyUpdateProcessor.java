/*
 * Converts survey answers into the JSON array sent with a submission. Answer holds a question id,
 * the answer text and a list of selected ids, but toJsonAnswers writes only the first two into the
 * JSON. The class cannot be instantiated; callers use its static method, as
 * SurveyRequestHelper.buildParams does.
 */
package com.hihonor.android.tallavex.romsurvey.protocol;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.hihonor.android.tallavex.util.log.OucLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RomSurveyUpdateProcessor {
    private RomSurveyUpdateProcessor() {
    }

    /**
     * A null or empty list gives an empty array, serialised as "[]". Two answers give
     * [{"questionId":"q1","answer":"a"},{...}]. A null answer content removes the "answer" key
     * from that object. A JSONException stops the loop and returns the objects added so far.
     */
    public static JSONArray toJsonAnswers(List<Answer> answers) {
        JSONArray answerArray = new JSONArray();
        if (answers == null || answers.size() < 1) {
            return answerArray;
        }
        try {
            for (Answer answer : answers) {
                JSONObject oneAnswer = new JSONObject();
                oneAnswer.put("questionId", answer.getQuestionId());
                oneAnswer.put("answer", answer.getAnswerContent());
                answerArray.put(oneAnswer);
            }
        } catch (JSONException ex) {
            OucLog.error("SURV_OUC", "UserSurveyUpdateProcessor error");
        }
        return answerArray;
    }

    public static class Answer implements Serializable {
        /**
         * A fixed UID keeps serialised Answer objects readable across builds as long as the fields
         * stay compatible.
         */
        private static final long serialVersionUID = -3252108418351940034L;

        private String questionId;

        private String answerContent;

        /**
         * Starts as an empty list, is left out of toJsonAnswers, and setSelectId may replace it
         * with any list, including null.
         */
        private List<Integer> selectId;

        public Answer(String questionId, String answerContent) {
            this.questionId = questionId;
            this.answerContent = answerContent;
            this.selectId = new ArrayList<>();
        }

        public void setAnswerContent(String answerContent) {
            this.answerContent = answerContent;
        }

        public String getAnswerContent() {
            return answerContent;
        }

        public void setQuestionId(String questionId) {
            this.questionId = questionId;
        }

        public String getQuestionId() {
            return questionId;
        }

        public void setSelectId(List<Integer> selectId) {
            this.selectId = selectId;
        }

        public List<Integer> getSelectId() {
            return selectId;
        }
    }
}
