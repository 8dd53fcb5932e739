/*
 * Describes one client search request and moves it across binder. searchCategory selects whether
 * type is read with subType for a para module or with branch for a resource, as SearchCategory
 * values. The Parcel constructor and writeToParcel each walk all nineteen fields; adding a field
 * means inserting it at the same position in both, or every field after it is read from the wrong
 * slot.
 */
package com.hihonor.dataupdate.param;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One search request of a client: a resource (type and branch) or a para module (type and
 * subType), with the client's current state. Fields travel over binder in declaration order.
 */
public class DataUpdateSearchParam implements Parcelable {
    public static final Creator<DataUpdateSearchParam> CREATOR = new Creator<DataUpdateSearchParam>() {
        @Override
        public DataUpdateSearchParam createFromParcel(Parcel in) {
            return new DataUpdateSearchParam(in);
        }

        @Override
        public DataUpdateSearchParam[] newArray(int size) {
            return new DataUpdateSearchParam[size];
        }
    };

    /** value of a {@link SearchCategory} */
    public int searchCategory;

    public String type;

    public String subType;

    public String branch;

    public String version;

    public String currentVersion;

    public String compatibleVersion;

    public String targetVersion;

    public String installLocation;

    public String needRestart;

    public String cfgDir;

    public String presetDir;

    public String basePackageName;

    public String apkPackageName;

    public int apkVersionCode;

    public int installTimeOut;

    public String updateAction;

    public boolean isVendor;

    public boolean isDelete;

    public DataUpdateSearchParam() {
    }

    protected DataUpdateSearchParam(Parcel in) {
        // Kept as the raw int; an unknown value still unparcels and only fails later in
        // SearchCategory.getByValue.
        searchCategory = in.readInt();
        type = in.readString();
        subType = in.readString();
        branch = in.readString();
        version = in.readString();
        currentVersion = in.readString();
        compatibleVersion = in.readString();
        targetVersion = in.readString();
        installLocation = in.readString();
        needRestart = in.readString();
        cfgDir = in.readString();
        presetDir = in.readString();
        basePackageName = in.readString();
        apkPackageName = in.readString();
        // The two int fields sit between strings, so a reader that skipped them would read a
        // string from an int slot.
        apkVersionCode = in.readInt();
        installTimeOut = in.readInt();
        updateAction = in.readString();
        // Both booleans are sent as 1 or 0 and read back as "non-zero is true".
        isVendor = in.readInt() != 0;
        isDelete = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(searchCategory);
        dest.writeString(type);
        dest.writeString(subType);
        dest.writeString(branch);
        dest.writeString(version);
        dest.writeString(currentVersion);
        dest.writeString(compatibleVersion);
        dest.writeString(targetVersion);
        dest.writeString(installLocation);
        dest.writeString(needRestart);
        dest.writeString(cfgDir);
        dest.writeString(presetDir);
        dest.writeString(basePackageName);
        dest.writeString(apkPackageName);
        dest.writeInt(apkVersionCode);
        dest.writeInt(installTimeOut);
        dest.writeString(updateAction);
        dest.writeInt(isVendor ? 1 : 0);
        dest.writeInt(isDelete ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
