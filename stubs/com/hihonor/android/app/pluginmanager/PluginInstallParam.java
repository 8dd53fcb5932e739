// Stand-in for the phone vendor's plugin manager class of the same name (framework extension).
package com.hihonor.android.app.pluginmanager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A plugin install request from the plugin manager (PLMS).
 */
public class PluginInstallParam implements Parcelable {
    public static final Creator<PluginInstallParam> CREATOR = new Creator<PluginInstallParam>() {
        @Override
        public PluginInstallParam createFromParcel(Parcel in) {
            return new PluginInstallParam(in);
        }

        @Override
        public PluginInstallParam[] newArray(int size) {
            return new PluginInstallParam[size];
        }
    };

    public String packageName;

    public int triggerMode;

    public int installFlags;

    public List<UpdatablePlugin> installedPlugins;

    public PluginInstallParam() {
    }

    protected PluginInstallParam(Parcel in) {
        packageName = in.readString();
        triggerMode = in.readInt();
        installFlags = in.readInt();
        installedPlugins = in.createTypedArrayList(UpdatablePlugin.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeInt(triggerMode);
        dest.writeInt(installFlags);
        dest.writeTypedList(installedPlugins);
    }
}
