/*
 * Adds the typed feedback text to the question id. Gson serializes it under the key answer, and it
 * is parcelled right after the id.
 */
package com.hihonor.nps.bean.answer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to a fill-in (feedback) question: the text typed in.
 */
public class FillAnswer extends Answer implements Parcelable {
    @SerializedName("answer")
    private String answer;

    public FillAnswer() {
        super();
    }

    protected FillAnswer(Parcel in) {
        super(in);
        // Reads in the same order writeToParcel writes: the id through super, then the answer.
        this.answer = in.readString();
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    @Override
    public String toString() {
        // Builds a JSON-shaped string by hand; a null field is formatted as the text null, e.g.
        // {"answer":"null","questionId":"q1"}.
        return String.format("{\"answer\":\"%s\",\"questionId\":\"%s\"}", answer, getQuestionId());
    }

    public static final Parcelable.Creator<FillAnswer> CREATOR = new Parcelable.Creator<FillAnswer>() {
        public FillAnswer createFromParcel(Parcel in) {
            return new FillAnswer(in);
        }

        public FillAnswer[] newArray(int size) {
            return new FillAnswer[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.answer);
    }
}
