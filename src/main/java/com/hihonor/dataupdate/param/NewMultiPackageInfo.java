/*
 * Carries one package file of a multi-package version across binder: its id, size and file name.
 * Reading and writing use the same order: int, long, then string.
 */
package com.hihonor.dataupdate.param;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One package file of a multi-package version.
 */
public class NewMultiPackageInfo implements Parcelable {
    public static final Creator<NewMultiPackageInfo> CREATOR = new Creator<NewMultiPackageInfo>() {
        @Override
        public NewMultiPackageInfo createFromParcel(Parcel in) {
            return new NewMultiPackageInfo(in);
        }

        @Override
        public NewMultiPackageInfo[] newArray(int size) {
            return new NewMultiPackageInfo[size];
        }
    };

    public int id;

    public long packageSize;

    public String packageFileName;

    public NewMultiPackageInfo() {
    }

    protected NewMultiPackageInfo(Parcel in) {
        id = in.readInt();
        // Size is a long on the wire, so files beyond the int range are kept exactly.
        packageSize = in.readLong();
        packageFileName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeLong(packageSize);
        dest.writeString(packageFileName);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
