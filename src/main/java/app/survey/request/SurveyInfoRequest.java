/*
 * Builds the body for a survey info query. The constructor fixes channelCode and npsId, reads the
 * serial number, stores the saved product type as model, and leaves siteCode and langCode null
 * until their setters are called. It does not extend BaseSurveyRequest, so only these six fields
 * are serialized.
 */
package app.survey.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.hihonor.nps.util.DeviceUtils2;
import com.hihonor.nps.util.SpUtils;

public class SurveyInfoRequest {

    @SerializedName("siteCode")
    private String siteCode;
    @SerializedName("channelCode")
    private String channelCode;
    @SerializedName("langCode")
    private String langCode;
    @SerializedName("model")
    private String model;
    @SerializedName("npsId")
    private String npsId;
    @SerializedName("sn")
    private String sn;

    public SurveyInfoRequest(Context context) {
        channelCode = "OUC";
        npsId = "80";
        sn = DeviceUtils2.getSerialNumber();
        // This uses the same preference file and key as BaseSurveyRequest, so both report the same
        // model value.
        model = SpUtils.getString(context, "nps_file2", "DEVICE_PRODUCTTYPE", "");
    }

    public String getChannelCode() {
        return channelCode;
    }

    public String getLangCode() {
        return langCode;
    }

    public String getModel() {
        return model;
    }

    public String getSn() {
        return sn;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public String getNpsId() {
        return npsId;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    public void setNpsId(String npsId) {
        this.npsId = npsId;
    }
}
