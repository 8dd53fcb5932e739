/*
 * Describes one answer choice of a survey question. Gson fills name, remark, feedback_flag and
 * nextId from the reply; isChecked and optionType have no @SerializedName. In the Parcel form each
 * boolean is written as a single byte, 1 for true and 0 for false.
 */
package com.hihonor.nps.bean.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Option implements Parcelable {

    /**
     * 选项描述
     */
    @SerializedName("name")
    private String name;
    /**
     * 分值选项-选项打分描述
     */
    @SerializedName("remark")
    private String remark;
    /**
     * 是否需要输入反馈
     */
    @SerializedName("feedback_flag")
    private boolean feedback_flag;
    /**
     * 选项是否选中
     */
    private boolean isChecked;
    /**
     * 选项类型
     */
    private int optionType;
    /** 下一题ID */
    @SerializedName("nextId")
    private String nextId;

    public Option() {
    }

    public String getName() {
        return name;
    }

    public String getNextId() {
        return nextId;
    }

    public int getOptionType() {
        return optionType;
    }

    public String getRemark() {
        return remark;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * QuestionInfo.getRealAnswer keeps the typed feedback text only when a chosen option has this
     * flag set.
     */
    public boolean isFeedbackFlag() {
        return feedback_flag;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setFeedbackFlag(boolean feedbackFlag) {
        this.feedback_flag = feedbackFlag;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNextId(String nextId) {
        this.nextId = nextId;
    }

    public void setOptionType(int optionType) {
        this.optionType = optionType;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public String toString() {
        // isChecked and optionType are left out of this text, and feedback_flag prints in quotes
        // as 'true' or 'false'.
        return "Option{" +
                "name='" + name + '\'' +
                ", remark='" + remark + '\'' +
                ", feedback_flag='" + feedback_flag + '\'' +
                ", nextId='" + nextId + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.remark);
        dest.writeByte(this.feedback_flag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
        dest.writeInt(this.optionType);
        dest.writeString(this.nextId);
    }

    /**
     * Reads in the same order as writeToParcel: two strings, two flag bytes, the int, then nextId.
     */
    protected Option(Parcel in) {
        this.name = in.readString();
        this.remark = in.readString();
        // Any non-zero byte reads back as true, so the 1 and 0 written above restore each flag
        // exactly.
        this.feedback_flag = in.readByte() != 0;
        this.isChecked = in.readByte() != 0;
        this.optionType = in.readInt();
        this.nextId = in.readString();
    }

    public static final Creator<Option> CREATOR = new Creator<Option>() {
        @Override
        public Option createFromParcel(Parcel source) {
            return new Option(source);
        }

        @Override
        public Option[] newArray(int size) {
            return new Option[size];
        }
    };
}
