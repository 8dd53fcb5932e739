/*
 * Stores a single text answer plus optional feedback for one question, mapped by GSON to the
 * "answer" and "feedback_and_suggestions" keys. copy makes a detached instance, toString renders a
 * JSON-style string, and the Parcel form appends the two strings after the base Answer fields.
 */
package com.hihonor.nps.bean.answer;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * @className SingleAnswer
 */
public class SingleAnswer extends Answer implements Parcelable {

    @SerializedName("answer")
    private String answer;
    @SerializedName("feedback_and_suggestions")
    private String feedback_and_suggestions;

    public SingleAnswer() {
        super();
    }

    /**
     * Of the base Answer fields, only the question id is carried over; the two strings are shared,
     * which is harmless because strings are immutable.
     */
    public SingleAnswer copy() {
        SingleAnswer dupAnswer = new SingleAnswer();
        dupAnswer.setAnswer(answer);
        dupAnswer.setFeedback_and_suggestions(feedback_and_suggestions);
        dupAnswer.setQuestionId(getQuestionId());
        return dupAnswer;
    }

    public String getAnswer() {
        return answer;
    }

    public String getFeedback_and_suggestions() {
        return feedback_and_suggestions;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setFeedback_and_suggestions(String feedback_and_suggestions) {
        this.feedback_and_suggestions = feedback_and_suggestions;
    }

    @Override
    public String toString() {
        String obj;
        // Feedback is added only when non-empty, so with answer "5", question id "q1" and empty
        // feedback the result is {"answer":"5","questionId":"q1"}, and a null answer prints as
        // "null" inside the quotes.
        obj = String.format(
                "{\"answer\":\"%s\",\"questionId\":\"%s\""
                        + (TextUtils.isEmpty(feedback_and_suggestions) ? "" : ",\"feedback_and_suggestions\":\"" + feedback_and_suggestions + "\"")
                        + "}", answer, getQuestionId());
        return obj;
    }

    // Parcelling part

    public static final Parcelable.Creator<SingleAnswer> CREATOR
            = new Parcelable.Creator<SingleAnswer>() {
        public SingleAnswer createFromParcel(Parcel in) {
            return new SingleAnswer(in);
        }

        public SingleAnswer[] newArray(int size) {
            return new SingleAnswer[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.answer);
        dest.writeString(this.feedback_and_suggestions);
    }

    protected SingleAnswer(Parcel in) {
        super(in);
        this.answer = in.readString();
        this.feedback_and_suggestions = in.readString();
    }
}
