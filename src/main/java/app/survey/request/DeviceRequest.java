/*
 * Builds a Gson-mapped device description whose JSON keys come from the @SerializedName
 * annotations. The constructor fills version, channel, country, firmware, language, OS and appId
 * from helpers and fixed values. Brand, model, sn and times stay null until their setters are
 * called, and any field can be replaced through its setter before serialization.
 */
package app.survey.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.hihonor.nps.question.NpsVersionHelper;
import com.hihonor.nps.util.AppInfoUtils;
import com.hihonor.nps.util.DeviceUtils2;
import com.hihonor.nps.util.LanguageUtils;

public class DeviceRequest {

    @SerializedName("appID")
    private String appId;
    @SerializedName("brand")
    private String brand;
    @SerializedName("channel")
    private String channel;
    @SerializedName("countryCode")
    private String countryCode;
    @SerializedName("model")
    private String model;
    @SerializedName("sn")
    private String sn;
    @SerializedName("os")
    private String os;

    /**
     * Only the constructor writes cVer; there is no accessor, but Gson reads the private field
     * directly.
     */
    @SerializedName("cVer")
    private String cVer;
    @SerializedName("firmware")
    private String firmware;
    @SerializedName("language")
    private String language;
    @SerializedName("times")
    private String times;

    /**
     * Country and language are read here in the constructor body rather than in field initializers
     * as AnswerSubmitRequest does, but they take whatever the same helpers return at construction.
     * The channel and appId literals match those in AnswerSubmitRequest.
     */
    public DeviceRequest(Context context) {
        cVer = String.valueOf(AppInfoUtils.getVersionCode(context));
        channel = "OUC";
        countryCode = NpsVersionHelper.getClientId();
        firmware = DeviceUtils2.getFirmware();
        language = LanguageUtils.getLanguage();
        os = "Android " + android.os.Build.VERSION.RELEASE;
        appId = "26";
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getFirmware() {
        return firmware;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }
}
