package com.hihonor.basemodule.changelog;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.List;

/**
 * FeatureModule
 */
@Keep
public class FeatureModule implements Parcelable {

    /**
     * CREATOR
     */
    public static final Creator<FeatureModule> CREATOR = new Creator<FeatureModule>() {
        /**
         * 创建一个FeatureModule
         *
         * @param source source
         * @return FeatureModule
         */
        @Override
        public FeatureModule createFromParcel(Parcel source) {
            return new FeatureModule(source);
        }

        /**
         * FeatureModule
         *
         * @param size size
         * @return FeatureModule
         */
        @Override
        public FeatureModule[] newArray(int size) {
            return new FeatureModule[size];
        }
    };

    /**
     * module and featureModuleType start null, while the other string fields start empty.
     */
    private String module = null;

    private String id = "";

    private String res = "";

    private String darkRes = "";

    private String mirror = "";

    private String backGround = "";

    private String featureModuleType = null;

    /**
     * Null until set; writeTypedList writes null as a marker and createTypedArrayList reads it
     * back as null.
     */
    private List<Feature> featureList = null;

    /**
     * features is not written to the Parcel, so it comes back null after unparcelling.
     */
    private List<String> features = null;

    private String img = "";

    private String imgRes = "";

    private String type = "";

    /**
     * 默认构造函数
     */
    public FeatureModule() {
    }

    /**
     * 获取id
     *
     * @return id
     */
    public String getId() {
        return id;
    }

    /**
     * 设置id
     *
     * @param id id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 获取res
     *
     * @return res
     */
    public String getRes() {
        return res;
    }

    /**
     * 设置res
     *
     * @param res res
     */
    public void setRes(String res) {
        this.res = res;
    }

    /**
     * 获取darkRes
     *
     * @return darkRes
     */
    public String getDarkRes() {
        return darkRes;
    }

    /**
     * 设置darkRes
     *
     * @param darkRes darkRes
     */
    public void setDarkRes(String darkRes) {
        this.darkRes = darkRes;
    }

    /**
     * 获取mirror
     *
     * @return mirror
     */
    public String getMirror() {
        return mirror;
    }

    /**
     * 设置mirror
     *
     * @param mirror mirror
     */
    public void setMirror(String mirror) {
        this.mirror = mirror;
    }

    /**
     * 获取backGround
     *
     * @return backGround
     */
    public String getBackGround() {
        return backGround;
    }

    /**
     * 设置backGround
     *
     * @param backGround backGround
     */
    public void setBackGround(String backGround) {
        this.backGround = backGround;
    }

    /**
     * 获取featureModuleType
     *
     * @return featureModuleType
     */
    public String getFeatureModuleType() {
        return featureModuleType;
    }

    /**
     * 设置featureModuleType
     *
     * @param featureModuleType featureModuleType
     */
    public void setFeatureModuleType(String featureModuleType) {
        this.featureModuleType = featureModuleType;
    }

    /**
     * 获取featureList
     *
     * @return featureList
     */
    public List<Feature> getFeatureList() {
        return featureList;
    }

    /**
     * 设置featureList
     *
     * @param featureList featureList
     */
    public void setFeatureList(List<Feature> featureList) {
        this.featureList = featureList;
    }

    /**
     * 获取img
     *
     * @return img
     */
    public String getImg() {
        return img;
    }

    /**
     * 设置img
     *
     * @param img img
     */
    public void setImg(String img) {
        this.img = img;
    }

    /**
     * 获取imgRes
     *
     * @return imgRes
     */
    public String getImgRes() {
        return imgRes;
    }

    /**
     * 设置imgRes
     *
     * @param imgRes imgRes
     */
    public void setImgRes(String imgRes) {
        this.imgRes = imgRes;
    }

    /**
     * 获取module
     *
     * @return module
     */
    public String getModule() {
        return module;
    }

    /**
     * 设置module
     *
     * @param module module
     */
    public void setModule(String module) {
        this.module = module;
    }

    /**
     * 获取type
     *
     * @return type
     */
    public String getType() {
        return type;
    }

    /**
     * 设置type
     *
     * @param type type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * 获取features
     *
     * @return features
     */
    public List<String> getFeatures() {
        return features;
    }

    /**
     * 设置features
     *
     * @param features features
     */
    public void setFeatures(List<String> features) {
        this.features = features;
    }

    /**
     * 重写接口Parcelable的方法
     *
     * @return int
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 重写接口Parcelable的方法
     *
     * @param dest dest
     * @param flags flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is module, id, res, darkRes, mirror, featureModuleType, backGround,
        // featureList, img, imgRes, type; the Parcel constructor must read in this exact order.
        dest.writeString(module);
        dest.writeString(id);
        dest.writeString(res);
        dest.writeString(darkRes);
        dest.writeString(mirror);
        dest.writeString(featureModuleType);
        dest.writeString(backGround);
        // Feature elements are written with their own writeToParcel and must be read back with
        // Feature.CREATOR.
        dest.writeTypedList(featureList);
        dest.writeString(img);
        dest.writeString(imgRes);
        dest.writeString(type);
    }

    /**
     * 为了parcel序列化自动创建
     *
     * @param source source
     */
    protected FeatureModule(Parcel source) {
        // Reads in the same order writeToParcel writes; a mismatch shifts every field after it.
        module = source.readString();
        id = source.readString();
        res = source.readString();
        darkRes = source.readString();
        mirror = source.readString();
        featureModuleType = source.readString();
        backGround = source.readString();
        // Must stay between backGround and img to match where the list was written.
        featureList = source.createTypedArrayList(Feature.CREATOR);
        img = source.readString();
        imgRes = source.readString();
        type = source.readString();
    }
}
