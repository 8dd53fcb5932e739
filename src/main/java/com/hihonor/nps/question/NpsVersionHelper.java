/*
 * Supplies the identifiers sent with NPS requests and the app's version name. The client id is the
 * country and the client key is the language, both taken from LanguageUtils.
 */
package com.hihonor.nps.question;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.nps.util.LanguageUtils;

public class NpsVersionHelper {

    public static String getClientId() {
        return LanguageUtils.getCountry();
    }

    public static String getClientKey() {
        return LanguageUtils.getLanguage();
    }

    public static String getClientIdCompat() {
        return getClientId();
    }

    /**
     * Returns the version name of the calling package. It returns an empty string when the context
     * or its package manager is null, or when the package lookup throws.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        if (context == null) {
            LogUtil.logInfo("NPS_OUC", "getVersionName: Context is null.");
            return versionName;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return versionName;
        }
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) {
                versionName = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logError("NPS_OUC", "getVersionName " + e.getMessage());
        }
        return versionName;
    }
}
