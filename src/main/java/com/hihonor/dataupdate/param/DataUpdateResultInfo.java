/*
 * Carries a client's apply result for one versionId across binder: a success flag and an error
 * message. Field order in the Parcel constructor and writeToParcel must match.
 */
package com.hihonor.dataupdate.param;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A client's result of applying an installed version.
 */
public class DataUpdateResultInfo implements Parcelable {
    public static final Creator<DataUpdateResultInfo> CREATOR = new Creator<DataUpdateResultInfo>() {
        @Override
        public DataUpdateResultInfo createFromParcel(Parcel in) {
            return new DataUpdateResultInfo(in);
        }

        @Override
        public DataUpdateResultInfo[] newArray(int size) {
            return new DataUpdateResultInfo[size];
        }
    };

    public String versionId;

    public boolean result;

    public String errorMessage;

    public DataUpdateResultInfo() {
    }

    protected DataUpdateResultInfo(Parcel in) {
        versionId = in.readString();
        // The result is sent as an int; any non-zero value is read as success.
        result = in.readInt() != 0;
        errorMessage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(versionId);
        dest.writeInt(result ? 1 : 0);
        dest.writeString(errorMessage);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
