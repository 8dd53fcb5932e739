// Stand-in for the phone vendor's plugin manager class of the same name (framework extension).
package com.hihonor.android.app.pluginmanager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A plugin update found for an app, returned to the plugin manager (PLMS).
 */
public class AppPluginInfo implements Parcelable {
    public static final Creator<AppPluginInfo> CREATOR = new Creator<AppPluginInfo>() {
        @Override
        public AppPluginInfo createFromParcel(Parcel in) {
            return new AppPluginInfo(in);
        }

        @Override
        public AppPluginInfo[] newArray(int size) {
            return new AppPluginInfo[size];
        }
    };

    public String pluginName;

    public long versionCode;

    public boolean isForceUpdate;

    public long packageSize;

    public AppPluginInfo() {
    }

    protected AppPluginInfo(Parcel in) {
        pluginName = in.readString();
        versionCode = in.readLong();
        isForceUpdate = in.readInt() != 0;
        packageSize = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pluginName);
        dest.writeLong(versionCode);
        dest.writeInt(isForceUpdate ? 1 : 0);
        dest.writeLong(packageSize);
    }
}
