/*
 * Extends the shared survey body with the fields used to ask for a survey: site, channel, serial
 * number, IMSI, version and locale details. The constructor runs BaseSurveyRequest first and then
 * overwrites several inherited values through setters, so the subclass values are the ones
 * serialized. Callers set qty, times and timeLocal afterwards, and signCountryCode is filled only
 * through its setter.
 */
package app.survey.request;

import android.content.Context;
import android.os.Build;

import com.google.gson.annotations.SerializedName;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.nps.question.NpsVersionHelper;
import com.hihonor.nps.util.DeviceUtils2;
import com.hihonor.nps.util.EffectTypes;
import com.hihonor.nps.util.LanguageUtils;
import com.hihonor.nps.util.SpUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GetSurveyRequest extends BaseSurveyRequest {

    @SerializedName("androidVersion")
    private String androidVersion;
    @SerializedName("channelCode")
    private String channelCode;
    @SerializedName("clientRomVersion")
    private String clientRomVersion;
    @SerializedName("imsi")
    private String imsi;
    @SerializedName("keyword")
    private String keyword;
    @SerializedName("langCode")
    private String langCode;
    @SerializedName("signCountryCode")
    private String signCountryCode;
    @SerializedName("magicVersion")
    private String magicVersion;
    @SerializedName("npsId")
    private String npsId;
    /**
     * The constructor never sets qty, timeLocal or times; they hold values only once a caller sets
     * them.
     */
    @SerializedName("qty")
    private String qty;
    @SerializedName("sn")
    private String sn;
    @SerializedName("siteCode")
    private String siteCode;
    @SerializedName("timeLocal")
    private String timeLocal;
    @SerializedName("times")
    private String times;
    @SerializedName("hiViewUuid")
    private String hiViewUuid;
    @SerializedName("hiViewUuid2")
    private String hiViewUuid2;

    public GetSurveyRequest(Context context) {
        super(context);
        siteCode = NpsVersionHelper.getClientIdCompat();
        channelCode = "OUC";
        sn = DeviceUtils2.getSerialNumber();
        npsId = "80";
        magicVersion = EffectTypes.instance.getMagicVersion();
        keyword = "PHONE";
        imsi = DeviceUtils2.getImsi(context);
        // The two stored UUIDs are read only when LanguageUtils.isChinaRegion() returns false;
        // otherwise both fields stay null.
        if (!LanguageUtils.isChinaRegion()) {
            hiViewUuid = SpUtils.getString(context, "nps_file2", "nps_uuid", "");
            hiViewUuid2 = SpUtils.getString(context, "nps_file2", "nps_uuid2", "");
        }

        // langCode joins the language and the client id with a hyphen, so "en" and "GB" give
        // "en-GB". The inherited language is then replaced by DeviceUtils2.getLanguageCode(),
        // discarding the client key the base constructor stored.
        setLangCode(LanguageUtils.getLanguage() + "-" + NpsVersionHelper.getClientId());
        setLanguage(DeviceUtils2.getLanguageCode());

        // This reads the same preference file and key the base constructor used for model, so it
        // stores that value again.
        setModel(SpUtils.getString(context, "nps_file2", "DEVICE_PRODUCTTYPE", ""));
        // activatedTime is recomputed with the pattern yyyy/MM/dd HHmmss, which keeps the slashes
        // and a space, and replaces the yyyyMMddHHmmss value from the base. On ParseException,
        // including the empty default, it is set to an empty string rather than left null.
        String activeTime = SpUtils.getString(context, "nps_file2", "active_time", "");
        try {
            Date date = new SimpleDateFormat("yyyy/MM/dd").parse(activeTime);
            String activatedTime = new SimpleDateFormat("yyyy/MM/dd HHmmss").format(date);
            setActivatedTime(activatedTime);
        } catch (ParseException e) {
            LogUtil.logError("NPS_OUC", "GetSurveyRequest");
            setActivatedTime("");
        }
        // androidVersion carries the same "Android " plus release string that the base stores in
        // os. clientRomVersion repeats the base's firmware value.
        androidVersion = "Android " + Build.VERSION.RELEASE;
        clientRomVersion = DeviceUtils2.getFirmware();
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    public void setTimeLocal(String timeLocal) {
        this.timeLocal = timeLocal;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public String getClientRomVersion() {
        return clientRomVersion;
    }

    public String getImsi() {
        return imsi;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getLangCode() {
        return langCode;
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

    public String getQty() {
        return qty;
    }

    public String getSn() {
        return sn;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public String getTimeLocal() {
        return timeLocal;
    }

    public String getTimes() {
        return times;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public void setClientRomVersion(String clientRomVersion) {
        this.clientRomVersion = clientRomVersion;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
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

    /**
     * The log form lists only some of the fields, includes sn and imsi, and prints signCountryCode
     * under the label localDeviceRightCode instead of its JSON key.
     */
    @Override
    public String toString() {
        return "GetSurveyRequest{siteCode='" + siteCode + '\'' +
                ", langCode='" + langCode + '\'' +
                ", channelCode='" + channelCode + '\'' +
                ", sn='" + sn + '\'' +
                ", npsId='" + npsId + '\'' +
                ", times='" + times + '\'' +
                ", imsi='" + imsi + '\'' +
                ", localDeviceRightCode='" + signCountryCode + '\'' +
                ", qty='" + qty + '\'' +
                ", androidVersion='" + androidVersion + '\'' +
                ", clientRomVersion='" + clientRomVersion + '\'' +
                '}';
    }
}
