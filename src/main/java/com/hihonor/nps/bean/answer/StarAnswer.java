/*
 * Carries the rating as a string beside the question id, with the same Gson key and parcel layout
 * as the fill-in answer.
 */
package com.hihonor.nps.bean.answer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to a star-rating question: the score as "stars/total".
 */
public class StarAnswer extends Answer implements Parcelable {
    @SerializedName("answer")
    private String answer;

    public StarAnswer() {
        super();
    }

    protected StarAnswer(Parcel in) {
        super(in);
        // The answer is read after super(in) has taken the id, matching the order that
        // writeToParcel uses.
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
        // Formats the fields by hand with %s, so a null answer or id appears as the text null
        // inside the quotes.
        return String.format("{\"answer\":\"%s\",\"questionId\":\"%s\"}", answer, getQuestionId());
    }

    public static final Parcelable.Creator<StarAnswer> CREATOR = new Parcelable.Creator<StarAnswer>() {
        public StarAnswer createFromParcel(Parcel in) {
            return new StarAnswer(in);
        }

        public StarAnswer[] newArray(int size) {
            return new StarAnswer[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.answer);
    }
}
