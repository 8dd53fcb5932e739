/*
 * Singleton entry point for plugin searches. searchPlugins hands the rules to a new SearchEngine.
 * On success, the returned versions are completed with their package-file data, those without a
 * valid file entry are dropped, and the rest are written through PluginRecordDao before the
 * listener hears status 0. On error, the server code and the unfiltered versions go straight to
 * the listener.
 */
package ixvetro;

import com.hihonor.basedata.bl.NewVersionPlugin;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.pluginupdateservice.db.PluginRecordDao;
import com.hihonor.searchmodule.SearchEngine;

import app.plugin.rule.PluginRules2;
import app.update.model2.PackageInfo2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Plugin search: asks the update server for new plugin versions by rule and stores what it
 * finds, so later downloads and installs can find the versions by id.
 */
public final class IxveTro {
    private static final IxveTro INSTANCE = new IxveTro();

    private IxveTro() {
    }

    public static IxveTro getInstance() {
        return INSTANCE;
    }

    /**
     * The answer to a search: status 0 with the stored versions, or the server's error status.
     */
    public interface SearchResultListener {
        void onResult(int status, List<NewVersionPlugin> result);
    }

    /**
     * A null request is answered at once with -1.
     */
    public void searchPlugins(PluginRules2 request, int checkType, SearchResultListener listener) {
        if (request == null) {
            // Answered before returning, on the caller's thread, with no versions.
            listener.onResult(-1, null);
            return;
        }
        new SearchEngine().upgradePluginRules(request, checkType, (newVersions, packageMap, code, message) -> {
            LogUtil.logInfo("Plugin_OUC", "searchPlugins: code = " + code);
            if (code == 0) {
                // The listener receives what insertOrUpdate returns, not the filtered list itself.
                listener.onResult(0, PluginRecordDao.insertOrUpdate(withPackageFiles(newVersions, packageMap)));
            } else {
                listener.onResult(code, newVersions);
            }
        });
    }

    /**
     * Fills each version's package file (name, size, sha256, download url) from its parsed file
     * list; a version whose file list failed (no entry, or a nonzero type) is left out.
     */
    private static List<NewVersionPlugin> withPackageFiles(List<NewVersionPlugin> versions,
            Map<String, PackageInfo2> packageMap) {
        List<NewVersionPlugin> withFiles = new ArrayList<>();
        for (NewVersionPlugin version : versions) {
            // Package entries are keyed by version id, so a null map drops every version.
            PackageInfo2 packageInfo = packageMap == null ? null : packageMap.get(version.getVersionId());
            if (packageInfo == null || packageInfo.getType() != 0) {
                LogUtil.logError("Plugin_OUC", "no file list: " + version.getVersionId());
                continue;
            }
            version.setByteSize(packageInfo.getVersionCode());
            version.setHash(packageInfo.getPackageName());
            version.setFileName(packageInfo.getDescription());
            // The URL is the version's base url plus "full/" and the file name; for example, base
            // B with file a.zip gives Bfull/a.zip.
            version.setDataDownloadUrl(version.getUrl() + "full/" + version.getFileName());
            withFiles.add(version);
        }
        return withFiles;
    }
}
