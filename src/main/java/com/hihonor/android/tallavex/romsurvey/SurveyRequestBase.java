/*
 * Holds the result shared by survey requests: a mutable status code and body. toString prints the
 * code and the body's length but never the body itself.
 */
package com.hihonor.android.tallavex.romsurvey;

/**
 * What the survey server's requests have in common: their result.
 */
public class SurveyRequestBase {
    /**
     * The HTTP status of a survey request and the body it answered.
     */
    public static class SurveyResult {
        private int code;

        private String msg;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        @Override
        public String toString() {
            // A null body counts as length 0.
            return "SurveyResult{code=" + code + ", length=" + (msg == null ? 0 : msg.length()) + "}";
        }
    }
}
