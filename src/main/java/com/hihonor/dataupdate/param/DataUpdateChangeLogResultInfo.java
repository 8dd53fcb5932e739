package com.hihonor.dataupdate.param;

import android.os.Parcel;
import android.os.Parcelable;

/** DataUpdateChangeLogResultInfo */
public class DataUpdateChangeLogResultInfo implements Parcelable {
    public static final Creator<DataUpdateChangeLogResultInfo> CREATOR = new Creator<DataUpdateChangeLogResultInfo>() {
        @Override
        public DataUpdateChangeLogResultInfo createFromParcel(Parcel in) {
            return new DataUpdateChangeLogResultInfo();
        }

        @Override
        public DataUpdateChangeLogResultInfo[] newArray(int size) {
            return new DataUpdateChangeLogResultInfo[size];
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
