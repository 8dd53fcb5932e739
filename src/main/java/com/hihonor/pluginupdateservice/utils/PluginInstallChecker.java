/*
 * Decides whether a plugin update request can go ahead and at which stage it stands, and returns
 * one of three result codes. doCheck drops requested plugins whose version is already in place and
 * looks up stored version records for the rest by path. It then requires each remaining request to
 * have a record with the same name and version code. Finally it splits on whether every record has
 * finished downloading: checkDownloadable guards RESULT_DOWNLOADED and checkInstallConditions
 * guards RESULT_NEED_DOWNLOAD. On failure the reason is left in errorCode and errorMessage for the
 * caller to read afterwards.
 */
package com.hihonor.pluginupdateservice.utils;

import android.text.TextUtils;

import ouc.update.UpdateServiceHelper;

import com.hihonor.android.app.pluginmanager.UpdatablePlugin;
import com.hihonor.basedata.bl.NewVersionPlugin;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.net.NetworkUtils;
import com.hihonor.basemodule.utils.PluginUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.pluginupdateservice.bean.PluginUpdateParams;
import com.hihonor.pluginupdateservice.db.PluginRecordDao;

import java.util.ArrayList;
import java.util.List;

/**
 * PluginInstallChecker
 *
 */
public class PluginInstallChecker {

    /**
     * Returned for every failure. On a null params no error field is set, so errorCode keeps its
     * default 0 and errorMessage stays null.
     */
    public static final int RESULT_FAILED = -1;

    public static final int RESULT_NEED_DOWNLOAD = 1;

    public static final int RESULT_DOWNLOADED = 2;

    private static final String TAG = "Plugin_OUC";

    private PluginUpdateParams params;

    /**
     * Codes set here: 0 already updated, -1 version mismatch, -2 no network, -4 no new version, -5
     * no space, -6 network mismatch, -11 or -1000 not ready to install, 5 already downloaded.
     */
    private int errorCode;

    private String errorMessage;

    public PluginInstallChecker(PluginUpdateParams params) {
        this.params = params;
    }

    public int doCheck() {
        if (params == null) {
            LogUtil.logInfo(TAG, "doCheck: mInstallParam is null");
            return RESULT_FAILED;
        }

        // Copied so that removing already-updated entries leaves the request list held by params
        // untouched.
        List<UpdatablePlugin> plugins = new ArrayList<>(params.getRequestPlugins());
        // isAlreadyUpdated also cleans the package of each plugin it drops, so this filter has a
        // side effect for every removed entry.
        plugins.removeIf(this::isAlreadyUpdated);
        if (!SystemInfoUtils.isListNotEmpty(plugins)) {
            LogUtil.logWarn(TAG, "doCheck: all plugins updated");
            errorCode = 0;
            errorMessage = "current version already updated";
            return RESULT_FAILED;
        }

        List<NewVersionPlugin> newVersions = queryNewVersions(plugins);
        if (!isNewVersionValid(newVersions)) {
            return RESULT_FAILED;
        }
        // Stored before the version match, so getPlugins returns these records even if the match
        // below fails.
        params.setPlugins(newVersions);

        // A request named A with versionCode 12 needs a record named A whose version code text is
        // "12". One request without such a record fails the whole check.
        if (!isVersionCodeMatch(plugins, newVersions)) {
            LogUtil.logInfo(TAG, "doCheck: isVersionCodeMatch failed");
            errorCode = -1;
            errorMessage = "plugin version code check error";
            return RESULT_FAILED;
        }

        int installFlags = params.getInstallFlags();
        LogUtil.logInfo(TAG, "doCheck: installFlags = " + installFlags);
        boolean isDownloadOnly = PluginUpdateUtils2.hasDownloadOnlyFlag(installFlags);
        boolean isInstallOnly = PluginUpdateUtils2.hasInstallOnlyFlag(installFlags);
        if (newVersions.stream().allMatch(PluginUpdateUtils2::isDownloadFinish)) {
            LogUtil.logInfo(TAG, "doCheck: all downloaded, isDownloadOnly = " + isDownloadOnly);
            if (!checkDownloadable(newVersions, isDownloadOnly)) {
                return RESULT_FAILED;
            }
            return RESULT_DOWNLOADED;
        } else {
            LogUtil.logInfo(TAG, "doCheck: need download, isInstallOnly = " + isInstallOnly);
            // Besides checking, this removes the already-downloaded records from newVersions.
            if (!checkInstallConditions(newVersions, isDownloadOnly, isInstallOnly)) {
                return RESULT_FAILED;
            }
            return RESULT_NEED_DOWNLOAD;
        }
    }

    public List<NewVersionPlugin> getPlugins() {
        return params.getPlugins();
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Used as a removeIf predicate. True means the installed version already matches, and the
     * plugin's leftover package is cleaned before the entry is dropped.
     */
    private boolean isAlreadyUpdated(UpdatablePlugin plugin) {
        boolean isUpdated = isPluginInstalled(plugin);
        if (isUpdated) {
            PluginUpdateUtils2.cleanPackageByName(params.getPackageName(), plugin.name, 0);
        }
        return isUpdated;
    }

    private boolean isPluginInstalled(UpdatablePlugin plugin) {
        if (params == null) {
            return false;
        }
        String packageName = params.getPackageName();
        return PluginUtils.isPluginUpdated(packageName, plugin.name, plugin.versionCode);
    }

    private boolean isVersionCodeMatch(List<UpdatablePlugin> requestPlugins,
            List<NewVersionPlugin> newVersions) {
        return requestPlugins.stream().allMatch(plugin -> hasMatchingVersion(newVersions, plugin));
    }

    private static boolean hasMatchingVersion(List<NewVersionPlugin> newVersions,
            UpdatablePlugin plugin) {
        return newVersions.stream().anyMatch(version -> isSamePlugin(plugin, version));
    }

    private static boolean isSamePlugin(UpdatablePlugin plugin, NewVersionPlugin version) {
        // The int versionCode is turned into text because the record holds it as a string;
        // TextUtils.equals also treats two nulls as equal.
        return TextUtils.equals(plugin.name, version.getPluginName()) && TextUtils.equals(
                String.valueOf(plugin.versionCode), version.getPluginVersionCode());
    }

    /**
     * Fails only when the lookup found nothing. It then reports code 0 if every originally
     * requested plugin is already in place, else -4. The check runs over the full request list in
     * params, not the filtered one.
     */
    private boolean isNewVersionValid(List<NewVersionPlugin> newVersions) {
        if (SystemInfoUtils.isListNotEmpty(newVersions) || params == null) {
            LogUtil.logInfo(TAG, "isNewVersionValid: true");
            return true;
        }

        boolean isAllPluginsUpdated = params.getRequestPlugins()
                .stream()
                .allMatch(this::isPluginUpdated);
        LogUtil.logInfo(TAG, "isNewVersionValid: isAllPluginsUpdated = " + isAllPluginsUpdated);
        if (isAllPluginsUpdated) {
            errorCode = 0;
            errorMessage = "current version already updated";
        } else {
            errorCode = -4;
            errorMessage = "no plugin new version";
        }
        return false;
    }

    private boolean isPluginUpdated(UpdatablePlugin plugin) {
        String packageName = params.getPackageName();
        return PluginUtils.isPluginUpdated(packageName, plugin.name, plugin.versionCode);
    }

    private List<NewVersionPlugin> queryNewVersions(List<UpdatablePlugin> plugins) {
        // One path per plugin, built from the package name, serves as the item id for the record
        // lookup.
        List<String> pluginPaths = PluginUpdateUtils.buildPluginPaths(params.getPackageName(), plugins);
        return PluginRecordDao.queryByItemIds(pluginPaths);
    }

    private boolean checkInstallConditions(List<NewVersionPlugin> newVersions, boolean isDownloadOnly,
            boolean isInstallOnly) {
        // An install-only request cannot start a download, so it fails with -1000 for auto updates
        // and -11 otherwise.
        if (isInstallOnly) {
            errorCode = params.isAutoUpdate() ? -1000 : -11;
            errorMessage = "not ready to install";
            return false;
        }

        // Leaves only the records still to be downloaded, which is what the space check below
        // measures.
        newVersions.removeIf(PluginUpdateUtils2::isDownloadFinish);

        if (!NetworkUtils.isNetworkAvailable(UpdateServiceHelper.getApplication())) {
            errorCode = -2;
            errorMessage = "no network";
            return false;
        }

        // The network type is examined only when data or roaming download is restricted.
        if (!params.isAllowDataDownload() || !params.isAllowRoamingDownload()) {
            int networkType = NetworkUtils.getRoamingNetworkType(UpdateServiceHelper.getApplication());
            // Example: type 4 fails when roaming is disallowed, and type 2 fails when data
            // download is disallowed. Any type other than 2, 3 or 4 passes this block.
            boolean isActiveNetworkOk = networkType == 3
                    || networkType == 2
                    || networkType == 4;
            // type 4 is treated as roaming
            if ((networkType == 4 && !params.isAllowRoamingDownload()) || (
                    isActiveNetworkOk && !params.isAllowDataDownload())) {
                errorCode = -6;
                errorMessage = "current network does not match";
                return false;
            }
        }

        if (PluginUpdateUtils2.isSpaceInsufficient(newVersions, isDownloadOnly, false)) {
            LogUtil.logInfo(TAG, "doCheck: install space not enough");
            errorCode = -5;
            errorMessage = "download space not enough";
            return false;
        }
        return true;
    }

    private boolean checkDownloadable(List<NewVersionPlugin> newVersions, boolean isDownloadOnly) {
        // Everything is already downloaded, so a download-only request has nothing left to do and
        // reports code 5.
        if (isDownloadOnly) {
            errorCode = 5;
            errorMessage = "current version already downloaded";
            return false;
        }

        // The space check is called here with (false, true), unlike the (isDownloadOnly, false)
        // used before a download.
        if (PluginUpdateUtils2.isSpaceInsufficient(newVersions, false, true)) {
            LogUtil.logInfo(TAG, "doCheck: install space not enough");
            errorCode = -5;
            errorMessage = "download space not enough";
            return false;
        }
        return true;
    }
}
