/*
 * Holds one Answer per matrix row in a list that GSON fills from the "answers" key; the Parcel
 * form is the base Answer fields followed by that list. The list starts empty and getAnswers
 * returns the live list, so appending through it changes this object.
 */
package com.hihonor.nps.bean.answer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MatrixAnswer extends Answer implements Parcelable {

    @SerializedName("answers")
    private ArrayList<Answer> answers;

    public MatrixAnswer() {
        super();
        answers = new ArrayList<Answer>();
    }


    public ArrayList<Answer> getAnswers() {
        return answers;
    }


    // Parcelling part

    public static final Creator<MatrixAnswer> CREATOR
            = new Creator<MatrixAnswer>() {
        public MatrixAnswer createFromParcel(Parcel in) {
            return new MatrixAnswer(in);
        }

        public MatrixAnswer[] newArray(int size) {
            return new MatrixAnswer[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(this.answers);
    }

    /**
     * Reads in write order: base fields first, then the list.
     */
    protected MatrixAnswer(Parcel in) {
        super(in);
        this.answers = in.readArrayList(Answer.class.getClassLoader());
    }
}
