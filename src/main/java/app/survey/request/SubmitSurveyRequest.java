/*
 * Extends the shared survey body with the fields sent when submitting answers. The base
 * constructor fills the device and locale data first. This constructor then adds site, serial
 * number, channel, npsId, version and IMSI, and replaces the inherited language. Callers fill
 * answers, id, br, times and signCountryCode through setters before Gson serializes the object.
 */
package app.survey.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.hihonor.nps.question.NpsVersionHelper;
import com.hihonor.nps.util.DeviceUtils2;
import com.hihonor.nps.util.EffectTypes;
import com.hihonor.nps.util.LanguageUtils;
import com.hihonor.nps.util.SpUtils;

public class SubmitSurveyRequest extends BaseSurveyRequest {

    /**
     * br is serialized under the upper-case key BR, so the annotation, not the field name, fixes
     * the JSON key.
     */
    @SerializedName("BR")
    private String br;
    @SerializedName("answers")
    private String answers;
    @SerializedName("channelCode")
    private String channelCode;
    @SerializedName("id")
    private String id;
    @SerializedName("imsi")
    private String imsi;
    @SerializedName("signCountryCode")
    private String signCountryCode;
    @SerializedName("times")
    private String times;
    @SerializedName("magicVersion")
    private String magicVersion;
    @SerializedName("npsId")
    private String npsId;
    @SerializedName("sn")
    private String sn;
    @SerializedName("siteCode")
    private String siteCode;
    @SerializedName("hiViewUuid")
    private String hiViewUuid;
    @SerializedName("hiViewUuid2")
    private String hiViewUuid2;

    /**
     * Unlike GetSurveyRequest, this keeps the activatedTime and model computed by the base
     * constructor, so activatedTime is either in yyyyMMddHHmmss form or null.
     */
    public SubmitSurveyRequest(Context context) {
        super(context);
        siteCode = NpsVersionHelper.getClientIdCompat();
        sn = DeviceUtils2.getSerialNumber();
        channelCode = "OUC";
        npsId = "80";
        magicVersion = EffectTypes.instance.getMagicVersion();
        imsi = DeviceUtils2.getImsi(context);
        // This overwrites the client key the base stored in language with
        // DeviceUtils2.getLanguageCode(). GetSurveyRequest makes the same replacement, so both
        // request kinds send the same language value.
        setLanguage(DeviceUtils2.getLanguageCode());
        // The stored UUIDs are read only when LanguageUtils.isChinaRegion() returns false; in that
        // region both fields stay null.
        if (!LanguageUtils.isChinaRegion()) {
            hiViewUuid = SpUtils.getString(context, "nps_file2", "nps_uuid", "");
            hiViewUuid2 = SpUtils.getString(context, "nps_file2", "nps_uuid2", "");
        }
    }

    public String getAnswers() {
        return answers;
    }

    public String getBr() {
        return br;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public String getId() {
        return id;
    }

    public String getImsi() {
        return imsi;
    }

    public String getSignCountryCode() {
        return signCountryCode;
    }

    public String getMagicVersion() {
        return magicVersion;
    }

    public String getNpsId() {
        return npsId;
    }

    public String getSn() {
        return sn;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public String getTimes() {
        return times;
    }

    public void setAnswers(String answers) {
        this.answers = answers;
    }

    public void setBr(String br) {
        this.br = br;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setSignCountryCode(String signCountryCode) {
        this.signCountryCode = signCountryCode;
    }

    public void setMagicVersion(String magicVersion) {
        this.magicVersion = magicVersion;
    }

    public void setNpsId(String npsId) {
        this.npsId = npsId;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    /**
     * times is printed without quotes, unlike the other values, and signCountryCode appears under
     * the label localDeviceRightCode; answers is printed in full.
     */
    @Override
    public String toString() {
        return "SubmitSurveyRequest{" +
                "siteCode='" + siteCode + '\'' +
                ", channelCode='" + channelCode + '\'' +
                ", sn='" + sn + '\'' +
                ", npsId='" + npsId + '\'' +
                ", times=" + times +
                ", id='" + id + '\'' +
                ", answers='" + answers + '\'' +
                ", imsi='" + imsi + '\'' +
                ", localDeviceRightCode='" + signCountryCode + '\'' +
                ", BR='" + br + '\'' +
                '}';
    }
}
