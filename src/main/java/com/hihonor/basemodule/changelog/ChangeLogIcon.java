package com.hihonor.basemodule.changelog;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * changelog 版本提示变更id和url
 */
public class ChangeLogIcon implements Parcelable {
    private String id;

    // 亮色模式下的icon链接
    private String res;

    // 暗黑模式下的icon链接
    private String darkRes;

    private String mirror;

    private String img;

    private String type;

    // 默认构造函数
    public ChangeLogIcon() {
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
     * 从Parcel读取字段
     *
     * @param source source
     */
    public void readFromParcel(Parcel source) {
        // Reads fields in the same order writeToParcel writes them; any change to one order must
        // be matched in the other.
        id = source.readString();
        res = source.readString();
        darkRes = source.readString();
        mirror = source.readString();
        img = source.readString();
        type = source.readString();
    }

    /**
     * 重写接口Parcelable的方法
     *
     * @return int
     */
    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents.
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
        // Write order is id, res, darkRes, mirror, img, type; the Parcel constructor and
        // readFromParcel read in exactly this order.
        dest.writeString(id);
        dest.writeString(res);
        dest.writeString(darkRes);
        dest.writeString(mirror);
        dest.writeString(img);
        dest.writeString(type);
    }

    /**
     * 为了parcel序列化自动创建
     *
     * @param source source
     */
    protected ChangeLogIcon(Parcel source) {
        // Same read order as readFromParcel; both must match writeToParcel.
        id = source.readString();
        res = source.readString();
        darkRes = source.readString();
        mirror = source.readString();
        img = source.readString();
        type = source.readString();
    }

    /**
     * Parcelable的CREATOR
     */
    public static final Creator<ChangeLogIcon> CREATOR = new Creator<ChangeLogIcon>() {
        /**
         * 创建一个ChangeLogIcon
         *
         * @param source source
         * @return ChangeLogIcon
         */
        @Override
        public ChangeLogIcon createFromParcel(Parcel source) {
            // Restores an instance across a Parcel through the protected constructor.
            return new ChangeLogIcon(source);
        }

        /**
         * 创建一个ChangeLogIcon[]
         *
         * @param size size
         * @return ChangeLogIcon[]
         */
        @Override
        public ChangeLogIcon[] newArray(int size) {
            return new ChangeLogIcon[size];
        }
    };
}
