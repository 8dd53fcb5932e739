package com.hihonor.dataupdate.param;

import android.os.Parcel;
import android.os.Parcelable;

/** NewMultiPackageInfo */
public class NewMultiPackageInfo implements Parcelable {
    public static final Creator<NewMultiPackageInfo> CREATOR = new Creator<NewMultiPackageInfo>() {
        @Override
        public NewMultiPackageInfo createFromParcel(Parcel in) {
            return new NewMultiPackageInfo();
        }

        @Override
        public NewMultiPackageInfo[] newArray(int size) {
            return new NewMultiPackageInfo[size];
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
