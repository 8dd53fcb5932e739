/*
 * Reads and writes the Android system properties that hold COTA versions, the live-update flag,
 * the A/B update status code and operator markers, all through SystemPropertiesEx. Version lookups
 * fall back step by step. The effective version uses msc.product.CotaVersion only after image
 * verification has completed, and an empty value drops to the default version, which itself falls
 * back to Cota000. The downloaded version comes from the component that
 * CotaManager.getComponentFromDb returns for argument 3, read through
 * CotaStateHelper.getApkVersion, but only when CotaManager reports that a COTA is present.
 */
package com.hihonor.android.tallavex.newUtils;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.android.tallavex.newUtils.protocol.CotaXmlParser.AutoVersionInfo.ComponentInfo;
import com.hihonor.android.tallavex.util.ImageVerifyHelper;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.android.os.SystemPropertiesEx;

public class CotaPropUtils {
    private static String getBrandProp() {
        // Returns an empty string when the property is unset; the Orange comparison in
        // setBrandTargetOperator is then false, so the marker can still be set.
        return SystemPropertiesEx.get("ro.product.brand1", "");
    }

    /**
     * 获取有效的产品版本号，如果还没有完成验签，就返回默认省份的产品版本，否则返回msc.product.CotaVersion或默认省份的产品版本
     *
     * @return 有效的产品版本号
     */
    public static String getEffectiveCotaVersion() {
        // Until verification completes, msc.product.CotaVersion is ignored even when it is set, so
        // callers see the default version.
        if (!ImageVerifyHelper.hasCompletedImageVerify()) {
            return getDefaultCotaVersion();
        } else {
            return getScCotaVersionOrDefault();
        }
    }

    /**
     * 获取msc.product.CotaVersion，如果为空，返回默认省份的产品版本
     *
     * @return CotaVersion
     */
    public static String getScCotaVersionOrDefault() {
        String cotaVersion = getScCotaVersion();
        // An unset property comes back as the empty default and routes to getDefaultCotaVersion; a
        // non-empty value is returned as is.
        if (TextUtils.isEmpty(cotaVersion)) {
            cotaVersion = getDefaultCotaVersion();
        }
        return cotaVersion;
    }

    /**
     * 获取默认省份的产品版本号
     *
     * @return 默认省份的产品版本号，未设置时为Cota000
     */
    private static String getDefaultCotaVersion() {
        String version = SystemPropertiesEx.get("msc.sys.defaultcotaversion", "");
        if (!TextUtils.isEmpty(version)) {
            return version;
        }
        return "Cota000";
    }

    /**
     * 获取更新了运营商升级包标识
     *
     * @return 运营商更新标识
     */
    public static String getLiveUpdateProp() {
        String liveUpdateProp = SystemPropertiesEx.get("mscw.tallavex.cota.prop.liveupdate", "");
        OucLog.debug("COTA_OUC", "getLiveUpdateProp: " + liveUpdateProp);
        return liveUpdateProp;
    }

    /**
     * 获取现在实际使用的产品版本号：已下载时为下载的版本，否则为默认省份的产品版本
     *
     * @param context 上下文对象
     * @return 实际使用中的版本号
     */
    public static String getDownloadedCotaVersion(Context context) {
        if (CotaManager.getInstance().hasCota(context)) {
            // If a COTA is present but this lookup yields null, getApkVersion returns an empty
            // string, not the default version.
            ComponentInfo comp = CotaManager.getInstance().getComponentFromDb(context, 3);
            return CotaStateHelper.getApkVersion(comp);
        }
        return getDefaultCotaVersion();
    }

    /**
     * 获取CotaVersion
     *
     * @return Cota版本
     */
    public static String getCotaVersion() {
        OucLog.debug("COTA_OUC", "getCotaVersion");
        return SystemPropertiesEx.get("ro.product.CotaVersion", "");
    }

    /**
     * 获取msc.product.CotaVersion版本
     *
     * @return msc.product.CotaVersion版本
     */
    public static String getScCotaVersion() {
        OucLog.debug("COTA_OUC", "getScCotaVersion");
        return SystemPropertiesEx.get("msc.product.CotaVersion", "");
    }

    /**
     * 获取ab方案上报状态码
     *
     * @return 状态码, -1为没获取到ab上报状态码
     */
    public static int getUpdateStatusReport() {
        // Reads back the value that setUpdateEngineStatusCodeProp writes; a missing property
        // yields -1.
        return SystemPropertiesEx.getInt("cota.update.update_status_report", -1);
    }

    private static String getTargetOperatorProp() {
        return SystemPropertiesEx.get("ro.build.target_operator", "");
    }

    /**
     * 设置品牌运营商标识
     */
    public static void setBrandTargetOperator() {
        String updateBrandTargetOperator = CotaSettings.getInstance().getBrandTargetOperator();
        // The marker is written only when a brand target operator is stored and the brand property
        // is not Orange in any letter case. The stored value is only logged; the property always
        // gets "true".
        if (!TextUtils.isEmpty(updateBrandTargetOperator) && !"Orange"
                .equalsIgnoreCase(getBrandProp())) {
            OucLog.debug("COTA_OUC", "setBrandTargetOperator : " + updateBrandTargetOperator);
            SystemPropertiesEx.set("mscw.tallavex.Orange", "true");
        }
    }

    /**
     * 设置更新的运营商升级包状态
     *
     * @param status 运营商升级包状态
     */
    public static void setLiveUpdateProp(String status) {
        OucLog.debug("COTA_OUC", "setLiveUpdateProp: " + status);
        SystemPropertiesEx.set("mscw.tallavex.cota.prop.liveupdate", status);
    }

    /**
     * 设置ab方案上报状态码
     *
     * @param status 状态码
     */
    public static void setUpdateEngineStatusCodeProp(int status) {
        OucLog.debug("COTA_OUC", "setUpdateEngineStatusCodeProp: " + status);
        // The int is stored as its decimal text, so 5 becomes "5", which getUpdateStatusReport
        // parses back with getInt.
        SystemPropertiesEx.set("cota.update.update_status_report", status + "");
    }

    /**
     * 设置运营商标识
     */
    public static void setVdfTargetOperator() {
        String updateTargetOperator = CotaSettings.getInstance().getVdfTargetOperator();
        // Follows the same pattern as setBrandTargetOperator. It is skipped when no VDF operator
        // is stored or when ro.build.target_operator equals open in any case; otherwise only the
        // flag "true" is written.
        if (!TextUtils.isEmpty(updateTargetOperator) && !"open".equalsIgnoreCase(getTargetOperatorProp())) {
            OucLog.debug("COTA_OUC", "setVdfTargetOperator : " + updateTargetOperator);
            SystemPropertiesEx.set("mscw.tallavex.target_operator", "true");
        }
    }
}
