package com.hihonor.android.tallavex.romsurvey;

import android.content.Context;
import android.content.pm.PackageManager;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.romsurvey.protocol.RomSurveyUpdateProcessor;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.udid.UdidUtils;

import java.util.List;
import java.util.Locale;

/**
 * The device facts a survey request carries, and the answers of a survey being submitted (null
 * when fetching one).
 */
public class SurveyRequestInfo {
    private final Context context;

    private final List<RomSurveyUpdateProcessor.Answer> answers;

    public SurveyRequestInfo(Context context, List<RomSurveyUpdateProcessor.Answer> answers) {
        this.context = context;
        this.answers = answers;
    }

    public String getSerialNumber() {
        return CommonUtils.getSerialNumber();
    }

    public String getVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getDeviceId() {
        return UdidUtils.getUdid();
    }

    public String getLocale() {
        return Locale.getDefault().toLanguageTag();
    }

    public String getSystemId() {
        return TallaVexApplication.getSettings().getFirmwareVersion();
    }

    public List<RomSurveyUpdateProcessor.Answer> getAnswers() {
        return answers;
    }
}
