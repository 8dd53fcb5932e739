/*
 * Carries one version's change log across binder: its name, version, package size and a list of
 * FeatureModule entries. The Parcel constructor and writeToParcel must read and write the same
 * fields in the same order, or every later field shifts.
 */
package com.hihonor.dataupdate.param;

import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.basemodule.changelog.FeatureModule;

import java.util.List;

/**
 * The change log of one version in the client's language.
 */
public class DataUpdateChangeLogResultInfo implements Parcelable {
    public static final Creator<DataUpdateChangeLogResultInfo> CREATOR =
            new Creator<DataUpdateChangeLogResultInfo>() {
                @Override
                public DataUpdateChangeLogResultInfo createFromParcel(Parcel in) {
                    return new DataUpdateChangeLogResultInfo(in);
                }

                @Override
                public DataUpdateChangeLogResultInfo[] newArray(int size) {
                    return new DataUpdateChangeLogResultInfo[size];
                }
            };

    public String name;

    public String version;

    public long packageSize;

    public List<FeatureModule> featureModuleList;

    public DataUpdateChangeLogResultInfo() {
    }

    protected DataUpdateChangeLogResultInfo(Parcel in) {
        name = in.readString();
        version = in.readString();
        packageSize = in.readLong();
        // FeatureModule.CREATOR rebuilds each element; a list written as null is read back as
        // null, not as an empty list.
        featureModuleList = in.createTypedArrayList(FeatureModule.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(version);
        dest.writeLong(packageSize);
        dest.writeTypedList(featureModuleList);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
