/*
 * Carries a multi-package version across binder: its versionId and the NewMultiPackageInfo of each
 * package. The Parcel constructor and writeToParcel must keep the same field order, and the list
 * elements are rebuilt through NewMultiPackageInfo.CREATOR.
 */
package com.hihonor.dataupdate.param;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A new version made of several packages.
 */
public class DataUpdateNewMultiVersionInfo implements Parcelable {
    public static final Creator<DataUpdateNewMultiVersionInfo> CREATOR =
            new Creator<DataUpdateNewMultiVersionInfo>() {
                @Override
                public DataUpdateNewMultiVersionInfo createFromParcel(Parcel in) {
                    return new DataUpdateNewMultiVersionInfo(in);
                }

                @Override
                public DataUpdateNewMultiVersionInfo[] newArray(int size) {
                    return new DataUpdateNewMultiVersionInfo[size];
                }
            };

    public String versionId;

    public List<NewMultiPackageInfo> infoList;

    public DataUpdateNewMultiVersionInfo() {
    }

    protected DataUpdateNewMultiVersionInfo(Parcel in) {
        versionId = in.readString();
        // Typed list elements are unparcelled with NewMultiPackageInfo.CREATOR; a null list stays
        // null on the reading side.
        infoList = in.createTypedArrayList(NewMultiPackageInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(versionId);
        dest.writeTypedList(infoList);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
