// Stand-in for the phone vendor's plugin manager class of the same name (framework extension).
package com.hihonor.android.app.pluginmanager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One feature module of a plugin change log.
 */
public class PluginUpdateFeature implements Parcelable {
    public static final Creator<PluginUpdateFeature> CREATOR = new Creator<PluginUpdateFeature>() {
        @Override
        public PluginUpdateFeature createFromParcel(Parcel in) {
            return new PluginUpdateFeature(in);
        }

        @Override
        public PluginUpdateFeature[] newArray(int size) {
            return new PluginUpdateFeature[size];
        }
    };

    public String module;

    public String id;

    public List<String> features;

    public PluginUpdateFeature() {
    }

    protected PluginUpdateFeature(Parcel in) {
        module = in.readString();
        id = in.readString();
        features = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(module);
        dest.writeString(id);
        dest.writeStringList(features);
    }
}
