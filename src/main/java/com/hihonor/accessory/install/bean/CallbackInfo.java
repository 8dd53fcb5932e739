/*
 * Carries the result details passed to install callbacks as a Parcelable: an error code string, a
 * power level and a wait time. Passing only an error code sets the power level to 30. Passing only
 * a wait time leaves the error code null and the power level 0. writeToParcel writes error code,
 * power level and wait time in that order, and both CREATOR and readFromParcel read them back in
 * the same order.
 */
package com.hihonor.accessory.install.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CallbackInfo implements Parcelable {
    @SuppressWarnings("AvoidNullConst")
    public static final Parcelable.Creator<CallbackInfo> CREATOR = new Creator<CallbackInfo>() {
        /**
         * Custom parsing
         *
         * @param in writeToParcel's parameter
         * @return CallbackInfo item
         */
        @Override
        public CallbackInfo createFromParcel(Parcel in) {
            CallbackInfo dataBox = new CallbackInfo();
            // read in the same order as written in writeToParcel
            CallbackInfo.fillErrorCode(dataBox, in.readString());
            // Power level is the first int and wait time the second, matching writeToParcel;
            // swapping these reads would exchange the two values.
            CallbackInfo.fillPowerLevel(dataBox, in.readInt());
            CallbackInfo.fillWaitTime(dataBox, in.readInt());
            return dataBox;
        }

        /**
         * create array
         *
         * @param size size
         * @return CallbackInfo arrays
         */
        @Override
        public CallbackInfo[] newArray(int size) {
            return new CallbackInfo[size];
        }
    };

    /**
     * Power level used when only an error code is given; AccInstallContextBean uses the same 30 as
     * its battery threshold default.
     */
    private static final int BATTERY_THRESHOLD_DEFAULT = 30;

    private String errorCode;
    private int powerLevel;
    private int waitTime;

    /**
     * constructor
     */
    public CallbackInfo() {
    }

    /**
     * CallbackInfo
     *
     * @param errorCode commandErrorCode
     */
    public CallbackInfo(String errorCode) {
        // For example, new CallbackInfo(code) yields errorCode=code, powerLevel=30 and waitTime=0.
        this(errorCode, BATTERY_THRESHOLD_DEFAULT);
    }

    /**
     * CallbackInfo
     *
     * @param waitTime waitTime
     */
    public CallbackInfo(int waitTime) {
        // errorCode stays null and powerLevel stays 0 here, because only waitTime is assigned.
        this.waitTime = waitTime;
    }

    /**
     * constructor
     *
     * @param errorCode     errorCode
     * @param powerLevelNum powerLevel
     */
    public CallbackInfo(String errorCode, int powerLevelNum) {
        this.errorCode = errorCode;
        powerLevel = powerLevelNum;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public int getPowerLevel() {
        return powerLevel;
    }

    public int getWaitTime() {
        return waitTime;
    }

    /**
     * read from parcel
     *
     * @param parcel parcel
     */
    public void readFromParcel(Parcel parcel) {
        // A null parcel leaves every field unchanged.
        if (parcel == null) {
            return;
        }
        // Overwrites the fields of this existing instance, unlike CREATOR, which builds a new one;
        // the read order is the same as in writeToParcel.
        errorCode = parcel.readString();
        powerLevel = parcel.readInt();
        waitTime = parcel.readInt();
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setPowerLevel(int powerLevel) {
        this.powerLevel = powerLevel;
    }

    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(errorCode);
        out.writeInt(powerLevel);
        out.writeInt(waitTime);
    }

    /**
     * Package-private setters that CREATOR uses on the bean it has just built.
     */
    static void fillErrorCode(CallbackInfo bean,
            String errorCode) {
        bean.errorCode = errorCode;
    }

    static void fillPowerLevel(CallbackInfo bean,
            int powerLevel) {
        bean.powerLevel = powerLevel;
    }

    static void fillWaitTime(CallbackInfo bean,
            int waitTime) {
        bean.waitTime = waitTime;
    }
}
