// Stand-in for the phone vendor's plugin manager class of the same name (framework extension).
package com.hihonor.android.app.pluginmanager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The change log of one plugin version, returned to the plugin manager (PLMS).
 */
public class PluginUpdateChangeLogResultInfo implements Parcelable {
    public static final Creator<PluginUpdateChangeLogResultInfo> CREATOR = new Creator<PluginUpdateChangeLogResultInfo>() {
        @Override
        public PluginUpdateChangeLogResultInfo createFromParcel(Parcel in) {
            return new PluginUpdateChangeLogResultInfo(in);
        }

        @Override
        public PluginUpdateChangeLogResultInfo[] newArray(int size) {
            return new PluginUpdateChangeLogResultInfo[size];
        }
    };

    public String pluginName;

    public long versionCode;

    public List<PluginUpdateFeature> featureModuleList;

    public PluginUpdateChangeLogResultInfo() {
    }

    protected PluginUpdateChangeLogResultInfo(Parcel in) {
        pluginName = in.readString();
        versionCode = in.readLong();
        featureModuleList = in.createTypedArrayList(PluginUpdateFeature.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pluginName);
        dest.writeLong(versionCode);
        dest.writeTypedList(featureModuleList);
    }
}
