/*
 * Builds the request bodies for update checks and reads the XML files that come with update
 * packages. Two pull-parser loops turn a config XML into one PackageInfo2 and a version XML into a
 * PackageListInfo with one PackageInfo2 per file element, both returning null on any parse, IO or
 * number-format failure. buildPostJson picks between the package body from buildBlBetaPostBody and
 * the legacy rules body from buildUpgradeJson by asking isSupportedPackageType, and in forced mode
 * PkiDataInjector adds PKI parameters to either. All members are static, and the only shared data
 * is the constant list of supported package types.
 */
package app.update.model2;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.pki.OemCertificateManager;
import app.pki.PkiCertificateChain;
import app.pki.PkiDataInjector;
import app.update.model.BlVersionInfo;
import app.update.model.UpdateResponse;
import app.update.model.DeviceInfo2;
import app.update.model.UpdatePackage;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.ConfigUtils;
import com.hihonor.basemodule.utils.JsonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class UpdateRequestFactory {
    /**
     * Only ever queried with contains, so order does not matter; Arrays.asList gives a fixed-size
     * list, so adding or removing entries throws at runtime.
     */
    public static final List<Integer> SUPPORTED_PACKAGE_TYPES =
        Arrays.asList(1, 2, 3, 4, 13, 5, 15, 17, 18, 19, 21);

    public static class ResultCodes {
        public static final int STATUS_OK = 200;
        public static final int STATUS_INVALID = -1;
    }

    /**
     * 更新参数配置XML文件
     *
     * @param configIs XML文件输入流
     * @return PackageInfo2信息
     */
    @Nullable
    public static PackageInfo2 parseConfigXml(InputStream configIs) {
        // Created up front and filled as matching tags appear; tags that never occur leave their
        // fields at the object's defaults.
        PackageInfo2 packageInfo = new PackageInfo2();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            // A null encoding lets the parser detect the encoding from the stream itself.
            parser.setInput(configIs, null);
            int eventType = parser.getEventType();
            String name;
            // Only START_TAG events do work; nextText moves past the element's end tag, and the
            // next() at the loop's end then advances further.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                name = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Tag names match case-insensitively, except packageType and installSize,
                        // which must match exactly.
                        if ("updatePriority".equalsIgnoreCase(name)) {
                            // This text is parsed without trimming, so whitespace around the
                            // number throws NumberFormatException, which the catch turns into a
                            // null result for the whole file.
                            packageInfo.setState(Integer.parseInt(parser.nextText()));
                        } else if ("spath".equalsIgnoreCase(name)) {
                            packageInfo.setDescription(parser.nextText());
                        } else if ("sha256".equalsIgnoreCase(name)) {
                            packageInfo.setPackageName(parser.nextText());
                        } else if ("size".equalsIgnoreCase(name)) {
                            packageInfo.setVersionCode(Long.parseLong(parser.nextText()));
                        } else if ("para_version".equalsIgnoreCase(name)) {
                            packageInfo.setFileName(parser.nextText());
                        } else if ("max_unpack_time".equalsIgnoreCase(name)) {
                            packageInfo.setChecksum(parser.nextText().trim());
                        } else if ("max_remind_time".equalsIgnoreCase(name)) {
                            packageInfo.setSignature(parser.nextText().trim());
                        } else if ("packageType".equals(name)) {
                            packageInfo.setUrl(parser.nextText().trim());
                        } else if ("installSize".equals(name)) {
                            packageInfo.setSize(Long.parseLong(parser.nextText().trim()));
                        } else {
                            // Unrecognised tags are only logged at debug level and otherwise
                            // ignored.
                            LogUtil.logDebug("PARA_OUC", "buildConfigXml do nothing");
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException | NumberFormatException exception) {
            LogUtil.logError("PARA_OUC", "buildConfigXml Exception ", exception);
            return null;
        }
        return packageInfo;
    }

    /**
     * 解析全量升级返回的blversion.xml文件
     *
     * @param blVersionIs xml文件输入流对象
     * @return PackageListInfo对象，失败返回null
     */
    @Nullable
    public static PackageListInfo parseBlVersionXml(InputStream blVersionIs) {
        PackageListInfo packageListInfo = new PackageListInfo();
        List<PackageInfo2> packageInfoList = new ArrayList<>();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(blVersionIs, null);
            // Holds the file entry currently being read; it stays null until the first file tag,
            // so spath, sha256, size or installSize before any file element are ignored.
            PackageInfo2 packageInfo = null;
            int eventType = parser.getEventType();
            String name;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                name = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // These two tags set list-level fields wherever they appear, inside or
                        // outside a file element.
                        if ("packageType".equalsIgnoreCase(name)) {
                            packageListInfo.setSignature(parser.nextText().trim());
                        } else if ("packageSolution".equalsIgnoreCase(name)) {
                            packageListInfo.setVersion(parser.nextText().trim());
                        } else if ("file".equalsIgnoreCase(name)) {
                            // Each file start tag opens a fresh entry; the previous one was
                            // already added at its own end tag.
                            packageInfo = new PackageInfo2();
                        } else if ("spath".equalsIgnoreCase(name)) {
                            if (packageInfo != null) {
                                packageInfo.setDescription(parser.nextText().trim());
                            }
                        } else if ("sha256".equalsIgnoreCase(name)) {
                            if (packageInfo != null) {
                                packageInfo.setPackageName(parser.nextText().trim());
                            }
                        } else if ("size".equalsIgnoreCase(name)) {
                            if (packageInfo != null) {
                                packageInfo.setVersionCode(Long.parseLong(parser.nextText().trim()));
                            }
                        } else if ("installSize".equalsIgnoreCase(name)) {
                            if (packageInfo != null) {
                                packageInfo.setSize(Long.parseLong(parser.nextText().trim()));
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Entries are added only on a file end tag, so a file element without one
                        // never reaches the list.
                        if ("file".equalsIgnoreCase(name)) {
                            if (packageInfo != null) {
                                packageInfoList.add(packageInfo);
                            }
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
            // Packages are attached only after the whole document parsed, so a failure part-way
            // returns null instead of a partial list.
            packageListInfo.setPackages(packageInfoList);
        } catch (XmlPullParserException | IOException | NumberFormatException exception) {
            LogUtil.logError("PARA_OUC", "buildConfigXml Exception ", exception);
            return null;
        }
        return packageListInfo;
    }

    /**
     * 构造全量升级 post请求 设备信息部分
     *
     * @return 设备信息
     */
    public static DeviceInfo2 buildDeviceInfo() {
        DeviceInfo2 deviceInfo = new DeviceInfo2();
        // Only the device identifier is filled in; other DeviceInfo2 fields keep their defaults.
        deviceInfo.setDeviceId(ConfigUtils.getDeviceIdentifier());
        return deviceInfo;
    }

    /**
     * 构造旧的beta升级post参数
     *
     * @return json格式的参数
     */
    public static JSONObject buildMivaLorPostJson() {
        LogUtil.logDebug("HnUpdateService", "getMivaLorPostJSONObject");
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject rules = new JSONObject();
            String udid = ConfigUtils.getUdid();
            // Without a UDID the request identifies by device identifier plus, on PKI-capable
            // devices, the first two certificates of the chain; with a UDID it sends only the raw
            // IMEI.
            if (TextUtils.isEmpty(udid)) {
                rules.put("deviceId", ConfigUtils.getDeviceIdentifier());

                boolean supported = PkiCertificateChain.isPkiSupported();
                if (supported) {
                    String[] certChain =
                        OemCertificateManager.getInstance().getCertChain();

                    // 证书pki字段
                    if (certChain != null && certChain.length >= 2) {
                        rules.putOpt("keyAttestation", certChain[0]);
                        rules.putOpt("deviceCertificate", certChain[1]);
                    }
                }
            } else {
                rules.put("IMEI", ConfigUtils.getRawImei());
            }
            jsonObject.put("rules", rules);
        } catch (JSONException e) {
            // A JSON error is only logged; the object is still returned, possibly without the
            // rules key.
            LogUtil.logError("HnUpdateService", "getMivaLorPostJSONObject, JSONException");
        }
        return jsonObject;
    }

    /**
     * 构建beta升级post参数
     *
     * @param blVersionInfo BlVersionInfo
     * @param packageId     包ID
     * @return JsonObject
     */
    @Nullable
    public static JSONObject buildBlBetaPostBody(BlVersionInfo blVersionInfo, String packageId) {
        LogUtil.logDebug("HnUpdateService", "getBlMivaLorPostBodyInfo");
        // Returns null for a missing version info or empty package id, and buildPostJson passes
        // that null through.
        if (blVersionInfo == null || TextUtils.isEmpty(packageId)) {
            LogUtil.logError("HnUpdateService", "blVersionInfo is null or versionId is null");
            return null;
        }
        DeviceAuthInfo deviceAuthInfo = new DeviceAuthInfo();
        String[] certChain = OemCertificateManager.getInstance().getCertChain();
        deviceAuthInfo.setAttestation(certChain);
        deviceAuthInfo.setDeviceInfo(buildDeviceInfo());

        // The body carries exactly one version request, wrapping the given version info.
        ArrayList<UpdateResponse> blVersionRequestList = new ArrayList<>();
        UpdateResponse blVersionRequest = new UpdateResponse();
        blVersionRequest.setVersionInfo(blVersionInfo);
        blVersionRequestList.add(blVersionRequest);
        deviceAuthInfo.setBlVersions(blVersionRequestList);


        // The package list is set after the request was already added to deviceAuthInfo; this
        // works because the list holds that same object, and it must happen before serialization
        // below.
        UpdatePackage updatePackage = new UpdatePackage();
        updatePackage.setVersionId(packageId);
        List<UpdatePackage> updatePackagesList = Collections.singletonList(updatePackage);
        blVersionRequest.setUpdatePackages(updatePackagesList);
        try {
            // Round-trips through JsonUtils into a JSONObject so buildPostJson can extend it in
            // place with addAdditionalInfo.
            return new JSONObject(JsonUtils.toJson(deviceAuthInfo));
        } catch (JSONException e) {
            LogUtil.logError("HnUpdateService", "getBlMivaLorPostBodyInfo," +
                "JSONException " + e.getMessage());
            return null;
        }
    }

    /**
     * May return null when buildBlBetaPostBody rejects its input, and addAdditionalInfo tolerates
     * that null. In forced mode both branches end with PKI parameters added; a non-forced legacy
     * request is an empty object.
     */
    public static JSONObject buildPostJson(PackageData packageData) {
        JSONObject postJson;
        boolean supportedType = isSupportedPackageType(packageData.getSize());
        if (supportedType) {
            postJson = buildBlBetaPostBody(packageData.getVersionInfo(), packageData.getName());
            addAdditionalInfo(postJson, packageData.isForced());
        } else {
            postJson = buildUpgradeJson(packageData.isForced());
        }
        return postJson;
    }

    public static boolean isSupportedPackageType(int type) {
        // The int is boxed for the lookup, so 15 matches while 16 does not.
        return SUPPORTED_PACKAGE_TYPES.contains(type);
    }

    /**
     * 检查更新数据项是否有效。
     *
     * @param updatePackage 待检验的版本项。
     * @return true-校验通过，数据项有效；false-其他情况。
     */
    public static boolean verifyVersionItem(UpdatePackage updatePackage) {
        // The type is checked before the id, so an item failing both logs only the type error.
        if (!isSupportedPackageType(updatePackage.getVersionPackageType())) {
            LogUtil.logError("HnUpdateService", "Bl_verify: versionPackageType error");
            return false;
        }
        if (TextUtils.isEmpty(updatePackage.getVersionId())) {
            LogUtil.logError("HnUpdateService", "Bl_verify: versionId is null");
            return false;
        }
        return true;
    }

    public static JSONObject buildUpgradeJson(boolean isForced) {
        JSONObject jsonObject = new JSONObject();
        // Non-forced requests get an empty object; forced ones get the legacy rules body with PKI
        // parameters added.
        if (isForced) {
            jsonObject = buildMivaLorPostJson();
            PkiDataInjector.addPkiParams(jsonObject);
        }
        return jsonObject;
    }

    public static void addAdditionalInfo(JSONObject jsonObj, boolean isForced) {
        // Does nothing for a null object or a non-forced request; otherwise PKI parameters are
        // added to the given object in place.
        if (jsonObj != null && isForced) {
            PkiDataInjector.addPkiParams(jsonObj);
        }
    }
}
