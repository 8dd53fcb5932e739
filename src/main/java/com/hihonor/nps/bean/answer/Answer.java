/*
 * Holds the question id that every survey answer shares; Gson serializes it as questionId and
 * Parcelable lets Android pass it between components.
 */
package com.hihonor.nps.bean.answer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Base of the answers to one survey question: the id of the question it answers. The subclasses
 * parcel their own fields after this one.
 */
public class Answer implements Parcelable {
    @SerializedName("questionId")
    private String questionId;

    public Answer() {
    }

    /**
     * Subclasses call this first and write through super first, so the id is always the first
     * string in the parcel and their own fields follow it.
     */
    protected Answer(Parcel in) {
        this.questionId = in.readString();
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public static final Parcelable.Creator<Answer> CREATOR = new Parcelable.Creator<Answer>() {
        public Answer createFromParcel(Parcel in) {
            return new Answer(in);
        }

        public Answer[] newArray(int size) {
            return new Answer[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write must stay first, because every reading constructor takes the id before
        // anything else.
        dest.writeString(this.questionId);
    }
}
