package com.hihonor.dataupdate.param;

import android.os.Parcel;
import android.os.Parcelable;

/** DownloadParam */
public class DownloadParam implements Parcelable {
    public static final Creator<DownloadParam> CREATOR = new Creator<DownloadParam>() {
        @Override
        public DownloadParam createFromParcel(Parcel in) {
            return new DownloadParam();
        }

        @Override
        public DownloadParam[] newArray(int size) {
            return new DownloadParam[size];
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
