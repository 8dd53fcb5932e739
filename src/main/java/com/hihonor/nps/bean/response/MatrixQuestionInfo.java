/*
 * A matrix question whose rows are sub-questions; getRealAnswer collects each row's answer into a
 * MatrixAnswer, in row order. The Parcel form appends the row list and a list of linked ids after
 * the base QuestionInfo fields, and the Parcel constructor reads them back in the same order.
 */
package com.hihonor.nps.bean.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.nps.bean.answer.Answer;
import com.hihonor.nps.bean.answer.MatrixAnswer;

import java.util.ArrayList;
import java.util.List;

public class MatrixQuestionInfo extends QuestionInfo implements Parcelable {

    private List<QuestionInfo> questionInfoList;
    /**
     * Stored, printed and parcelled, but getRealAnswer does not consult it.
     */
    private ArrayList<String> mLinkedQuestion;

    public MatrixQuestionInfo() {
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

    public void setmLinkedQuestion(ArrayList<String> mLinkedQuestion) {
        this.mLinkedQuestion = mLinkedQuestion;
    }

    @Override
    public String toString() {
        // Shows only the two lists; the base QuestionInfo fields are not included.
        return "MatrixQuestionInfo{" +
                "questionInfoList=" + questionInfoList +
                ", mLinkedQuestion=" + mLinkedQuestion +
                '}';
    }

    // Parcelling part

    public static final Creator<MatrixQuestionInfo> CREATOR
            = new Creator<MatrixQuestionInfo>() {
        public MatrixQuestionInfo createFromParcel(Parcel in) {
            return new MatrixQuestionInfo(in);
        }

        public MatrixQuestionInfo[] newArray(int size) {
            return new MatrixQuestionInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.questionInfoList);
        dest.writeStringList(this.mLinkedQuestion);
    }

    protected MatrixQuestionInfo(Parcel in) {
        super(in);
        // Rows are rebuilt through QuestionInfo.CREATOR in the order they were written.
        this.questionInfoList = in.createTypedArrayList(QuestionInfo.CREATOR);
        this.mLinkedQuestion = in.createStringArrayList();
    }

    @Override
    public MatrixAnswer getRealAnswer() {
        MatrixAnswer matrixAnswer;
        matrixAnswer = new MatrixAnswer();
        matrixAnswer.setQuestionId(this.getId());
        matrixAnswer.getAnswers().clear();

        for (QuestionInfo questionInfo : questionInfoList) {
            Answer realAnswer = questionInfo.getRealAnswer();
            matrixAnswer.getAnswers().add(realAnswer);
        }

        return matrixAnswer;

    }
}
