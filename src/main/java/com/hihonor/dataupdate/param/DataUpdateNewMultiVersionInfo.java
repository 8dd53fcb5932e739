package com.hihonor.dataupdate.param;

import android.os.Parcel;
import android.os.Parcelable;

/** DataUpdateNewMultiVersionInfo */
public class DataUpdateNewMultiVersionInfo implements Parcelable {
    public static final Creator<DataUpdateNewMultiVersionInfo> CREATOR = new Creator<DataUpdateNewMultiVersionInfo>() {
        @Override
        public DataUpdateNewMultiVersionInfo createFromParcel(Parcel in) {
            return new DataUpdateNewMultiVersionInfo();
        }

        @Override
        public DataUpdateNewMultiVersionInfo[] newArray(int size) {
            return new DataUpdateNewMultiVersionInfo[size];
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
