/*
 * Models one survey question with its options and the user's answer, parsed by Gson and passed
 * between Android components as a Parcelable. Options are parceled as a typed list through
 * Option.CREATOR, while the answer is parceled with its class name so that the concrete Answer
 * subtype is rebuilt. getRealAnswer derives the answer to hand out: it keeps the feedback text
 * only when a chosen option has its feedback flag set, found by matching option names against the
 * answer text.
 */
package com.hihonor.nps.bean.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.hihonor.nps.bean.answer.Answer;
import com.hihonor.nps.bean.answer.SingleAnswer;

import java.util.ArrayList;
import java.util.List;

public class QuestionInfo implements Parcelable {

    @SerializedName("id")
    private String id;
    @SerializedName("type")
    private String type;
    @SerializedName("subTitle")
    private String subTitle;
    @SerializedName("question")
    private String question;
    @SerializedName("options")
    private List<Option> options;
    /**
     * 是否已回答
     */
    @SerializedName("isAnswered")
    private boolean mAnswered;
    /**
     * 是否必填
     */
    @SerializedName("required")
    private boolean required = true;

    /** 矩阵题分组 */
    @SerializedName("group")
    private String group;


    /** 矩阵题使用 */
    @SerializedName("matrix")
    private String matrix;

    /** 输入框提示语 */
    @SerializedName("editTip")
    private String editTip;

    private boolean otherAnswer = true;

    /**
     * 用户的回答
     */
    private Answer answer;
    /**
     * 问题卡片在列表中的y坐标
     */
    private int scrollY;
    /** 下一题ID */
    @SerializedName("qNextId")
    private String qNextId;

    /**
     * This constructor is package-private, but Gson can still call it by reflection. The field
     * initializers then keep required and otherAnswer true when the reply leaves them out.
     */
    QuestionInfo() {
    }

    public Answer getAnswer() {
        return answer;
    }

    public String getEditTip() {
        return editTip;
    }

    public String getGroup() {
        return group;
    }

    public String getId() {
        return id;
    }

    public String getMatrix() {
        return matrix;
    }

    public List<Option> getOptions() {
        return options;
    }

    public String getQuestion() {
        return question;
    }

    /**
     * 返回用户回答的副本，所选选项都不需要反馈时清除反馈内容
     *
     * @return 用户的回答，无回答时为null
     */
    @Nullable
    public Answer getRealAnswer() {
        // When there is no answer yet, the method returns null without touching options.
        if (answer == null) return null;
        // A null options list is replaced in the field itself with an empty one. The loops below
        // then find no match, so any feedback is cleared.
        if (options == null) options = new ArrayList<>();
        // For a single answer, feedback is cleared on the object returned by copy(), and that
        // object is what gets returned.
        if (answer instanceof SingleAnswer) {
            SingleAnswer singleAnswer = ((SingleAnswer) answer).copy();
            Option currentOption = null;
            // Takes the first option whose name equals the chosen text. TextUtils.equals counts
            // two nulls as equal, so a null answer can match an option with a null name.
            for (Option option : options) {
                if (TextUtils.equals(option.getName(), singleAnswer.getAnswer())) {
                    currentOption = option;
                    break;
                }
            }
            // Example: with options Good (flag off) and Other (flag on), answer Other keeps its
            // feedback, while answer Good, or a name that matches no option, clears it.
            if (currentOption == null || !currentOption.isFeedbackFlag()) {
                singleAnswer.setFeedback_and_suggestions(null);
            }
            return singleAnswer;
        } else if (answer instanceof MutiAnswer) {
            MutiAnswer mutiAnswer = ((MutiAnswer) answer).copy();
            // This local list shadows the answer field only inside this branch; the final return
            // below still returns the field.
            List<String> answer = mutiAnswer.getAnswer();
            boolean needInput = false;
            // Stops at the first chosen name whose option has the feedback flag; a name that
            // matches no option is skipped.
            for (String option: answer) {
                Option currentOption = null;
                for (Option option2 : options) {
                    if (TextUtils.equals(option2.getName(), option)) {
                        currentOption = option2;
                        break;
                    }
                }
                if (currentOption != null && currentOption.isFeedbackFlag()) {
                    needInput = true;
                    break;
                }
            }
            // Example: with A flagged off and B flagged on, choices [A, B] keep the feedback, [A]
            // clears it, and an empty list always clears it.
            if (answer.isEmpty() || !needInput) {
                mutiAnswer.setFeedback_and_suggestions(null);
            }
            return mutiAnswer;
        }
        // Any other Answer subtype is returned as stored, with no copy() call and no feedback
        // check.
        return answer;
    }

    public int getScrollY() {
        return scrollY;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getType() {
        return type;
    }

    public String getqNextId() {
        return qNextId;
    }

    /**
     * mAnswered comes from the isAnswered key or from setAnswered. It is kept apart from whether
     * answer is set.
     */
    public boolean isAnswered() {
        return mAnswered;
    }

    public boolean isOtherAnswer() {
        return otherAnswer;
    }

    public boolean isRequired() {
        return required;
    }

    public void setAnswer(Answer answer) {
        this.answer = answer;
    }

    public void setAnswered(boolean answered) {
        mAnswered = answered;
    }

    public void setEditTip(String editTip) {
        this.editTip = editTip;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMatrix(String matrix) {
        this.matrix = matrix;
    }

    public void setOptions(List<Option> options) {
        this.options = options;
    }

    public void setOtherAnswer(boolean otherAnswer) {
        this.otherAnswer = otherAnswer;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setScrollY(int scrollY) {
        this.scrollY = scrollY;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setqNextId(String qNextId) {
        this.qNextId = qNextId;
    }

    @Override
    public String toString() {
        return "QuestionInfo{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", question='" + question + '\'' +
                ", options=" + options +
                ", isAnswered='" + mAnswered + '\'' +
                ", required='" + required + '\'' +
                ", group='" + group + '\'' +
                ", matrix='" + matrix + '\'' +
                ", editTip='" + editTip + '\'' +
                ", otherAnswer='" + otherAnswer + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.type);
        dest.writeString(this.subTitle);
        dest.writeString(this.question);
        // writeTypedList writes each Option without its class name, so the read side must use
        // Option.CREATOR. A null list reads back as null.
        dest.writeTypedList(this.options);
        // The three flags go as bytes in the order required, answered, otherAnswer, which is the
        // order the constructor reads them.
        dest.writeByte(this.required ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mAnswered ? (byte) 1 : (byte) 0);
        dest.writeByte(this.otherAnswer ? (byte) 1 : (byte) 0);
        // A null answer is written as a null marker and reads back as null.
        dest.writeParcelable(this.answer, flags);
        dest.writeInt(this.scrollY);
        dest.writeString(this.group);
        dest.writeString(this.matrix);
        dest.writeString(this.editTip);
        dest.writeString(this.qNextId);
    }

    /**
     * Mirrors writeToParcel field for field, and the Parcel values overwrite the true defaults of
     * required and otherAnswer.
     */
    QuestionInfo(Parcel in) {
        this.id = in.readString();
        this.type = in.readString();
        this.subTitle = in.readString();
        this.question = in.readString();
        this.options = in.createTypedArrayList(Option.CREATOR);
        this.required = in.readByte() != 0;
        this.mAnswered = in.readByte() != 0;
        this.otherAnswer = in.readByte() != 0;
        this.answer = in.readParcelable(Answer.class.getClassLoader());
        this.scrollY = in.readInt();
        this.group = in.readString();
        this.matrix = in.readString();
        this.editTip = in.readString();
        this.qNextId = in.readString();
    }

    public static final Creator<QuestionInfo> CREATOR = new Creator<QuestionInfo>() {

        @Override
        public QuestionInfo createFromParcel(Parcel source) {
            return new QuestionInfo(source);
        }

        @Override
        public QuestionInfo[] newArray(int size) {
            return new QuestionInfo[size];
        }
    };
}
