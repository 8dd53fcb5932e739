// Stand-in for the phone vendor's plugin manager class of the same name (framework extension).
package com.hihonor.android.app.pluginmanager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An installed plugin of an app, as the plugin manager (PLMS) reports it.
 */
public class UpdatablePlugin implements Parcelable {
    public static final Creator<UpdatablePlugin> CREATOR = new Creator<UpdatablePlugin>() {
        @Override
        public UpdatablePlugin createFromParcel(Parcel in) {
            return new UpdatablePlugin(in);
        }

        @Override
        public UpdatablePlugin[] newArray(int size) {
            return new UpdatablePlugin[size];
        }
    };

    public String name;

    public long versionCode;

    public String installPath;

    public UpdatablePlugin() {
    }

    protected UpdatablePlugin(Parcel in) {
        name = in.readString();
        versionCode = in.readLong();
        installPath = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeLong(versionCode);
        dest.writeString(installPath);
    }
}
