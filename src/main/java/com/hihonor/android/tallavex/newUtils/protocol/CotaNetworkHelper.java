/*
 * Talks to the update server for COTA: it fetches and parses the Config.xml description, downloads
 * a profile into private storage, and runs the COTA part of a check. checkCota builds a JSON
 * payload with buildCheckPayload, posts it, and reads the answer through parseCheckAnswer, which
 * matches each package to its version entry with findVersion and fetches that version's file list
 * with readFileList. saveCotaResult must run after the check mode has stored its results, because
 * it decides by identity whether the returned CotaCheckResult was kept. beforeAutoCheck hands an
 * auto check over to CotaUpdateFlow, and small helpers cover proxies, redirects and a one-time
 * check-error report.
 */
package com.hihonor.android.tallavex.newUtils.protocol;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.Nullable;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.adapter.JsonHelper;
import com.hihonor.android.tallavex.check.manager.mode.BaseCheckMode;
import com.hihonor.android.tallavex.check.manager.mode.NormalMode;
import com.hihonor.android.tallavex.check.manager.request.ServerRequest;
import com.hihonor.android.tallavex.check.model.checkinfo.Request;
import com.hihonor.android.tallavex.check.model.result.CheckResult;
import com.hihonor.android.tallavex.check.model.result.CotaCheckResult;
import com.hihonor.android.tallavex.cota2.bean.AppList;
import com.hihonor.android.tallavex.cota2.provider.ApkDataAccess;
import com.hihonor.android.tallavex.cota2.provider.CotaApkRuleProvider;
import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.android.tallavex.newUtils.CotaSettings;
import com.hihonor.android.tallavex.newUtils.download.provider.CotaDownloadReceiver;
import com.hihonor.android.tallavex.util.SpaceUtils;
import com.hihonor.android.tallavex.util.config.BooleanTypeConfigEnum;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.tallavex.bl.utils.OucBlUtility;

import configxml.ConfigXmlBean;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import com.hihonor.basemodule.report.monitor.CheckErrorMonitor;
import tallavex.download.notify.CotaDownloadNotifier;
import update.response.DownloadResponse;

/**
 * Cota 网络相关工具
 */
public class CotaNetworkHelper {
    private static final String TAG = "COTA_OUC";

    /**
     * Path of the COTA version check on the update server.
     */
    private static final String CHECK_PATH = "/cota/v1/version/check";

    /**
     * Appended to a version url and followed by a file name, e.g. url "u/" gives
     * "u/full/filelist.xml".
     */
    private static final String FULL_DIR = "full/";

    /**
     * parse Config.xml
     *
     * @param inputStream 需要解析的文件流
     * @return {@code ConfigXmlBean}
     */
    @Nullable
    public static ConfigXmlBean parseConfigXml(InputStream inputStream) {
        // Filled one field at a time as matching tags appear; tags absent from the input leave the
        // bean's defaults in place.
        ConfigXmlBean configXmlBean = new ConfigXmlBean();

        try {
            XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
            // A null encoding lets the parser detect the encoding from the stream or the XML
            // declaration.
            xmlPullParser.setInput(inputStream, null);
            int event = xmlPullParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                // getName is read for every event but only used on START_TAG; the match ignores
                // case, so <SIZE> and <size> both set the size.
                String tagName = xmlPullParser.getName();
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if ("updatePriority".equalsIgnoreCase(tagName)) {
                            // nextText leaves the parser on the END_TAG, so the next() below moves
                            // past the element; numbers are parsed untrimmed, so "<size>
                            // 12</size>" throws NumberFormatException and the whole result becomes
                            // null.
                            configXmlBean.setUpdatePriority(Integer.parseInt(xmlPullParser.nextText()));
                        } else if ("spath".equalsIgnoreCase(tagName)) {
                            configXmlBean.setSpath(xmlPullParser.nextText());
                        } else if ("sha256".equalsIgnoreCase(tagName)) {
                            configXmlBean.setSha256(xmlPullParser.nextText());
                        } else if ("size".equalsIgnoreCase(tagName)) {
                            configXmlBean.setSize(Long.parseLong(xmlPullParser.nextText()));
                        } else if ("para_version".equalsIgnoreCase(tagName)) {
                            configXmlBean.setParaVersion(xmlPullParser.nextText());
                        } else if ("max_unpack_time".equalsIgnoreCase(tagName)) {
                            // Only the two time values are trimmed before they are stored.
                            configXmlBean.setMaxUnpackTime(xmlPullParser.nextText().trim());
                        } else if ("max_remind_time".equalsIgnoreCase(tagName)) {
                            configXmlBean.setMaxRemindTime(xmlPullParser.nextText().trim());
                        } else {
                            OucLog.debug(TAG, "buildConfigXml do nothing");
                        }
                        break;
                    default:
                        break;
                }
                event = xmlPullParser.next();
            }
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            OucLog.error(TAG, "buildConfigXml Exception ", e);
            // Any parse or number failure drops the fields already read, so callers get either a
            // fully parsed bean or null.
            configXmlBean = null;
        }
        return configXmlBean;
    }

    /**
     * get config.xml
     *
     * @param serverUri 服务器版本
     * @return ConfigXmlBean
     */
    @Nullable
    public static ConfigXmlBean fetchConfigXml(String serverUri) {
        // The request goes to the https form of the given uri; when that form is empty, the last
        // flag passed to fetchXmlSimple is false.
        String httpsUri = OucBlUtility.toHttpsUrl(serverUri);
        byte[] response;
        DownloadResponse hResponse = ServerRequest.fetchXmlSimple(httpsUri, false, null,
            !SpaceUtils.isEmptyString(httpsUri));
        int statusCode = hResponse.getStatusCode();
        OucLog.debug(TAG, "serverUri: " + serverUri + "; statusCode: " + statusCode);
        response = hResponse.getContent();
        // The whole body is logged before the status is checked, so non-200 bodies are logged as
        // well.
        OucLog.info(TAG, "retrieve Config.xml: " + System.lineSeparator() + new String(response, StandardCharsets.UTF_8));
        if (statusCode == HttpURLConnection.HTTP_OK) {
            // 跳过 '<' 之前的内容
            int i = 0;
            // Finds the first '<'; if there is none, i ends at response.length and the copied
            // array is empty.
            while (i < response.length) {
                if (response[i] == '<') {
                    break;
                }
                i++;
            }
            // Example: a 3-byte prefix before '<' in a 100-byte body gives a 97-byte array that
            // starts at '<'.
            byte[] result = new byte[response.length - i];
            System.arraycopy(response, i, result, 0, response.length - i);
            InputStream inputStream = new ByteArrayInputStream(result);
            ConfigXmlBean configXmlBean = parseConfigXml(inputStream);
            // Closed here because parseConfigXml only reads from the stream and never closes it.
            SpaceUtils.closeStream(inputStream, "buildConfigXml");
            return configXmlBean;
        } else {
            return null;
        }
    }

    /**
     * 获取当前网络状态
     *
     * @return {@code NetworkInfo}
     */
    @Nullable
    public static NetworkInfo getActiveNetworkInfo() {
        // Looked up from the application instance on each call; the result is null when the
        // service is missing or no network is active.
        ConnectivityManager manager = (ConnectivityManager) TallaVexApplication.getInstance()
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            return manager.getActiveNetworkInfo();
        }
        return null;
    }

    /**
     * Saves the body of serverUri as localFilePath in the app's private files directory; true only
     * for an HTTP 200 whose body was written and flushed.
     */
    public static boolean downloadProfile(String serverUri, String localFilePath) {
        FileOutputStream outputStream = null;
        try {
            Context context = TallaVexApplication.getInstance();
            // The file is opened, and with MODE_PRIVATE truncated, before the request is sent, so
            // it exists even when the request then fails; openFileOutput rejects names containing
            // a path separator, which ends in the generic catch and false.
            outputStream = context.openFileOutput(localFilePath, Context.MODE_PRIVATE);
            DownloadResponse hResponse = ServerRequest.fetchXmlSimple(serverUri, false, null,
                !SpaceUtils.isEmptyString(serverUri));
            int statusCode = hResponse.getStatusCode();
            OucLog.debug(TAG, "serverUri: " + serverUri + "; statusCode: " + statusCode);
            if (statusCode == HttpURLConnection.HTTP_OK) {
                outputStream.write(hResponse.getContent());
                outputStream.flush();
            } else {
                OucLog.error(TAG, "getProfileFromServer error statusCode is not 200 !!");
                return false;
            }
            return true;
        } catch (FileNotFoundException e) {
            OucLog.error(TAG, "getProfileFromServer Exception");
            return false;
        } catch (Exception e) {
            OucLog.error(TAG, "getProfileFromServer Exception");
            return false;
        } finally {
            // Runs on every return path, including the non-200 false; closeStream receives null
            // when openFileOutput threw.
            SpaceUtils.closeStream(outputStream, "close output stream Exception is ");
        }
    }

    /**
     * True for 301, 302, 303 and 307; every other code, 308 included, gives false.
     */
    public static boolean isRedirectStatus(int statusCode) {
        return statusCode == HttpURLConnection.HTTP_MOVED_PERM
            || statusCode == HttpURLConnection.HTTP_MOVED_TEMP
            || statusCode == HttpURLConnection.HTTP_SEE_OTHER
            || statusCode == 307;
    }

    /**
     * Starts from the JVM http.proxyHost property and replaces it with the preset operator key
     * whenever isPresetProxyAvailable accepts the preset.
     */
    public static String getProxyHost() {
        String proxyHost = System.getProperty("http.proxyHost");
        if (isPresetProxyAvailable()) {
            proxyHost = com.hihonor.android.tallavex.newUtils.CotaSettings.getInstance().getConfigOperatorKey();
        }
        return proxyHost;
    }

    public static boolean isPresetProxyAvailable() {
        String host = com.hihonor.android.tallavex.newUtils.CotaSettings.getInstance().getConfigOperatorKey();
        String port = com.hihonor.android.tallavex.newUtils.CotaSettings.getInstance().getConfigOperatorName();
        // A non-empty key or a non-empty name is enough to enter, but the name must then parse as
        // an int. Example: key "proxy" with name "abc" fails; key "proxy" with name null also
        // fails, since Integer.parseInt(null) throws NumberFormatException; key "" with name
        // "8080" passes.
        if ((host != null && host.length() >= 1) || (port != null && port.length() >= 1)) {
            try {
                Integer.parseInt(port);
            } catch (NumberFormatException e) {
                OucLog.error(TAG, "isPresetProxyAvailable bad preset proxy port format NumberFormatException " + e.getMessage());
                return false;
            }
            OucLog.debug(TAG, "free download proxy: " + host + ", " + port);
            return true;
        }
        OucLog.debug(TAG, "free download proxy not available");
        return false;
    }

    /**
     * 检查错误上报，标识未置位时只上报一次
     */
    public static void reportCheckError(int action, int errCode, String filterType, String resultContent) {
        // The flag is stored config, so once it is true no later call reports again until
        // something writes it back to false.
        boolean isReportCpuBid = BooleanTypeConfigEnum.CHECK_ERROR_MONITOR_FLAG.readValue();
        if (!isReportCpuBid) {
            // 先置位标识，避免重复上报
            BooleanTypeConfigEnum.CHECK_ERROR_MONITOR_FLAG.writeValue(true);
            new CheckErrorMonitor(action, filterType, errCode, resultContent).reportAsync();
        }
    }

    /**
     * The COTA part of a check in a normal mode (COTA on): sends the COTA request and adds the
     * COTA packages and apps of the answer to the results as one type-6 result.
     *
     * @param mode the check's mode
     * @param results the check's results
     * @return the COTA result to keep once the mode has finished (saveCotaResult); null when no
     *     COTA check ran
     */
    @Nullable
    public static CotaCheckResult checkCota(BaseCheckMode mode, List<CheckResult> results) {
        // Only a NormalMode with COTA switched on runs the check; every other case returns null,
        // which saveCotaResult ignores.
        if (!(mode instanceof NormalMode) || !CotaSettings.getInstance().isCotaOpen()) {
            return null;
        }
        // The carrier keys of both SIM slots are joined with ';' for the vnkey rule, e.g. "A" and
        // "B" give "A;B"; each key is also stored separately on the result.
        String opkeyOne = CotaManager.getOpkeyFromSim(false);
        String opkeyTwo = CotaManager.getOpkeyFromSim(true);
        DownloadResponse response = ServerRequest.sendXml(TallaVexApplication.getSettings().getServerUrl() + CHECK_PATH,
            null, buildCheckPayload(mode, opkeyOne + ";" + opkeyTwo).getBytes(StandardCharsets.UTF_8), true);
        // The result is created before the answer is read, so the settings fields below are set
        // even on failure; flag 1 marks either a non-200 reply or an answer that parseCheckAnswer
        // rejected.
        CotaCheckResult cota = new CotaCheckResult(null);
        if (response.getStatusCode() != HttpURLConnection.HTTP_OK
            || !parseCheckAnswer(new String(response.getContent(), StandardCharsets.UTF_8), cota)) {
            OucLog.warn(TAG, "cota check failed, http " + response.getStatusCode());
            cota.setFlag(1);
        }
        cota.setVendor(CotaSettings.getInstance().getVendorCota());
        cota.setCountry(CotaSettings.getInstance().getCountryCode());
        cota.setVendorExpiredTime(CotaSettings.getInstance().getVendorExpiredTime());
        cota.setOperatorTarget(opkeyOne);
        cota.setVersionTarget(opkeyTwo);
        // The result joins the check's list as type 6 only when it holds a package or an app list;
        // it is returned either way, so saveCotaResult still stores an empty or failed result as
        // not kept.
        if (!cota.getItems().isEmpty() || cota.getAppList() != null) {
            results.add(new CheckResult(6, 0, cota));
        }
        return cota;
    }

    /**
     * Before an auto check with COTA on, the COTA update flow reports a finished COTA install and
     * carries on a pending COTA download.
     *
     * @return false while a COTA download is pending or verifying: the check waits for it
     */
    public static boolean beforeAutoCheck(Context context) {
        if (!CotaSettings.getInstance().isCotaOpen()) {
            return true;
        }
        // The flow is built with auto-report on; dealCotaInstalling first settles a finished
        // install, and only then does checkAutoAndReport(false), with no network change, decide
        // whether the check waits.
        CotaUpdateFlow flow = new CotaUpdateFlow(context, true, TallaVexApplication.getConfig());
        flow.dealCotaInstalling();
        return flow.checkAutoAndReport(false);
    }

    /**
     * Keeps the COTA result (settings, version, notify level) after the mode has stored what it
     * kept of it; a kept result starts the download reminder (ACTION_DOWNLOAD_REMIND), which
     * sets its daily repeat.
     */
    public static void saveCotaResult(@Nullable CotaCheckResult cota, BaseCheckMode mode) {
        if (cota == null) {
            return;
        }
        boolean isKept = false;
        // Compares by identity, so only the very object that checkCota returned counts, not an
        // equal copy; an empty result list leaves isKept false.
        for (CheckResult result : mode.getResults()) {
            isKept |= result.getInfo() == cota;
        }
        cota.saveResult(isKept, mode.getMode());
        if (isKept) {
            Context context = TallaVexApplication.getContext();
            // setClass makes the intent explicit, so the broadcast goes only to
            // CotaDownloadReceiver.
            context.sendBroadcast(new Intent(CotaDownloadNotifier.ACTION_DOWNLOAD_REMIND)
                .setClass(context, CotaDownloadReceiver.class));
        }
    }

    /**
     * The check request the first commit's Request builds, with the COTA rule (type 6: the
     * installed COTA version and apps, the app list version) and the COTA common rules (vendor,
     * country, expiry and the carrier keys of the SIM cards).
     */
    private static String buildCheckPayload(BaseCheckMode mode, String opkeys) {
        // ParamBuilder is an inner class of Request, so it is created through a Request built from
        // the mode's check info; VersionPackageRule and Rule below are created through their outer
        // instances the same way.
        Request.ParamBuilder payload = new Request(mode.getCheckInfo()).new ParamBuilder();
        Request.ParamBuilder.CommonRules rules = payload.getCommonRules();
        rules.setVendorCota(CotaSettings.getInstance().getVendorCota());
        rules.setCountryCode(CotaSettings.getInstance().getCountryCode());
        rules.setVendorExpiredTime(CotaSettings.getInstance().getVendorExpiredTime());
        rules.setVnkey(opkeys);
        Request.ParamBuilder.VersionPackageRule cotaRule = payload.new VersionPackageRule();
        cotaRule.setVersionPackageType(6);
        Request.ParamBuilder.VersionPackageRule.Rule rule = cotaRule.new Rule();
        rule.setFirmware(CotaManager.getCurrentCotaVersion());
        rule.setAppInfos(CotaApkRuleProvider.getInstalledCotaApks());
        rule.setCotaAppListVersion(ApkDataAccess.getListVersion());
        rule.setIsCota2(String.valueOf(ApkDataAccess.hasCotaVersionId()));
        cotaRule.setRules(rule);
        // The COTA rule is appended after any version package rules the builder already holds.
        payload.getVersionPackageRules().add(cotaRule);
        return new JsonHelper().toJson2(payload);
    }

    /**
     * Reads a COTA check answer into the result: a component for each COTA package (type 6) whose
     * file list can be read, and the app list. Status 1 (nothing new) leaves it empty; false for
     * a bad or failed answer.
     */
    private static boolean parseCheckAnswer(String json, CotaCheckResult cota) {
        try {
            JSONObject answer = new JSONObject(json);
            // getInt throws JSONException when status is missing or not a number, which ends in
            // false.
            int status = answer.getInt("status");
            if (status != 0) {
                // Status 1 returns true without setting the items or the app list; any other
                // non-zero status returns false.
                return status == 1;
            }
            JSONObject result = answer.getJSONObject("result");
            JSONArray versions = result.getJSONArray("versionList");
            JSONArray checkResults = result.getJSONArray("blVersionCheckResults");
            List<CotaXmlParser.AutoVersionInfo.ComponentInfo> items = new ArrayList<>();
            for (int i = 0; i < checkResults.length(); i++) {
                JSONObject checkResult = checkResults.getJSONObject(i);
                JSONArray packages = checkResult.optJSONArray("updatePackages");
                // The loop condition re-checks the check result's status on every pass, so a
                // result whose status is not 0 (a missing status counts as -1), or that has no
                // updatePackages, adds nothing.
                for (int j = 0; checkResult.optInt("status", -1) == 0 && packages != null && j < packages.length(); j++) {
                    JSONObject pkg = packages.getJSONObject(j);
                    JSONObject version = findVersion(versions, pkg.optString("versionId"));
                    CotaXmlParser.AutoVersionInfo.ComponentInfo info =
                        pkg.optInt("versionPackageType") == 6 && version != null ? readFileList(version) : null;
                    if (info != null) {
                        items.add(info);
                    }
                }
            }
            cota.setItems(items);
            JSONObject apps = result.optJSONObject("appList");
            // An app list without any apk is dropped, leaving the result's app list unset.
            AppList appList = apps == null ? null : new JsonHelper().fromJson2(apps.toString(), AppList.class);
            if (appList != null && appList.hasApk()) {
                cota.setAppList(appList);
            }
            return true;
        } catch (JSONException e) {
            OucLog.error(TAG, "parseCheckAnswer " + e.getMessage());
            return false;
        }
    }

    @Nullable
    private static JSONObject findVersion(JSONArray versions, String versionId) throws JSONException {
        for (int i = 0; i < versions.length(); i++) {
            // Returns the first match; optString gives "" for a missing key, so a package without
            // versionId matches the first version that also lacks one.
            if (versions.getJSONObject(i).optString("versionId").equals(versionId)) {
                return versions.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * The COTA component of a version: its file list (url + full/filelist.xml) names the file to
     * download, its sha256 and size; null when the list cannot be read.
     */
    @Nullable
    private static CotaXmlParser.AutoVersionInfo.ComponentInfo readFileList(JSONObject version) {
        String url = version.optString("url");
        // Costs one extra HTTP request for each matching package.
        DownloadResponse response = ServerRequest.fetchXmlSimple(url + FULL_DIR + "filelist.xml", false, null, true);
        CotaXmlParser.FileList fileList = response.getStatusCode() == HttpURLConnection.HTTP_OK
            ? CotaXmlParser.parseFileList(response.getContent()) : null;
        // Rejects a failed fetch, an unparsed list, a list marked invalid and a list without
        // files.
        if (fileList == null || !fileList.valid || fileList.files == null || fileList.files.isEmpty()) {
            OucLog.warn(TAG, "no file list for " + url);
            return null;
        }
        // Only the first file entry is used, and both name and version take the versionNumber.
        CotaXmlParser.FileList.FileEntry file = fileList.files.get(0);
        CotaXmlParser.AutoVersionInfo.ComponentInfo info = new CotaXmlParser.AutoVersionInfo.ComponentInfo();
        info.setName(version.optString("versionNumber"));
        info.setVersion(version.optString("versionNumber"));
        info.setVersionId(version.optString("versionId"));
        info.setUrl(url);
        // The download url is the version url, then full/, then the entry's source path.
        info.setDownloadUrl(url + FULL_DIR + file.sourcePath);
        info.setSha256(file.sha256);
        info.setByteSize(file.fileSize);
        info.setFileSize(String.valueOf(file.fileSize));
        info.setFileList(fileList);
        return info;
    }
}
