/*
 * Gathers the app, device and locale fields shared by the survey fetch and submit bodies.
 * GetSurveyRequest and SubmitSurveyRequest call this constructor first and then add or overwrite
 * values. Gson serializes these superclass fields together with a subclass's own, so a subclass
 * must not declare another field with one of these serialized names, or Gson rejects the class.
 */
package app.survey.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.nps.question.NpsVersionHelper;
import com.hihonor.nps.util.AppInfoUtils;
import com.hihonor.nps.util.DeviceUtils2;
import com.hihonor.nps.util.EffectTypes;
import com.hihonor.nps.util.SpUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseSurveyRequest {
    @SerializedName("activatedTime")
    private String activatedTime;
    @SerializedName("brand")
    private String brand;
    @SerializedName("channel")
    private String channel;
    @SerializedName("cVer")
    private String cVer;
    @SerializedName("countryCode")
    private String countryCode;
    @SerializedName("firmware")
    private String firmware;
    @SerializedName("language")
    private String language;
    @SerializedName("model")
    private String model;
    @SerializedName("os")
    private String os;
    @SerializedName("systemid")
    private String systemId;
    @SerializedName("uid")
    private String uid;

    public BaseSurveyRequest(Context context) {
        cVer = String.valueOf(AppInfoUtils.getVersionCode(context));
        channel = "100001";
        // The stored activation time is parsed as yyyy/MM/dd and rewritten as yyyyMMddHHmmss; the
        // source has no time of day, so the time digits come out as 000000. With the empty
        // default, parse throws ParseException, which is logged, and activatedTime stays null.
        String activeTime = SpUtils.getString(context, "nps_file2", "active_time", "");
        try {
            Date date = new SimpleDateFormat("yyyy/MM/dd").parse(activeTime);
            activatedTime = new SimpleDateFormat("yyyyMMddHHmmss").format(date);
        } catch (ParseException e) {
            LogUtil.logError("NPS_OUC", "BaseSurveyRequest：ParseException");
        }
        countryCode = NpsVersionHelper.getClientId();
        language = NpsVersionHelper.getClientKey();
        brand = EffectTypes.instance.getBrand();
        model = SpUtils.getString(context, "nps_file2", "DEVICE_PRODUCTTYPE", "");
        os = "Android " + android.os.Build.VERSION.RELEASE;
        systemId = android.os.Build.DISPLAY;
        firmware = DeviceUtils2.getFirmware();
    }

    public void setActivatedTime(String activatedTime) {
        this.activatedTime = activatedTime;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
