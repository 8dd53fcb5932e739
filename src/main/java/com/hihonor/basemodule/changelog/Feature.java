/*
 * A Parcelable holder of five strings describing one changelog feature, passed between components
 * as a parcel. writeToParcel and CREATOR must keep the same field order: title, content, img,
 * imgRes, type.
 */
package com.hihonor.basemodule.changelog;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One feature of a changelog module: title, text, icon name and, once matched against the icon
 * table, the icon resource and its type.
 */
public class Feature implements Parcelable {
    public static final Parcelable.Creator<Feature> CREATOR = new Parcelable.Creator<Feature>() {
        @Override
        public Feature createFromParcel(Parcel source) {
            // Fields are read back in exactly the order writeToParcel writes them. A new field
            // must go at the same position in both places, or every later field is read into the
            // wrong slot.
            Feature feature = new Feature();
            feature.title = source.readString();
            feature.content = source.readString();
            feature.img = source.readString();
            // imgRes and type stay null until something sets them, and a null string survives the
            // parcel round trip as null.
            feature.imgRes = source.readString();
            feature.type = source.readString();
            return feature;
        }

        @Override
        public Feature[] newArray(int size) {
            return new Feature[size];
        }
    };

    private String title;

    private String content;

    private String img;

    private String imgRes;

    private String type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImgRes() {
        return imgRes;
    }

    public void setImgRes(String imgRes) {
        this.imgRes = imgRes;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(img);
        dest.writeString(imgRes);
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }
}
