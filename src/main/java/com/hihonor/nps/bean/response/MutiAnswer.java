/*
 * Stores a multiple-choice answer as a list of strings plus optional feedback, mapped by GSON to
 * the "answer" and "feedback_and_suggestions" keys. copy gives an instance with its own list,
 * toString renders a JSON-style string, and the Parcel form appends the list and the feedback
 * after the base Answer fields.
 */
package com.hihonor.nps.bean.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.hihonor.nps.bean.answer.Answer;

import java.util.ArrayList;
import java.util.List;

public class MutiAnswer extends Answer implements Parcelable {

    @SerializedName("answer")
    private List<String> answer;

    @SerializedName("feedback_and_suggestions")
    private String feedback_and_suggestions;

    public MutiAnswer() {
        super();
    }

    /**
     * The new list is separate, so adding to the copy's answers leaves this object's list
     * unchanged; a null list becomes an empty list in the copy.
     */
    public MutiAnswer copy() {
        MutiAnswer dupAnswer = new MutiAnswer();
        dupAnswer.setFeedback_and_suggestions(feedback_and_suggestions);
        List<String> tmpList = new ArrayList<>();
        if (answer != null) {
            tmpList.addAll(answer);
        }
        dupAnswer.setAnswer(tmpList);
        dupAnswer.setQuestionId(getQuestionId());
        return dupAnswer;
    }

    public List<String> getAnswer() {
        return answer;
    }

    public String getFeedback_and_suggestions() {
        return feedback_and_suggestions;
    }

    public void setAnswer(List<String> answer) {
        this.answer = answer;
    }

    public void setFeedback_and_suggestions(String feedback_and_suggestions) {
        this.feedback_and_suggestions = feedback_and_suggestions;
    }

    @Override
    public String toString() {
        String obj;
        // The list becomes text through String.valueOf, so answers [a, b] with question id q1 give
        // {"answer":"[a, b]","questionId":"q1"}, and a null list gives "null".
        obj = String.format(
                "{\"answer\":\"%s\",\"questionId\":\"%s\""
                        + (TextUtils.isEmpty(feedback_and_suggestions) ? "" : ",\"feedback_and_suggestions\":\"" + feedback_and_suggestions + "\"")
                        + "}", String.valueOf(answer), getQuestionId());
        return obj;
    }

    // Parcelling part

    public static final Parcelable.Creator<MutiAnswer> CREATOR
            = new Parcelable.Creator<MutiAnswer>() {
        public MutiAnswer createFromParcel(Parcel in) {
            return new MutiAnswer(in);
        }

        public MutiAnswer[] newArray(int size) {
            return new MutiAnswer[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeStringList(this.answer);
        dest.writeString(this.feedback_and_suggestions);
    }

    /**
     * createStringArrayList returns null when a null list was written, so unlike copy,
     * unparcelling keeps a null list as null.
     */
    protected MutiAnswer(Parcel in) {
        super(in);
        this.answer = in.createStringArrayList();
        this.feedback_and_suggestions = in.readString();
    }
}
