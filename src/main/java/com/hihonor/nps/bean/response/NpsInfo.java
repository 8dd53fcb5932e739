/*
 * Holds one survey as parsed by Gson from a reply, and also moves between Android components as a
 * Parcelable. Gson fills the title, questions, start and end text, the country code and the
 * confirm flag from their JSON keys; the other fields have no @SerializedName of their own.
 * writeToParcel and the Parcel constructor must handle the fields in exactly the same order and
 * with matching types, because a Parcel carries no field names. CREATOR is the hook Android uses
 * to rebuild an instance.
 */
package com.hihonor.nps.bean.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NpsInfo implements Parcelable {

    @SerializedName("title")
    private String npsTitle;
    @SerializedName("questions")
    private List<QuestionInfo> questions;
    /**
     * nps开始描述
     */
    @SerializedName("startDesc")
    private String startDesc;
    /**
     * nps结束描述
     */
    @SerializedName("endDesc")
    private String endDesc;

    private String npsId;
    private String batch;
    private String batchConfig;
    /**
     * 返回的国家编码
     */
    @SerializedName("signCountryCode")
    private String localCountryRightCode;
    private String audioSn;
    private String audioMac;
    private String audioFirmware;
    private String audioDeviceName;

    /**
     * 服务端返回的标志位，表示提交前是否需要弹框确认
     */
    @SerializedName("submitPopConfirm")
    private int submitPopConfirm;

    /**
     * 关联的满意度信息
     */
    private SatisfactionMessage satisfactionMessage;

    /**
     * This class only stores tag, returns it and carries it through the Parcel.
     */
    private int tag;

    public NpsInfo() {
    }

    public String getAudioDeviceName() {
        return audioDeviceName;
    }

    public String getAudioFirmware() {
        return audioFirmware;
    }

    public String getAudioMac() {
        return audioMac;
    }

    public String getAudioSn() {
        return audioSn;
    }

    public String getBatch() {
        return batch;
    }

    public String getBatchConfig() {
        return batchConfig;
    }

    public String getEndDesc() {
        return endDesc;
    }

    public String getLocalCountryRightCode() {
        return localCountryRightCode;
    }

    public String getNpsId() {
        return npsId;
    }

    public String getNpsTitle() {
        return npsTitle;
    }

    public List<QuestionInfo> getQuestions() {
        return questions;
    }

    public SatisfactionMessage getSatisfactionMessage() {
        return satisfactionMessage;
    }

    public String getStartDesc() {
        return startDesc;
    }

    /**
     * Returns the raw submitPopConfirm int from the reply, or 0 when the key is absent; this class
     * gives no meaning to any value.
     */
    public int getSubmitPopConfirm() {
        return submitPopConfirm;
    }

    public int getTag() {
        return tag;
    }

    public void setAudioDeviceName(String audioDeviceName) {
        this.audioDeviceName = audioDeviceName;
    }

    public void setAudioFirmware(String audioFirmware) {
        this.audioFirmware = audioFirmware;
    }

    public void setAudioMac(String audioMac) {
        this.audioMac = audioMac;
    }

    public void setAudioSn(String audioSn) {
        this.audioSn = audioSn;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public void setBatchConfig(String batchConfig) {
        this.batchConfig = batchConfig;
    }

    public void setEndDesc(String endDesc) {
        this.endDesc = endDesc;
    }

    public void setLocalCountryRightCode(String localCountryCode) {
        this.localCountryRightCode = localCountryCode;
    }

    public void setNpsId(String npsId) {
        this.npsId = npsId;
    }

    public void setNpsTitle(String npsTitle) {
        this.npsTitle = npsTitle;
    }

    public void setQuestions(List<QuestionInfo> questions) {
        this.questions = questions;
    }

    public void setSatisfactionMessage(SatisfactionMessage satisfactionMessage) {
        this.satisfactionMessage = satisfactionMessage;
    }

    public void setStartDesc(String startDesc) {
        this.startDesc = startDesc;
    }

    public void setSubmitPopConfirm(int submitPopConfirm) {
        this.submitPopConfirm = submitPopConfirm;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        // Prints only the title and questions; the ids, batch fields, audio fields and flags are
        // left out.
        return "NpsInfo{" +
                "npsTitle='" + npsTitle + '\'' +
                ", questions=" + questions +
                '}';
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of writes here is the wire format, and satisfactionMessage and tag come before
     * localCountryRightCode, unlike the declaration order. The Parcel constructor reads in the
     * same sequence, so moving or adding one write without the matching read shifts every later
     * value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.npsTitle);
        // A null list is written as a marker. On reading, readArrayList gives null back rather
        // than an empty list. Elements are written with their class name, so a group or matrix
        // wrapper is read back through its own CREATOR.
        dest.writeList(this.questions);
        dest.writeString(this.startDesc);
        dest.writeString(this.endDesc);
        dest.writeString(this.npsId);
        dest.writeString(this.batch);
        dest.writeString(this.batchConfig);
        // writeParcelable records the class name or a null marker, so a null satisfactionMessage
        // comes back as null.
        dest.writeParcelable(this.satisfactionMessage, flags);
        dest.writeInt(this.tag);
        dest.writeString(this.localCountryRightCode);
        dest.writeString(this.audioSn);
        dest.writeString(this.audioMac);
        dest.writeString(this.audioFirmware);
        dest.writeString(this.audioDeviceName);
        dest.writeInt(this.submitPopConfirm);
    }

    protected NpsInfo(Parcel in) {
        this.npsTitle = in.readString();
        // readArrayList returns a raw ArrayList, assigned with no element check. Elements come
        // back as whatever Parcelable classes were written, resolved through QuestionInfo's class
        // loader.
        this.questions = in.readArrayList(QuestionInfo.class.getClassLoader());
        this.startDesc = in.readString();
        this.endDesc = in.readString();
        this.npsId = in.readString();
        this.batch = in.readString();
        this.batchConfig = in.readString();
        // Must stay after the three batch strings and before tag to mirror the write side.
        this.satisfactionMessage = in.readParcelable(SatisfactionMessage.class.getClassLoader());
        this.tag = in.readInt();
        this.localCountryRightCode = in.readString();
        this.audioSn = in.readString();
        this.audioMac = in.readString();
        this.audioFirmware = in.readString();
        this.audioDeviceName = in.readString();
        this.submitPopConfirm = in.readInt();
    }

    /**
     * Android calls createFromParcel to rebuild an NpsInfo, including when it is nested in another
     * Parcel; newArray only allocates an empty array of the given size.
     */
    public static final Creator<NpsInfo> CREATOR = new Creator<NpsInfo>() {
        @Override
        public NpsInfo createFromParcel(Parcel source) {
            return new NpsInfo(source);
        }

        @Override
        public NpsInfo[] newArray(int size) {
            return new NpsInfo[size];
        }
    };
}
