/*
 * Turns a JSON survey query response into a NewVersionInfo and saves parts of it to SurveyPrefs
 * along the way. parseNewVersionInfo reads responseCode and, only on 200, fills the survey id, the
 * content fields via parseSurveyContent, the questions via parseQuestions and the survey URL, in
 * that order. Both helpers throw JSONException up to the one catch in parseNewVersionInfo, which
 * marks the result STATUS_ERROR but keeps any fields already set. NewVersionInfo and Question are
 * Serializable, so their field layouts are tied to the fixed serialVersionUIDs.
 */
package com.hihonor.android.tallavex.romsurvey.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.android.tallavex.util.log.OucLog;

import prefs.SurveyPrefs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RomSurveyXmlManager {
    /**
     * Used for both the survey-level picture in npsContent and each question's own picture.
     */
    private static final String PICTURE_URL_KEY = "pictureUrl";

    /**
     * Only static methods; the class is never instantiated.
     */
    private RomSurveyXmlManager() {
    }

    /**
     * Never returns null. Status is STATUS_200 only when the response code is 200; any other code,
     * empty input or parse failure becomes STATUS_ERROR.
     */
    public static NewVersionInfo parseNewVersionInfo(String newVersionInfoStr, Context context) {
        // Starts with status STATUS_ERROR, so a response that is never parsed already reads as an
        // error.
        NewVersionInfo info = new NewVersionInfo();
        if (TextUtils.isEmpty(newVersionInfoStr)) {
            info.setStatus(NewVersionInfo.STATUS_ERROR);
            OucLog.error("SURV_OUC", "buildInfo newVersionInfoStr is empty");
            return info;
        }
        try {
            JSONObject nvi = new JSONObject(newVersionInfoStr);
            // responseCode arrives as a string; a non-numeric value throws NumberFormatException
            // and is caught below.
            info.setStatus(Integer.parseInt(nvi.getString("responseCode")));
            if (info.getStatus() == NewVersionInfo.STATUS_200) {
                // The success callback runs before responseData is checked, so a 200 with no
                // payload still counts as a successful response.
                SurveyPrefs.onSurveyResponseSuccess(context);
                // A 200 with no responseData returns status 200 and every other field at its
                // default, for example surveyId "0".
                if (!nvi.has("responseData")) {
                    return info;
                }
                JSONObject responseData = nvi.getJSONObject("responseData");
                // When id is absent, surveyId stays "0" and SurveyPrefs keeps whatever id it held
                // before, which a later submit will read.
                if (responseData.has("id")) {
                    String id = responseData.getString("id");
                    // The id is persisted before the remaining fields are parsed. A later
                    // JSONException leaves it saved even though the returned status is
                    // STATUS_ERROR.
                    SurveyPrefs.saveSurveyId(context, id);
                    info.setSurveyId(id);
                }
                // Questions are parsed only when npsContent has a "questions" key. Otherwise
                // getQuestions() stays null.
                if (responseData.has("npsContent")) {
                    JSONObject npsContent = responseData.getJSONObject("npsContent");
                    parseSurveyContent(context, info, npsContent);
                    if (npsContent.has("questions")) {
                        parseQuestions(context, info, npsContent);
                    }
                }
                // Parsed last, so any JSONException from npsContent means surveyUrl is never read.
                if (responseData.has("surveyUrl")) {
                    info.setSurveyUrl(responseData.getString("surveyUrl"));
                }
            } else {
                // Any other numeric code, such as 404, is replaced by STATUS_ERROR, so callers
                // never see the server's actual code.
                info.setStatus(NewVersionInfo.STATUS_ERROR);
                OucLog.error("SURV_OUC", "buildInfo server response is Exception");
            }
        } catch (JSONException | NumberFormatException ex) {
            // The multi-catch branches only for logging: the NumberFormatException message is
            // logged and the JSONException one is not.
            if (ex instanceof JSONException) {
                OucLog.error("SURV_OUC", "buildInfo buildNewVersionInfoXML Exception");
            } else {
                OucLog.error("SURV_OUC", "buildInfo buildNewVersionInfoXML:" + ex.getMessage());
            }
            // Fields set before the failure, such as surveyId or title, stay on the returned
            // object, so callers must check status before trusting them.
            info.setStatus(NewVersionInfo.STATUS_ERROR);
        }
        return info;
    }

    /**
     * Each field is copied only when its key is present. An absent key keeps the default: null for
     * title, startDesc and endDesc, and "" for pictureUrl.
     */
    private static void parseSurveyContent(Context context, NewVersionInfo info, JSONObject content)
            throws JSONException {
        if (content.has("title")) {
            info.setTitle(content.getString("title"));
        }
        if (content.has("startDesc")) {
            info.setStartDesc(content.getString("startDesc"));
        }
        if (content.has("endDesc")) {
            info.setEndDesc(content.getString("endDesc"));
        }
        if (content.has(PICTURE_URL_KEY)) {
            info.setPictureUrl(content.getString(PICTURE_URL_KEY));
        }
    }

    private static void parseQuestions(Context context, NewVersionInfo info, JSONObject content)
            throws JSONException {
        // The list is created only when the array is non-empty. An empty "questions" array leaves
        // getQuestions() null, not an empty list.
        JSONArray array = content.getJSONArray("questions");
        int len = array.length();
        if (len != 0) {
            info.setQuestions(new ArrayList<>(len));
        }
        // Questions are appended in array order. A malformed entry throws out of the loop and
        // leaves the questions parsed before it in the list.
        for (int i = 0; i < len; i++) {
            JSONObject question = array.getJSONObject(i);
            NewVersionInfo.Question tmp = new NewVersionInfo.Question();
            if (question.has("id")) {
                // id and pictureUrl are stored as given, while type, subTitle and question text
                // are trimmed.
                tmp.setId(question.getString("id"));
            }
            if (question.has("type")) {
                tmp.setType(question.getString("type").trim());
            }
            if (question.has("subTitle")) {
                tmp.setSubTitle(question.getString("subTitle").trim());
            }
            if (question.has(PICTURE_URL_KEY)) {
                tmp.setPictureUrl(question.getString(PICTURE_URL_KEY));
            }
            if (question.has("question")) {
                tmp.setQuestionContent(question.getString("question").trim());
            }
            // A question without "options", or with an empty array, keeps questionOptions as "".
            if (question.has("options")) {
                JSONArray options = question.getJSONArray("options");
                int size = options.length();
                if (size != 0) {
                    for (int j = 0; j < size; j++) {
                        JSONObject opt = options.getJSONObject(j);
                        if (opt.has("name")) {
                            // Options are flattened into one string: each entry is "name&remark#",
                            // with an empty remark when absent. For example, options {A,x},{B}
                            // give "A&x#B&#". A missing name drops the "&" for that entry, which
                            // shifts the fields for whoever splits the string.
                            tmp.setQuestionOptions(tmp.getQuestionOptions() + opt.getString("name") + "&");
                        }
                        if (opt.has("remark")) {
                            tmp.setQuestionOptions(tmp.getQuestionOptions() + opt.getString("remark") + "#");
                        } else {
                            tmp.setQuestionOptions(tmp.getQuestionOptions() + "" + "#");
                        }
                    }
                }
            }
            // The list exists whenever the loop runs, because len > 0 created it above.
            if (info.getQuestions() != null) {
                info.getQuestions().add(tmp);
            }
        }
    }

    public static class NewVersionInfo implements Serializable {
        /**
         * Returned by Question.hashCode for every instance.
         */
        private static final int DEFAULT_CODE = 42;

        private static final long serialVersionUID = 2905162041950251407L;

        public static final int STATUS_HAS_NEW_VERSION = 0;

        /**
         * STATUS_ERROR and STATUS_200 are private, so code outside this class can compare status
         * only against the raw values -1 and 200.
         */
        private static final int STATUS_ERROR = -1;

        private static final int STATUS_200 = 200;

        /**
         * Defaults apply when a key is absent: status -1, surveyId "0", pictureUrl "", others
         * null.
         */
        private int status = STATUS_ERROR;

        private String surveyId = "0";

        private String title = null;

        private String startDesc = null;

        private String endDesc = null;

        private String pictureUrl = "";

        private List<Question> questions = null;

        private String surveyUrl = null;

        /**
         * Not set by parseNewVersionInfo, so it stays 0 unless a caller sets it.
         */
        private int length = 0;

        public void setEndDesc(String endDesc) {
            this.endDesc = endDesc;
        }

        public String getEndDesc() {
            return endDesc;
        }

        public void setLength(int length) {
            this.length = length;
        }

        public int getLength() {
            return length;
        }

        public void setPictureUrl(String pictureUrl) {
            this.pictureUrl = pictureUrl;
        }

        public String getPictureUrl() {
            return pictureUrl;
        }

        public void setQuestions(List<Question> questions) {
            this.questions = questions;
        }

        public List<Question> getQuestions() {
            return questions;
        }

        public void setStartDesc(String startDesc) {
            this.startDesc = startDesc;
        }

        public String getStartDesc() {
            return startDesc;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }

        public void setSurveyId(String surveyId) {
            this.surveyId = surveyId;
        }

        public String getSurveyId() {
            return surveyId;
        }

        public void setSurveyUrl(String surveyUrl) {
            this.surveyUrl = surveyUrl;
        }

        public String getSurveyUrl() {
            return surveyUrl;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        /**
         * One entry of npsContent's questions array. Equality is by id alone, so list lookups such
         * as contains or indexOf match on id.
         */
        public static class Question implements Serializable {
            private static final long serialVersionUID = 1905162041950251407L;

            private String id = null;

            /**
             * parseQuestions never fills this field, so it stays null unless a caller sets it.
             */
            private String language = null;

            private String type = null;

            private String subTitle = null;

            private String questionContent = null;

            /**
             * Starts as "" so the concatenation in parseQuestions begins from an empty string
             * rather than "null".
             */
            private String questionOptions = "";

            private String pictureUrl = "";

            public void setPictureUrl(String pictureUrl) {
                this.pictureUrl = pictureUrl;
            }

            public String getPictureUrl() {
                return pictureUrl;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getId() {
                return id;
            }

            public void setLanguage(String language) {
                this.language = language;
            }

            public String getLanguage() {
                return language;
            }

            public void setQuestionContent(String questionContent) {
                this.questionContent = questionContent;
            }

            public String getQuestionContent() {
                return questionContent;
            }

            public void setQuestionOptions(String questionOptions) {
                this.questionOptions = questionOptions;
            }

            public String getQuestionOptions() {
                return questionOptions;
            }

            public void setSubTitle(String subTitle) {
                this.subTitle = subTitle;
            }

            public String getSubTitle() {
                return subTitle;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getType() {
                return this.type;
            }

            @Override
            public int hashCode() {
                // A constant hash keeps equals/hashCode consistent but puts every Question in the
                // same bucket in hash collections.
                return DEFAULT_CODE;
            }

            @Override
            public boolean equals(Object obj) {
                if (obj instanceof Question) {
                    // Compares by id only; two Questions without an id are equal.
                    return TextUtils.equals(((Question) obj).id, id);
                } else {
                    // This is a Question and obj is not, so Object.equals gives false and any
                    // non-Question compares unequal.
                    return super.equals(obj);
                }
            }
        }
    }
}
