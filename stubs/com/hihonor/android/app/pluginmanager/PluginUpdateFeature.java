// Stand-in for the phone vendor's plugin manager class of the same name (framework extension).
package com.hihonor.android.app.pluginmanager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One feature module of a plugin change log, in the form of the app's change log modules
 * (module/status/featureModuleType/featureList), which fill it by JSON.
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

    public String status;

    public String featureModuleType;

    public List<Feature> featureList;

    public PluginUpdateFeature() {
    }

    protected PluginUpdateFeature(Parcel in) {
        module = in.readString();
        status = in.readString();
        featureModuleType = in.readString();
        featureList = in.createTypedArrayList(Feature.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(module);
        dest.writeString(status);
        dest.writeString(featureModuleType);
        dest.writeTypedList(featureList);
    }

    /**
     * One feature of a module: its title and text.
     */
    public static class Feature implements Parcelable {
        public static final Creator<Feature> CREATOR = new Creator<Feature>() {
            @Override
            public Feature createFromParcel(Parcel in) {
                return new Feature(in);
            }

            @Override
            public Feature[] newArray(int size) {
                return new Feature[size];
            }
        };

        public String title;

        public String content;

        public Feature() {
        }

        protected Feature(Parcel in) {
            title = in.readString();
            content = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(content);
        }
    }
}
