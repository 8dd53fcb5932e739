package com.hihonor.dataupdate.param;

import android.os.Parcel;
import android.os.Parcelable;

/** DataUpdateNewVersionInfo */
public class DataUpdateNewVersionInfo implements Parcelable {
    public static final Creator<DataUpdateNewVersionInfo> CREATOR = new Creator<DataUpdateNewVersionInfo>() {
        @Override
        public DataUpdateNewVersionInfo createFromParcel(Parcel in) {
            return new DataUpdateNewVersionInfo();
        }

        @Override
        public DataUpdateNewVersionInfo[] newArray(int size) {
            return new DataUpdateNewVersionInfo[size];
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
