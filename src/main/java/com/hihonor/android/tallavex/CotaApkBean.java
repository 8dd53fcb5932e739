/*
 * Holds the metadata of one downloadable app package and carries it between Android processes as a
 * Parcelable. Callers fill it through public setters, then writeToParcel flattens most fields into
 * a Parcel. On the receiving side, CREATOR rebuilds an instance by reading the same values back in
 * the same sequence, storing each one through the package-private static fill helpers. The
 * developer name, contact and address are set and read only through their accessors and never go
 * into the Parcel, so a copy rebuilt from a Parcel has them as null.
 */
package com.hihonor.android.tallavex;

import android.graphics.drawable.Icon;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Cota apk related information
 *
 */
public class CotaApkBean implements Parcelable {
    /**
     * CotaApk Creator
     *
     * @see android.os.Parcelable.Creator<CotaApkBean>
     */
    public static final Parcelable.Creator<CotaApkBean> CREATOR = new Parcelable.Creator<CotaApkBean>() {
        @Override
        public CotaApkBean createFromParcel(Parcel in) {
            // Each read must match writeToParcel value for value in position and type, since a
            // Parcel holds no field names. The sequence is appId, parentId, packageName, appName,
            // versionName, versionCode, icon, size, selectRule, releaseServer, appType, desc,
            // relatedAppId, selectResult. Adding a field to one side only, or swapping two
            // strings, would shift every later value into the wrong field.
            CotaApkBean lCotaApkBean = new CotaApkBean();
            CotaApkBean.fillAppId(lCotaApkBean, in.readString());
            CotaApkBean.fillParentId(lCotaApkBean, in.readString());
            CotaApkBean.fillPackageName(lCotaApkBean, in.readString());
            CotaApkBean.fillAppName(lCotaApkBean, in.readString());
            CotaApkBean.fillVersionName(lCotaApkBean, in.readString());
            CotaApkBean.fillVersionCode(lCotaApkBean, in.readString());
            // readTypedObject first reads the presence marker that writeTypedObject wrote, so a
            // bean sent with no icon comes back with a null icon rather than a failed read.
            CotaApkBean.fillIcon(lCotaApkBean, in.readTypedObject(Icon.CREATOR));
            // The ints that follow are read only after the icon, mirroring the write side where
            // the typed icon sits between the version code and the size.
            CotaApkBean.fillSize(lCotaApkBean, in.readInt());
            CotaApkBean.fillSelectRule(lCotaApkBean, in.readInt());
            CotaApkBean.fillReleaseServer(lCotaApkBean, in.readInt());
            CotaApkBean.fillAppType(lCotaApkBean, in.readInt());
            CotaApkBean.fillDesc(lCotaApkBean, in.readString());
            CotaApkBean.fillRelatedAppId(lCotaApkBean, in.readString());
            CotaApkBean.fillSelectResult(lCotaApkBean, in.readInt());
            return lCotaApkBean;
        }

        @Override
        public CotaApkBean[] newArray(int size) {
            // Framework hook for building arrays of this type; the slots start as null and are not
            // filled here.
            return new CotaApkBean[size];
        }
    };

    /**
     * desc：appname
     */
    private String mAppName;

    /**
     * desc：packageName
     */
    private String mPackageName;

    /**
     * desc：versionName
     */
    private String mVersionName;

    /**
     * desc：versionCode
     */
    private String mVersionCode;

    /**
     * desc：size
     */
    private int mSize;

    /**
     * desc：appId
     */
    private String mAppId;

    /**
     * desc：select rule
     */
    private int mSelectRule;

    /**
     * desc：release server
     */
    private int mReleaseServer;

    /**
     * desc：app type
     */
    private int mAppType;

    /**
     * desc: parent id
     */
    private String mParentId;

    /**
     * desc: icon
     */
    private Icon mIcon;

    /**
     * desc: description
     */
    private String mDesc;

    /**
     * desc: appID of the related apk
     */
    private String mRelatedAppId;

    /**
     * desc: result of selection
     */
    private int mSelectResult;

    /**
     * Unlike the fields above, this one and the two below are not written by writeToParcel or read
     * by CREATOR, so they survive only within the same process.
     */
    private String developerName;

    private String contact;

    private String address;


    /**
     * getAppName
     *
     */
    public String getAppName() {
        return mAppName;
    }

    /**
     * getPackageName
     *
     */
    public String getPackageName() {
        return mPackageName;
    }

    /**
     * getVersionName
     *
     */
    public String getVersionName() {
        return mVersionName;
    }

    /**
     * getVersionCode
     *
     */
    public String getVersionCode() {
        return mVersionCode;
    }

    /**
     * getSize
     *
     */
    public int getSize() {
        return mSize;
    }

    /**
     * getAppId
     *
     */
    public String getAppId() {
        return mAppId;
    }

    /**
     * getSelectRule
     *
     */
    public int getSelectRule() {
        return mSelectRule;
    }

    /**
     * getReleaseServer
     *
     */
    public int getReleaseServer() {
        return mReleaseServer;
    }

    /**
     * getAppType
     *
     */
    public int getAppType() {
        return mAppType;
    }

    /**
     * getParentId
     *
     */
    public String getParentId() {
        return mParentId;
    }

    /**
     * getIcon
     *
     */
    public Icon getIcon() {
        return mIcon;
    }

    /**
     * set AppName <p>
     *
     */
    public void setAppName(String appName) {
        mAppName = appName;
    }

    /**
     * setPackageName
     *
     */
    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    /**
     * setVersionName
     *
     */
    public void setVersionName(String versionName) {
        mVersionName = versionName;
    }

    /**
     * setVersionCode
     *
     */
    public void setVersionCode(String versionCode) {
        mVersionCode = versionCode;
    }

    /**
     * setSize
     *
     */
    public void setSize(int size) {
        mSize = size;
    }

    /**
     * setAppId
     *
     */
    public void setAppId(String appId) {
        mAppId = appId;
    }

    /**
     * setSelectRule
     *
     */
    public void setSelectRule(int selectRule) {
        mSelectRule = selectRule;
    }

    /**
     * setReleaseServer
     *
     */
    public void setReleaseServer(int releaseServer) {
        mReleaseServer = releaseServer;
    }

    /**
     * setAppType
     *
     */
    public void setAppType(int AppType) {
        mAppType = AppType;
    }

    /**
     * setParentId
     *
     */
    public void setParentId(String parentId) {
        mParentId = parentId;
    }

    /**
     * setIcon
     *
     */
    public void setIcon(Icon icon) {
        mIcon = icon;
    }

    /**
     * getDesc
     *
     */
    public String getDesc() {
        return mDesc;
    }

    /**
     * setDesc
     *
     */
    public void setDesc(String desc) {
        mDesc = desc;
    }

    /**
     * getRelatedAppId
     *
     */
    public String getRelatedAppId() {
        return mRelatedAppId;
    }

    /**
     * setRelatedAppId
     *
     */
    public void setRelatedAppId(String relatedAppId) {
        mRelatedAppId = relatedAppId;
    }

    /**
     * getSelectResult
     *
     */
    public int getSelectResult() {
        return mSelectResult;
    }

    /**
     * setSelectResult
     *
     */
    public void setSelectResult(int selectResult) {
        mSelectResult = selectResult;
    }

    public String getDeveloperName() {
        return developerName;
    }

    /**
     * The stored value is not copied or checked, so null and empty strings pass through as given.
     */
    public void setDeveloperName(String developer) {
        developerName = developer;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * toString
     *
     */
    @Override
    public String toString() {
        // Only some fields appear in this text; parentId, appType, icon and the three unparcelled
        // fields are left out. The release server and select result are ints but are printed
        // inside quotes.
        return "CotaApkBean{" + "mAppId='" + mAppId + '\'' + ", mPackageName='" + mPackageName + '\''
                + ", mAppName='" + mAppName + '\'' + ", mVersion='" + mVersionName + '\'' + ", mVersionCode='"
                + mVersionCode + '\'' + ", mSize=" + mSize + ", mSelectRule=" + mSelectRule + ", mReleaseServer='"
                + mReleaseServer + '\'' + ", mDesc='" + mDesc + '\'' + ", mRelatedAppId='" + mRelatedAppId + '\''
                + ", mSelectResult='" + mSelectResult + '\'' + "}";
    }

    @Override
    public int describeContents() {
        // Zero reports no special contents such as file descriptors for the framework to handle.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // With a null destination the method writes nothing and returns quietly instead of
        // throwing.
        if (dest == null) {
            return;
        }
        // The write sequence here defines the wire layout that createFromParcel reads back, so any
        // reordering must be made on both sides together.
        dest.writeString(mAppId);
        dest.writeString(mParentId);
        dest.writeString(mPackageName);
        dest.writeString(mAppName);
        dest.writeString(mVersionName);
        dest.writeString(mVersionCode);
        // writeTypedObject writes a marker before the icon, so a null icon is allowed. The flags
        // are forwarded so the icon can honour a return-value write if the caller asks for one.
        dest.writeTypedObject(mIcon, flags);
        dest.writeInt(mSize);
        dest.writeInt(mSelectRule);
        dest.writeInt(mReleaseServer);
        dest.writeInt(mAppType);
        dest.writeString(mDesc);
        dest.writeString(mRelatedAppId);
        dest.writeInt(mSelectResult);
    }

    /**
     * These static fill helpers are package-private setters that CREATOR uses to store each value
     * as it is read. Each assigns straight to the field without checks, so any value the Parcel
     * held, null included, ends up in the bean unchanged.
     */
    static void fillAppId(CotaApkBean bean, String appId) {
        bean.mAppId = appId;
    }

    static void fillAppName(CotaApkBean bean, String appName) {
        bean.mAppName = appName;
    }

    static void fillAppType(CotaApkBean bean, int appType) {
        bean.mAppType = appType;
    }

    static void fillDesc(CotaApkBean bean, String desc) {
        bean.mDesc = desc;
    }

    static void fillIcon(CotaApkBean bean, Icon icon) {
        bean.mIcon = icon;
    }

    static void fillPackageName(CotaApkBean bean, String packageName) {
        bean.mPackageName = packageName;
    }

    static void fillParentId(CotaApkBean bean, String parentId) {
        bean.mParentId = parentId;
    }

    static void fillRelatedAppId(CotaApkBean bean, String relatedAppId) {
        bean.mRelatedAppId = relatedAppId;
    }

    static void fillReleaseServer(CotaApkBean bean, int releaseServer) {
        bean.mReleaseServer = releaseServer;
    }

    static void fillSelectResult(CotaApkBean bean, int selectResult) {
        bean.mSelectResult = selectResult;
    }

    static void fillSelectRule(CotaApkBean bean, int selectRule) {
        bean.mSelectRule = selectRule;
    }

    static void fillSize(CotaApkBean bean, int size) {
        bean.mSize = size;
    }

    static void fillVersionCode(CotaApkBean bean, String versionCode) {
        bean.mVersionCode = versionCode;
    }

    static void fillVersionName(CotaApkBean bean, String versionName) {
        bean.mVersionName = versionName;
    }

}
