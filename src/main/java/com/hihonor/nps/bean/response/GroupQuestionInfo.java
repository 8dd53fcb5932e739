/*
 * A question made of sub-questions, of which only those whose ids appear in the linked list count
 * as answered. getRealAnswer builds a GroupAnswer with one slot per sub-question, in list order,
 * and the Parcel form appends the sub-question list and the linked ids after the base QuestionInfo
 * fields.
 */
package com.hihonor.nps.bean.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.nps.bean.answer.Answer;
import com.hihonor.nps.bean.answer.GroupAnswer;

import java.util.ArrayList;
import java.util.List;

/**
 * @className GroupQuestionInfo
 */
public class GroupQuestionInfo extends QuestionInfo implements Parcelable {

    private List<QuestionInfo> questionInfoList;
    /**
     * Ids of linked sub-questions; getRealAnswer tests each sub-question's getId against these
     * with contains.
     */
    private ArrayList<String> mLinkedQuestion;

    public GroupQuestionInfo() {
        super();
        questionInfoList = new ArrayList<QuestionInfo>();
        mLinkedQuestion = new ArrayList<String>();
    }

    public List<QuestionInfo> getQuestionInfoList() {
        return questionInfoList;
    }

    public ArrayList<String> getmLinkedQuestion() {
        return mLinkedQuestion;
    }

    /**
     * Replaces the list reference; a null here would make getRealAnswer throw when it calls
     * contains.
     */
    public void setmLinkedQuestion(ArrayList<String> mLinkedQuestion) {
        this.mLinkedQuestion = mLinkedQuestion;
    }

    // Parcelling part

    public static final Parcelable.Creator<GroupQuestionInfo> CREATOR
            = new Parcelable.Creator<GroupQuestionInfo>() {
        public GroupQuestionInfo createFromParcel(Parcel in) {
            return new GroupQuestionInfo(in);
        }

        public GroupQuestionInfo[] newArray(int size) {
            return new GroupQuestionInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.questionInfoList);
        dest.writeStringList(this.mLinkedQuestion);
    }

    protected GroupQuestionInfo(Parcel in) {
        super(in);
        // Sub-questions are rebuilt through QuestionInfo.CREATOR rather than a subclass creator.
        this.questionInfoList = in.createTypedArrayList(QuestionInfo.CREATOR);
        this.mLinkedQuestion = in.createStringArrayList();
    }

    @Override
    public GroupAnswer getRealAnswer() {
        GroupAnswer answer = new GroupAnswer();
        answer.setQuestionId(this.getId());

        // Unlinked sub-questions keep their slot with a null answer
        for (QuestionInfo questionInfo : questionInfoList) {
            Answer a;
            if (this.mLinkedQuestion.contains(questionInfo.getId())) {
                a = questionInfo.getRealAnswer();
            } else {
                a = null;
            }
            answer.getAnswers().add(a);
        }

        return answer;

    }
}
