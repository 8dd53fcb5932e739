/*
 * Holds the answers of a group question as a list of Answer objects, which GSON fills from the
 * "answers" key and which travels through an Android Parcel after the base Answer fields. The
 * no-argument constructor starts with an empty list, so callers can append through getAnswers
 * without a null check.
 */
package com.hihonor.nps.bean.answer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GroupAnswer extends Answer implements Parcelable {

    @SerializedName("answers")
    private ArrayList<Answer> answers;

    public GroupAnswer() {
        super();
        answers = new ArrayList<Answer>();
    }


    public ArrayList<Answer> getAnswers() {
        return answers;
    }


    // Parcelling part

    public static final Parcelable.Creator<GroupAnswer> CREATOR
            = new Parcelable.Creator<GroupAnswer>() {
        public GroupAnswer createFromParcel(Parcel in) {
            return new GroupAnswer(in);
        }

        public GroupAnswer[] newArray(int size) {
            return new GroupAnswer[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Elements are written with their class name, so each is read back through its own CREATOR.
        dest.writeList(this.answers);
    }

    protected GroupAnswer(Parcel in) {
        super(in);
        // Base fields come first through super(in), matching the order writeToParcel used.
        this.answers = in.readArrayList(Answer.class.getClassLoader());
    }
}
