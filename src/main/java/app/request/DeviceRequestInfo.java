/*
 * Gson-mapped device block sent as tInfo inside AppListRequest, where each setter fills one field
 * that serializes under its annotated JSON name. There are no getters and no checks, so the object
 * only carries values from whoever builds the request to the JSON writer. Primitive fields (the
 * ints, the longs and kidsMode) always appear in the output, as 0 or false when never set. String
 * fields left null are dropped under Gson's default settings.
 */
package app.request;

import com.google.gson.annotations.SerializedName;

/**
 * The device part (tInfo) of a single-app check request.
 */
public class DeviceRequestInfo {
    @SerializedName("androidId")
    private String androidId;

    @SerializedName("udid")
    private String udid;

    @SerializedName("ageLimit")
    private int ageLimit;

    @SerializedName("apkVer")
    private int apkVer;

    /**
     * thirdApkVer is a long, unlike apkVer, so a version code above Integer.MAX_VALUE fits here
     * but would not fit in apkVer.
     */
    @SerializedName("thirdApkVer")
    private long thirdApkVer;

    @SerializedName("thirdPkgName")
    private String thirdPkgName;

    @SerializedName("supportGms")
    private int supportGms;

    @SerializedName("cpu")
    private String cpu;

    @SerializedName("dpi")
    private String dpi;

    @SerializedName("hman")
    private String hman;

    @SerializedName("htype")
    private String htype;

    @SerializedName("country")
    private String country;

    /**
     * kidsMode is written as a JSON true or false, while supportGms beside it is written as a
     * number.
     */
    @SerializedName("kidsMode")
    private boolean kidsMode;

    @SerializedName("language")
    private String language;

    @SerializedName("os")
    private int os;

    /**
     * osVer and androidApiVersion are strings while os is an int, so they go out as JSON strings
     * even when they hold only digits.
     */
    @SerializedName("osVer")
    private String osVer;

    @SerializedName("userType")
    private String userType;

    @SerializedName("deliveryCountry")
    private String deliveryCountry;

    @SerializedName("magicVersion")
    private String magicVersion;

    @SerializedName("androidApiVersion")
    private String androidApiVersion;

    @SerializedName("requestSource")
    private int requestSource;

    @SerializedName("terminalType")
    private int terminalType;

    /**
     * Written exactly as given, since no clock is read here: the builder must set it for each
     * request, or it goes out as 0.
     */
    @SerializedName("timestamp")
    private long timestamp;

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setAgeLimit(int ageLimit) {
        this.ageLimit = ageLimit;
    }

    public void setApkVer(int apkVer) {
        this.apkVer = apkVer;
    }

    public void setThirdApkVer(long thirdApkVer) {
        this.thirdApkVer = thirdApkVer;
    }

    public void setThirdPkgName(String thirdPkgName) {
        this.thirdPkgName = thirdPkgName;
    }

    public void setSupportGms(int supportGms) {
        this.supportGms = supportGms;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public void setDpi(String dpi) {
        this.dpi = dpi;
    }

    public void setHman(String hman) {
        this.hman = hman;
    }

    public void setHtype(String htype) {
        this.htype = htype;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setKidsMode(boolean kidsMode) {
        this.kidsMode = kidsMode;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setOs(int os) {
        this.os = os;
    }

    public void setOsVer(String osVer) {
        this.osVer = osVer;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setDeliveryCountry(String deliveryCountry) {
        this.deliveryCountry = deliveryCountry;
    }

    public void setMagicVersion(String magicVersion) {
        this.magicVersion = magicVersion;
    }

    public void setAndroidApiVersion(String androidApiVersion) {
        this.androidApiVersion = androidApiVersion;
    }

    public void setRequestSource(int requestSource) {
        this.requestSource = requestSource;
    }

    public void setTerminalType(int terminalType) {
        this.terminalType = terminalType;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
