/*
 * Assembles the JSON bodies for two server calls, an update check and an app-list report.
 * buildUpdateRequestJson puts certificate data, a ClientInfo from createClientInfo, three built-in
 * version packages plus the caller's, device identifiers, failure records and optional COTA data
 * into an UpdateCheckRequest. buildReportJson puts the given app entries, a fixed field list and
 * device parameters from createDeviceParams into an AppListRequest. Each call reads its values
 * fresh from system helpers. All methods are static and the class keeps no state.
 */
package app.update.check;

import android.text.TextUtils;

import com.hihonor.android.os.Build;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.basedata.bl.request.LastFailStatus;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.net.NetworkUtils;
import com.hihonor.basemodule.utils.ConfigUtils;
import com.hihonor.basemodule.utils.DeviceUtils;
import com.hihonor.basemodule.utils.HnUpdateUtils;
import com.hihonor.basemodule.utils.JsonUtils;
import com.hihonor.basemodule.utils.LanguageUtils;
import com.hihonor.basemodule.utils.OvmodeStateReader;
import com.hihonor.basemodule.utils.SecurityUtils;
import com.hihonor.basemodule.utils.SettingsUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.basemodule.utils.VendorCota;

import app.request.AppEntry;
import app.request.AppListRequest;
import app.request.DeviceRequestInfo;

import app.update.model.DeviceInfo2;
import app.update.model.UpgradeSwitches;
import app.update.model.VendorCotaInfo;

import ouc.update.UpdateServiceHelper;

import java.util.ArrayList;
import java.util.List;

import app.pki.OemCertificateManager;

/**
 * Builds update request JSON bodies.
 */
public class UpdateRequestFactory {

    /** Returns a non-empty, real version number; falls back if value is missing/failed. */
    public static String resolveVersion(String primary, String fallback) {
        // Tries the primary value first; a null or empty primary falls through to the fallback,
        // which is accepted unless it is empty or the read-failure marker. For example, (null,
        // "B1") gives "B1", while ("", "OEM_INFO_READ_FAILED") gives "UNKNOWN".
        if (!TextUtils.isEmpty(primary)) return primary;
        if (!TextUtils.isEmpty(fallback) && !"OEM_INFO_READ_FAILED".equals(fallback))
            return fallback;
        return "UNKNOWN";
    }

    // ── ClientInfo (commonRules) ────────────────────────────────────────

    private static ClientInfo createClientInfo(String upgradeAction) {
        ClientInfo common = new ClientInfo();
        common.setUpdateAction(upgradeAction);
        common.setClientType("tallavex");
        common.setClientVersion(ConfigUtils.getOucAppVersion());
        common.setDVersion(ConfigUtils.getCustDVersion());
        common.setDevModel(ConfigUtils.getDeviceName());
        common.setFingerPrint(ConfigUtils.getFingerprint());
        common.setLanguage(ConfigUtils.getLocaleTag());
        common.setOs(ConfigUtils.getAndroidVersionString());
        common.setVnKey(VendorCota.getCardIds());
        common.setSaleInfo(HnUpdateUtils.getReportParams());
        // When the custom key is absent, the optional falls back to an empty string, so
        // vendorCountry is not null.
        String vendorCountry = (String) ConfigUtils.getCustomKeyOptional().orElse("");
        common.setVendorCountry(vendorCountry);
        common.setBoardId(ConfigUtils.getBoardId(true));
        common.setSoftwarePlatform(ConfigUtils.getMagicVersion());
        common.setPlmn(ConfigUtils.getSafeImsi());
        common.setDeviceType(DeviceUtils.getDeviceType().name());
        common.setLogOnly(false);
        common.setMagicSdkVersion(String.valueOf(Build.VERSION.MAGIC_SDK_INT));
        common.setAndroidSdkVersion(String.valueOf(android.os.Build.VERSION.SDK_INT));

        // Several switches store the negation of their helper's result; for example, dataSwitch is
        // true when isDataNeedToUpdate() returns false. verNumSwitch and the three HOTA flags take
        // their helper's value as is.
        UpgradeSwitches switches = new UpgradeSwitches();
        switches.setDataSwitch(!HnUpdateUtils.isDataNeedToUpdate());
        switches.setVerNumSwitch(HnUpdateUtils.isDeviceInfoMissing());
        switches.setHotaFlags(
                HnUpdateUtils.isUpdateOvmodeOk(),
                HnUpdateUtils.isCustOvmodeOk(),
                HnUpdateUtils.isPreloadOvmodeOk());
        switches.setHwInitSwitch(!HnUpdateUtils.isHwInitHashCheckFail());
        switches.setPayCenterSwitch(!SecurityUtils.isRootedByUserForPay3());
        common.setVerifyInfo(JsonUtils.toJson(switches));

        if (ConfigUtils.isChineseMainland()) {
            common.setMdmInfo(ConfigUtils.getMdmPackageInfo());
        }
        common.setHotaBlVersion(ConfigUtils.getFirmwareVersion2());
        common.setPlatformVersion(HnUpdateUtils.getVersionNumber());
        common.setNetworkType(NetworkUtils.getNetworkType(UpdateServiceHelper.getApplication()));
        return common;
    }

    // ── DeviceRequestInfo (tInfo) ───────────────────────────────────────

    private static DeviceRequestInfo createDeviceParams() {
        DeviceRequestInfo deviceReqInfo = new DeviceRequestInfo();
        // A null or empty secure setting becomes an empty string, so androidId is never sent as
        // null.
        String androidIdStr = SettingsUtils.getSecureString("android_id");
        if (TextUtils.isEmpty(androidIdStr)) {
            androidIdStr = "";
        }
        deviceReqInfo.setAndroidId(androidIdStr);
        deviceReqInfo.setUdid(ConfigUtils.getUdid());
        deviceReqInfo.setAgeLimit(Integer.MAX_VALUE);
        deviceReqInfo.setApkVer(999999999);
        // The app version string from getOucAppVersion is parsed as a long, so it has to be purely
        // numeric or Long.parseLong throws NumberFormatException.
        deviceReqInfo.setThirdApkVer(Long.parseLong(ConfigUtils.getOucAppVersion()));
        deviceReqInfo.setThirdPkgName("com.hihonor.ouc");
        // supportGms is 1 when a GMS version string is present and 0 when it is null or empty.
        deviceReqInfo.setSupportGms(
                !TextUtils.isEmpty(ConfigUtils.getGmsVersion()) ? 1 : 0);
        int apiVersion = android.os.Build.VERSION.SDK_INT;
        deviceReqInfo.setCpu(android.os.Build.SUPPORTED_ABIS[0]);
        deviceReqInfo.setDpi(String.valueOf(ConfigUtils.getScreenDensityDpi()));
        deviceReqInfo.setHman("HONOR");
        deviceReqInfo.setHtype(android.os.Build.MODEL);
        deviceReqInfo.setCountry(
                ConfigUtils.getVendorCountryCode(UpdateServiceHelper.getApplication()));
        deviceReqInfo.setKidsMode(false);
        deviceReqInfo.setLanguage(LanguageUtils.getAppMarketLanguageCode());
        deviceReqInfo.setOs(2);
        deviceReqInfo.setOsVer(android.os.Build.VERSION.RELEASE);
        // Reads the system property as an int, with -1 when it is absent, and sends it as text, so
        // a missing property becomes "-1".
        deviceReqInfo.setUserType(
                String.valueOf(SystemPropertiesEx.getInt("ro.logsystem.usertype", -1)));
        deviceReqInfo.setDeliveryCountry(ConfigUtils.getDeliveryCountry());
        deviceReqInfo.setMagicVersion(
                SystemPropertiesEx.get("ro.build.display.id", ""));
        deviceReqInfo.setAndroidApiVersion(String.valueOf(apiVersion));
        deviceReqInfo.setRequestSource(15);

        // The pad check comes first, so a pad gets type 2 even if getDeviceType would report
        // PHONE; other phones get 1 and every other device gets 0.
        if (SystemInfoUtils.isPadDevice()) {
            deviceReqInfo.setTerminalType(2);
        } else if (DeviceUtils.getDeviceType() == DeviceUtils.Type.PHONE) {
            deviceReqInfo.setTerminalType(1);
        } else {
            deviceReqInfo.setTerminalType(0);
        }

        deviceReqInfo.setTimestamp(System.currentTimeMillis());
        return deviceReqInfo;
    }

    // ── VersionPackage list ─────────────────────────────────────────────

    private static List<VersionPackage> createVersionPackages() {
        // The three built-in packages use types 2, 3 and 4 in that order. Each takes its version
        // from ConfigUtils and, through resolveVersion, falls back to the matching OEM info entry.
        VersionPackage basePkg = new VersionPackage();
        basePkg.setVersionPackageType(2);
        basePkg.setVersionNumber(
                resolveVersion(ConfigUtils.getBaseVersion(), OvmodeStateReader.readOemInfo("BASE_VERSION")));

        VersionPackage custPkg = new VersionPackage();
        custPkg.setVersionPackageType(3);
        custPkg.setVersionNumber(
                resolveVersion(ConfigUtils.getCustVersion(), OvmodeStateReader.readOemInfo("CUSTOM_VERSION")));

        VersionPackage preloadPkg = new VersionPackage();
        preloadPkg.setVersionPackageType(4);
        preloadPkg.setVersionNumber(
                resolveVersion(ConfigUtils.getPreloadVersion(), OvmodeStateReader.readOemInfo("PRELOAD_VERSION")));

        List<VersionPackage> list = new ArrayList<>();
        list.add(basePkg);
        list.add(custPkg);
        list.add(preloadPkg);
        return list;
    }

    /**
     * Names the package attributes that buildReportJson sends as the request's fields array; the
     * order and content are fixed.
     */
    private static List<String> getPackageFieldNames() {
        List<String> fields = new ArrayList<>();
        fields.add("verUptDes");
        fields.add("vdex");
        fields.add("packageStrategy");
        fields.add("fileSize");
        fields.add("verCode");
        fields.add("profileFile");
        fields.add("verName");
        fields.add("apkSignMultiple");
        fields.add("packageName");
        fields.add("apkIdentifier");
        fields.add("diffApk");
        fields.add("downloadUrlMetaPath");
        fields.add("imgUrl");
        return fields;
    }

    // ── Public entry points ─────────────────────────────────────────────

    /**
     * Build the JSON body for an update-check API request.
     *
     * @param packages         additional version package rules
     * @param lastFailStatus   previous failure status records
     * @param upgradeAction    update action description
     * @param updateType       update type
     */
    public static String buildUpdateRequestJson(
            List<VersionPackage> packages,
            List<LastFailStatus> lastFailStatus,
            String upgradeAction,
            int updateType) {
        UpdateCheckRequest req = new UpdateCheckRequest();

        // A null chain leaves both certificate fields unset and only logs; otherwise entry 0
        // becomes the key attestation and entry 1 the device certificate.
        String[] certChain = OemCertificateManager.getInstance().getCertChain();
        if (certChain == null) {
            LogUtil.logInfo("HnUpdateService", "setPKIDataParam: no cert");
        } else {
            req.setKeyAttestation(certChain[0]);
            req.setDeviceCertificate(certChain[1]);
        }

        // createClientInfo has no updateType parameter, so the value is set here on the instance
        // already attached to the request.
        ClientInfo common = createClientInfo(upgradeAction);
        req.setCommonRules(common);
        common.setUpdateType(updateType);

        // The three built-in packages come first and the caller's packages follow. Because they
        // are copied into a new list, the caller's list is left unchanged.
        List<VersionPackage> allPackages = new ArrayList<>(createVersionPackages());
        allPackages.addAll(packages);
        req.setVersionPackageRules(allPackages);

        DeviceInfo2 deviceInfo = new DeviceInfo2();
        deviceInfo.setUdid(ConfigUtils.getUdid());
        deviceInfo.setDeviceId(ConfigUtils.getDeviceIdentifier());
        req.setDeviceInfo(deviceInfo);

        req.setLastFailStatus(lastFailStatus);

        // The vendor COTA value is read before the branch because both branches send it. An
        // enabled COTA takes precedence. Otherwise the region-phone feature tags the rules RP and
        // sends country DEFAULT with expiry 0, since an empty string fails to parse. With neither,
        // cotaInfo stays null.
        String vendorCota = VendorCota.getVendorCota();
        if (ConfigUtils.isCotaEnabled()) {
            String country = VendorCota.getCountry();
            String cotaExpireTime = VendorCota.getVendorExpiredTime();
            req.setCotaInfo(new VendorCotaInfo(vendorCota, country, parseCotaExpireTime(cotaExpireTime)));
        } else if (ConfigUtils.isRegionPhoneFeature()) {
            common.setCustomType("RP");
            req.setCotaInfo(new VendorCotaInfo(vendorCota, "DEFAULT", parseCotaExpireTime("")));
        }
        return JsonUtils.toJson(req);
    }

    /**
     * Converts the expiry text to a long; any text that does not parse, including empty or null,
     * is logged and yields 0.
     */
    private static long parseCotaExpireTime(String cotaExpireTime) {
        try {
            return Long.parseLong(cotaExpireTime);
        } catch (NumberFormatException e) {
            LogUtil.logError("HnUpdateService", "parse vendorCotaExpireTime error: " + e.getMessage());
            return 0;
        }
    }

    /** Build the JSON body for an app-list request. */
    public static String buildReportJson(List<AppEntry> rules) {
        // Unlike the update check, this body carries no certificates and no ClientInfo, only the
        // caller's app entries, the fixed field names and the device parameters.
        AppListRequest request = new AppListRequest();
        request.setApps(rules);
        List<String> fields = getPackageFieldNames();
        DeviceRequestInfo tInfo = createDeviceParams();
        request.setTInfo(tInfo);
        request.setFields(fields);
        return JsonUtils.toJson(request);
    }
}
