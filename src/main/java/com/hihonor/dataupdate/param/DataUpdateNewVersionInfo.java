/*
 * Carries one search hit across binder as five fields. The Parcel constructor must read exactly
 * what writeToParcel wrote, in the same order; the boolean goes over the wire as an int.
 */
package com.hihonor.dataupdate.param;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A new version found for a client's search: its id, number, display name, size and whether a
 * change log can be fetched.
 */
public class DataUpdateNewVersionInfo implements Parcelable {
    public static final Creator<DataUpdateNewVersionInfo> CREATOR = new Creator<DataUpdateNewVersionInfo>() {
        @Override
        public DataUpdateNewVersionInfo createFromParcel(Parcel in) {
            return new DataUpdateNewVersionInfo(in);
        }

        @Override
        public DataUpdateNewVersionInfo[] newArray(int size) {
            return new DataUpdateNewVersionInfo[size];
        }
    };

    public String versionId;

    public String newVersionCode;

    public String newVersionName;

    public long packageSize;

    public boolean hasChangeLog;

    public DataUpdateNewVersionInfo() {
    }

    protected DataUpdateNewVersionInfo(Parcel in) {
        versionId = in.readString();
        newVersionCode = in.readString();
        newVersionName = in.readString();
        packageSize = in.readLong();
        // Any non-zero int reads back as true; the writer only ever puts 1 or 0.
        hasChangeLog = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(versionId);
        dest.writeString(newVersionCode);
        dest.writeString(newVersionName);
        dest.writeLong(packageSize);
        // Parcel has no boolean writer used here, so the flag is encoded as 1 for true and 0 for
        // false.
        dest.writeInt(hasChangeLog ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
