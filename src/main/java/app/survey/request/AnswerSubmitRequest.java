/*
 * Holds the body of an answer submission as a Gson-mapped object. Each field's @SerializedName
 * fixes its JSON key, so renaming a Java field leaves the wire format unchanged, but editing an
 * annotation changes it. The constructor and two field initializers fill the app and device
 * values. The caller fills answers, surveyId, brand, model, sn, firmware and times through setters
 * before the object is serialized.
 */
package app.survey.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.hihonor.nps.question.NpsVersionHelper;
import com.hihonor.nps.util.AppInfoUtils;
import com.hihonor.nps.util.LanguageUtils;

public class AnswerSubmitRequest {

    @SerializedName("answers")
    private String answers;
    @SerializedName("appID")
    private String appId;
    @SerializedName("brand")
    private String brand;
    @SerializedName("channel")
    private String channel;
    @SerializedName("countryCode")
    private String countryCode = NpsVersionHelper.getClientId();
    @SerializedName("model")
    private String model;
    @SerializedName("sn")
    private String sn;
    @SerializedName("surveyID")
    private String surveyId;
    @SerializedName("os")
    private String os;

    /**
     * cVer has no getter or setter, so the constructor is its only writer; Gson still reads the
     * private field through reflection.
     */
    @SerializedName("cVer")
    private String cVer;
    @SerializedName("language")
    private String language = LanguageUtils.getLanguage();
    @SerializedName("firmware")
    private String firmware;
    @SerializedName("times")
    private String times;

    /**
     * Channel and appId get fixed literals here, and os becomes "Android " followed by
     * Build.VERSION.RELEASE, so a device on release 13 yields "Android 13".
     */
    public AnswerSubmitRequest(Context context) {
        cVer = String.valueOf(AppInfoUtils.getVersionCode(context));
        channel = "OUC";
        os = "Android " + android.os.Build.VERSION.RELEASE;
        appId = "26";
    }

    public String getAnswers() {
        return answers;
    }

    public void setAnswers(String answers) {
        this.answers = answers;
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

    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }
}
