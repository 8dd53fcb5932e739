// Stand-in for the phone vendor's plugin manager class of the same name (framework extension).
package com.hihonor.android.app.pluginmanager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One app's plugin check query from the plugin manager (PLMS).
 */
public class PluginInfoQuery implements Parcelable {
    public static final Creator<PluginInfoQuery> CREATOR = new Creator<PluginInfoQuery>() {
        @Override
        public PluginInfoQuery createFromParcel(Parcel in) {
            return new PluginInfoQuery(in);
        }

        @Override
        public PluginInfoQuery[] newArray(int size) {
            return new PluginInfoQuery[size];
        }
    };

    public String packageName;

    public long baseVersionCode;

    public int basePluginSdkVersion;

    public int baseCompatibilityVersion;

    public List<UpdatablePlugin> installedPlugins;

    public PluginInfoQuery() {
    }

    protected PluginInfoQuery(Parcel in) {
        packageName = in.readString();
        baseVersionCode = in.readLong();
        basePluginSdkVersion = in.readInt();
        baseCompatibilityVersion = in.readInt();
        installedPlugins = in.createTypedArrayList(UpdatablePlugin.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeLong(baseVersionCode);
        dest.writeInt(basePluginSdkVersion);
        dest.writeInt(baseCompatibilityVersion);
        dest.writeTypedList(installedPlugins);
    }
}
