package com.hihonor.dataupdate.param;

import android.os.Parcel;
import android.os.Parcelable;

/** DataUpdateResultInfo */
public class DataUpdateResultInfo implements Parcelable {
    public static final Creator<DataUpdateResultInfo> CREATOR = new Creator<DataUpdateResultInfo>() {
        @Override
        public DataUpdateResultInfo createFromParcel(Parcel in) {
            return new DataUpdateResultInfo();
        }

        @Override
        public DataUpdateResultInfo[] newArray(int size) {
            return new DataUpdateResultInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
