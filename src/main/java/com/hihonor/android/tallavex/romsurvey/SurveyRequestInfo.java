/*
 * Gathers the device facts for a survey request plus the answer list given at construction.
 * Nothing is cached: every getter queries the system or config again on each call. The answers
 * list is kept by reference as passed and may be null.
 */
package com.hihonor.android.tallavex.romsurvey;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.hihonor.android.tallavex.romsurvey.protocol.RomSurveyUpdateProcessor;
import com.hihonor.basemodule.utils.ConfigUtils;
import com.hihonor.secure.android.common.encrypt.hash.SHA;

import java.util.List;
import java.util.Locale;

/**
 * The device facts a survey request carries, and the answers of a survey being submitted (null
 * when fetching one). SurveyRequestHelper sends getSerialNumber as countryCode, getVersionName as
 * imeiEnc, getDeviceId as brand and getSystemId as magicVersion: each returns what its key names.
 */
public class SurveyRequestInfo {
    private final Context context;

    private final List<RomSurveyUpdateProcessor.Answer> answers;

    public SurveyRequestInfo(Context context, List<RomSurveyUpdateProcessor.Answer> answers) {
        this.context = context;
        this.answers = answers;
    }

    /**
     * The country code of the device (countryCode).
     */
    public String getSerialNumber() {
        return ConfigUtils.getVendorCountryCode(context);
    }

    /**
     * The device's IMEI, hashed (imeiEnc); "" when it can't be read.
     */
    public String getVersionName() {
        TelephonyManager manager = context.getSystemService(TelephonyManager.class);
        String imei;
        try {
            // getImei can throw without phone-state permission or on a device without telephony.
            // Either case, like a missing TelephonyManager, ends in "".
            imei = manager == null ? null : manager.getImei();
        } catch (SecurityException | UnsupportedOperationException e) {
            imei = null;
        }
        // Only the SHA-256 hash of the IMEI is returned. A null or empty IMEI returns "" without
        // hashing.
        return TextUtils.isEmpty(imei) ? "" : SHA.sha256Encrypt(imei);
    }

    /**
     * The brand of the device (brand).
     */
    public String getDeviceId() {
        return Build.BRAND;
    }

    public String getLocale() {
        // A BCP 47 tag of the default locale, for example "en-US".
        return Locale.getDefault().toLanguageTag();
    }

    /**
     * The MagicOS version of the device (magicVersion).
     */
    public String getSystemId() {
        return ConfigUtils.getMagicVersion();
    }

    public List<RomSurveyUpdateProcessor.Answer> getAnswers() {
        return answers;
    }
}
