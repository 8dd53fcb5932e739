/*
 * Collects locale and app version details into a string map, and reads this app's version name and
 * code from PackageManager, caching both in static fields so the package lookup runs once per
 * process. getVersionName and getVersionCode both go through loadVersionInfo, so whichever is
 * called first fills both values. isNetworkAvailable forwards to NetworkUtils and logs the result.
 */
package com.hihonor.nps.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.net.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import ouc.update.UpdateServiceHelper;

public final class AppInfoUtils {

    /**
     * A non-null versionName marks the cache as filled; versionCode is only meaningful once it is.
     */
    private static String versionName;
    private static int versionCode;

    private AppInfoUtils() {

    }

    /**
     * If any lookup throws, the partly filled map is dropped and a new empty map is returned, so
     * callers get all four keys or none.
     */
    public static Map<String, String> getAppInfoMap() {
        Map<String, String> appInfo = new HashMap<String, String>();
        try {
            appInfo.put("lang", LanguageUtils.getLanguage());
            appInfo.put("country", LanguageUtils.getCountry());
            appInfo.put("appVersionCode",
                    String.valueOf(AppInfoUtils.getVersionCode(UpdateServiceHelper.getApplication())));
            appInfo.put("appVersionName", DeviceUtils2.getAppVersionName(UpdateServiceHelper.getApplication()));
            return appInfo;
        } catch (Exception e) {

        }
        return new HashMap<String, String>();
    }

    public static String getVersionName(Context context) {
        loadVersionInfo(context);
        return versionName;
    }

    public static int getVersionCode(Context context) {
        loadVersionInfo(context);
        return versionCode;
    }

    public static boolean isNetworkAvailable(Context context){
        boolean networkAvailable = NetworkUtils.isNetworkAvailable(context);
        LogUtil.logError("NPS_OUC","network status:"+networkAvailable);
        return networkAvailable;
    }

    private static boolean loadVersionInfo(Context context) {
        // After a failed lookup versionName is "", which is non-null, so the lookup is not
        // retried; if the package reports a null versionName, the next call reads it again.
        if (versionName != null) {
            return true;
        }
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            versionCode = pi.versionCode;
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
            versionCode = 0;
            LogUtil.logError("NPS_OUC", "Failed to obtain app version info");
        }
        return false;
    }

}
