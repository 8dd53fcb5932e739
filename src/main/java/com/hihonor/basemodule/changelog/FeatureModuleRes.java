/*
 * Parcelable holder for a module name, status, type and a list of Feature items;
 * ChangeLogPage.ModuleGroup keeps a list of these. writeToParcel and the Parcel constructor must
 * touch fields in the same order (module, type, status, list), which differs from the declaration
 * order; changing one side without the other makes reads land in the wrong fields. CREATOR
 * rebuilds instances through the protected constructor, and newArray supplies typed arrays.
 */
package com.hihonor.basemodule.changelog;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.List;

/**
 * FeatureModuleRes
 */
@Keep
public class FeatureModuleRes implements Parcelable {

    /**
     * CREATOR
     */
    public static final Creator<FeatureModuleRes> CREATOR = new Creator<FeatureModuleRes>() {
        /**
         * 创建一个FeatureModuleRes
         *
         * @param source source
         * @return FeatureModuleRes
         */
        @Override
        public FeatureModuleRes createFromParcel(Parcel source) {
            return new FeatureModuleRes(source);
        }

        /**
         * 创建一个FeatureModuleRes[]
         *
         * @param size size
         * @return FeatureModuleRes[]
         */
        @Override
        public FeatureModuleRes[] newArray(int size) {
            return new FeatureModuleRes[size];
        }
    };

    /**
     * Defaults to null, while status defaults to "".
     */
    private String module = null;

    private String status = "";

    private String featureModuleType = null;

    /**
     * Items must be Feature so they can be written with writeTypedList and read back with
     * Feature.CREATOR.
     */
    private List<Feature> featureList = null;

    /**
     * 默认构造函数
     */
    public FeatureModuleRes() {
    }

    /**
     * getModule
     *
     * @return module
     */
    public String getModule() {
        return module;
    }

    /**
     * setModule
     *
     * @param module module
     */
    public void setModule(String module) {
        this.module = module;
    }

    /**
     * status
     *
     * @return status
     */
    public String getStatus() {
        return status;
    }

    /**
     * setStatus
     *
     * @param status status
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * featureModuleType
     *
     * @return featureModuleType
     */
    public String getFeatureModuleType() {
        return featureModuleType;
    }

    /**
     * setFeatureModuleType
     *
     * @param featureModuleType featureModuleType
     */
    public void setFeatureModuleType(String featureModuleType) {
        this.featureModuleType = featureModuleType;
    }

    /**
     * getFeatureList
     *
     * @return featureList
     */
    public List<Feature> getFeatureList() {
        return featureList;
    }

    /**
     * setFeatureList
     *
     * @param featureList featureList
     */
    public void setFeatureList(List<Feature> featureList) {
        this.featureList = featureList;
    }

    /**
     * describeContents
     *
     * @return describeContents
     */
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    /**
     * writeToParcel
     *
     * @param dest  dest
     * @param flags flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(module);
        dest.writeString(featureModuleType);
        dest.writeString(status);
        // Each Feature writes itself through its own writeToParcel; a null list is written as a
        // marker and read back as null.
        dest.writeTypedList(featureList);
    }

    /**
     * 为了parcel序列化自动创建
     *
     * @param source source
     */
    protected FeatureModuleRes(Parcel source) {
        // Must mirror writeToParcel exactly: module, featureModuleType, status, then the Feature
        // list.
        module = source.readString();
        featureModuleType = source.readString();
        status = source.readString();
        // Rebuilds a new ArrayList from the parcel using Feature.CREATOR for each element.
        featureList = source.createTypedArrayList(Feature.CREATOR);
    }
}
