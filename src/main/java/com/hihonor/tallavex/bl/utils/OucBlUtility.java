/*
 * Stateless helpers used by the version check: null-safe parsing and emptiness tests, package-type
 * and beta filters, request-body conversion, URL scheme rewriting, and device and operator values
 * read from config and TelephonyManager.
 */
package com.hihonor.tallavex.bl.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.basemodule.utils.ConfigUtils;

import bl.check.response.BlVersionInfo;
import bl.check.response.VersionItem;
import mivalor.MivaLorUtils;

import org.json.JSONObject;

import java.util.Collection;

/**
 * Small helpers of the version check (BL) answers and requests.
 */
public final class OucBlUtility {
    /**
     * Package types of the check answer this app handles: base, cust, preload and their
     * beta/patch forms.
     */
    private static final int[] SUPPORTED_TYPES = {1, 2, 3, 4, 15, 16, 17};

    /**
     * Compared with VersionItem.getStorageType by isBetaVersion.
     */
    private static final int STORAGE_TYPE_BETA = 1;

    private OucBlUtility() {
    }

    /**
     * Both null and empty give false.
     */
    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    public static int parseIntOrZero(String value) {
        try {
            // Trims before parsing, so " 42 " gives 42. Null or empty gives 0, and "abc" or an
            // out-of-range "99999999999" also gives 0 through the catch.
            return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A linear scan of the seven supported types; for example 15 gives true and 5 gives false.
     */
    public static boolean isBlTypeSupported(int versionPackageType) {
        for (int type : SUPPORTED_TYPES) {
            if (type == versionPackageType) {
                return true;
            }
        }
        return false;
    }

    /**
     * A beta version is stored with storage type 1.
     */
    public static boolean isBetaVersion(VersionItem version) {
        return version != null && version.getStorageType() == STORAGE_TYPE_BETA;
    }

    /**
     * The body of a beta version request for the given version.
     */
    public static JSONObject buildBetaRequestBody(BlVersionInfo versionInfo, String versionId) {
        Gson gson = new Gson();
        // Round-trips the check answer through JSON to copy it into the other BlVersionInfo class
        // by matching field names. Gson ignores fields that the target class lacks.
        app.update.model.BlVersionInfo entry =
            gson.fromJson(gson.toJson(versionInfo), app.update.model.BlVersionInfo.class);
        return MivaLorUtils.buildMivaLorBody(entry, versionId);
    }

    /**
     * The server address with https, except for the configured update server.
     */
    public static String toHttpsUrl(String url) {
        // A null URL, or one that begins with the configured server URL, is returned unchanged.
        if (url == null || url.startsWith(TallaVexApplication.getSettings().getServerUrl())) {
            return url;
        }
        return url.startsWith("http://") ? "https://" + url.substring("http://".length()) : url;
    }

    /**
     * The board id the requests report.
     */
    public static String getDeviceVersion(boolean isOtaDeviceInfoReported) {
        return ConfigUtils.getBoardId(isOtaDeviceInfoReported);
    }

    public static String getOucPackageVersion() {
        return ConfigUtils.getOucAppVersion();
    }

    /**
     * The operator (PLMN, MCC and MNC) of the SIM; with fallback true, that of the network when
     * the SIM has none.
     */
    public static String getPlmn(boolean isFallbackToNetwork) {
        TelephonyManager manager = (TelephonyManager) TallaVexApplication.getInstance()
            .getSystemService(Context.TELEPHONY_SERVICE);
        // Gives an empty string when the telephony service is unavailable, so callers never
        // receive null.
        if (manager == null) {
            return "";
        }
        String plmn = manager.getSimOperator();
        // The network operator is tried only when the SIM operator is null or empty and the caller
        // asked for the fallback.
        if (TextUtils.isEmpty(plmn) && isFallbackToNetwork) {
            plmn = manager.getNetworkOperator();
        }
        return plmn == null ? "" : plmn;
    }
}
