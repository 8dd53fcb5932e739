/*
 * Sends character-update error events from the error code and message held in one
 * CharacterErrorInfo. Each of the four send methods builds a HiEvent with the same event id and
 * adds package, version and dependency fields. It then logs the event, reports it through HiView
 * and passes "code|message" to UpdateFailureReporter. The methods differ in where the dependency
 * data comes from: stored download records, a DependencyInfoQuery, or search queries, each
 * converted through CharacterReporter's mappers. One instance can send several events, as
 * CharacterReporter does when it loops over groups.
 */
package app.dorreno.report;

import android.text.TextUtils;

import com.hihonor.android.app.HiEvent;
import com.hihonor.android.app.HiView;
import com.hihonor.android.content.pm.DependencyInfoQuery;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.report.monitor.UpdateFailureReporter;
import com.hihonor.basemodule.utils.DeviceInfoUtils;
import com.hihonor.basemodule.utils.JsonUtils;
import com.hihonor.characterupdateservice.DorreNoManager;
import com.hihonor.characterupdateservice.dependencyinfodb.DependencyInfoDao;
import com.hihonor.characterupdateservice.report.CharacterErrorInfo;
import com.hihonor.characterupdateservice.search.CharacterQuery;

import java.util.List;

import app.download.DownloadTask;

/**
 * 字符更新通用错误上报实现类
 */
public class ErrorReporter {
    /**
     * Set once in the constructor; when it is null, every send method logs and returns without
     * reporting anything.
     */
    private final CharacterErrorInfo errorInfo;

    public ErrorReporter(CharacterErrorInfo characterErrorInfo) {
        errorInfo = characterErrorInfo;
    }

    /**
     * 字符下载和安装-失败上报
     *
     * @param mainPackageName 主包名称
     * @param installList     依赖 list下载上报结果
     */
    public void sendDependencyErrorEvent(String mainPackageName, List<DownloadTask> installList) {
        if (errorInfo == null) {
            LogUtil.logDebug("Character_OUC", "sendSearchErrorEvent info null");
            return;
        }
        // mainPackageName and installList are reported as given, with no database lookup, and
        // kitVersionCode is sent empty.
        HiEvent message = new HiEvent(907117018);
        message.putInt("errorCode", errorInfo.getErrorCode());
        message.putString("errorMsg", errorInfo.getErrorMsg());
        message.putString("mainPackageName", mainPackageName);
        message.putString("mainPackageVersionCode",
            DependencyInfoDao.getMainPackageVersionCode(installList));
        message.putString("dependencyPackageInfo",
            JsonUtils.toJson(CharacterReporter.convertDependencyList(installList,
                CharacterReporter::buildCharacterDependencyInfo)));
        message.putString("oucVersionCode", DeviceInfoUtils.getOucAppVersion());
        message.putString("kitVersionCode", "");
        message.putString("magicOS", DeviceInfoUtils.getFirmwareVersion2());
        LogUtil.logDebug("Character_OUC", "sendSearchErrorEvent message=" + JsonUtils.toJson(message));
        HiView.report(message);
        // The failure string joins code and message; for example, code 14015 with message
        // "3|search timeout|" gives "14015|3|search timeout|".
        UpdateFailureReporter.report(1, errorInfo.getErrorCode() + "|" + errorInfo.getErrorMsg());
    }

    /**
     * 字符更新通用错误上报
     */
    public void sendErrorEvent() {
        if (errorInfo == null) {
            LogUtil.logDebug("Character_OUC", "characterErrorMonitor sendEvent info null");
            return;
        }
        // Only this method sends a kit version looked up for the package; an empty main package
        // name makes it read every stored record instead of one package's records.
        HiEvent message = new HiEvent(907117018);
        String mainPackageName = errorInfo.getMainPackageName();
        message.putInt("errorCode", errorInfo.getErrorCode());
        message.putString("errorMsg", errorInfo.getErrorMsg());
        message.putString("mainPackageName", mainPackageName);
        List<DownloadTask> downloadTaskList;
        if (TextUtils.isEmpty(mainPackageName)) {
            downloadTaskList = DependencyInfoDao.getAllResVersions();
        } else {
            downloadTaskList = DependencyInfoDao.queryResVersionByMainPackage(mainPackageName);
        }
        message.putString("mainPackageVersionCode",
            DependencyInfoDao.getMainPackageVersionCode(downloadTaskList));
        message.putString("dependencyPackageInfo",
            JsonUtils.toJson(CharacterReporter.convertDependencyList(downloadTaskList,
                CharacterReporter::buildCharacterDependencyInfo)));
        message.putString("oucVersionCode", DeviceInfoUtils.getOucAppVersion());
        message.putString("kitVersionCode", DorreNoManager.getInstance().getKitVersion(mainPackageName));
        message.putString("magicOS", DeviceInfoUtils.getFirmwareVersion2());
        LogUtil.logDebug("Character_OUC", "characterErrorMonitor.sendEvent message=" + JsonUtils.toJson(
            message));
        HiView.report(message);
        UpdateFailureReporter.report(1, errorInfo.getErrorCode() + "|" + errorInfo.getErrorMsg());
    }

    /**
     * PMS相关错误上报
     *
     * @param params         安装参数
     * @param oucVersionCode 主包最新版本号
     */
    public void sendPmsErrorEvent(DependencyInfoQuery params, String oucVersionCode) {
        if (params == null || errorInfo == null) {
            LogUtil.logDebug("Character_OUC", "sendPmsEvent info null");
            return;
        }
        // Both params and the error info must be present. Dependency info comes from
        // params.dependencyInfos, and mainPackageVersionCode is the caller's oucVersionCode rather
        // than a value from the database.
        HiEvent message = new HiEvent(907117018);
        message.putInt("errorCode", errorInfo.getErrorCode());
        message.putString("errorMsg", errorInfo.getErrorMsg());
        message.putString("mainPackageName", params.packageName);
        message.putString("mainPackageVersionCode", oucVersionCode);
        message.putString("dependencyPackageInfo",
            JsonUtils.toJson(CharacterReporter.convertDependencyList(params.dependencyInfos,
                CharacterReporter::buildInstalledDependencyInfo)));
        message.putString("oucVersionCode", DeviceInfoUtils.getOucAppVersion());
        message.putString("kitVersionCode", "");
        message.putString("magicOS", DeviceInfoUtils.getFirmwareVersion2());
        LogUtil.logDebug("Character_OUC", "sendPmsEvent message=" + JsonUtils.toJson(message));
        HiView.report(message);
        UpdateFailureReporter.report(1, errorInfo.getErrorCode() + "|" + errorInfo.getErrorMsg());
    }

    /**
     * 更新搜索参数上报
     */
    public void sendSearchParamsErrorEvent(String mainPackageName, List<CharacterQuery> characterDependencyParams) {
        if (errorInfo == null) {
            LogUtil.logDebug("Character_OUC", "sendSearchErrorEvent info null");
            return;
        }
        // The version code is derived from the stored records for the package, while the
        // dependency list is built from the search queries passed in, so the two fields can
        // describe different sets.
        List<DownloadTask> downloadTaskList = DependencyInfoDao.queryResVersionByMainPackage(mainPackageName);
        HiEvent message = new HiEvent(907117018);
        message.putInt("errorCode", errorInfo.getErrorCode());
        message.putString("errorMsg", errorInfo.getErrorMsg());
        message.putString("mainPackageName", mainPackageName);
        message.putString("mainPackageVersionCode",
            DependencyInfoDao.getMainPackageVersionCode(downloadTaskList));
        message.putString("dependencyPackageInfo", JsonUtils.toJson(
            CharacterReporter.convertDependencyList(characterDependencyParams,
                CharacterReporter::buildSearchDependencyInfo)));
        message.putString("oucVersionCode", DeviceInfoUtils.getOucAppVersion());
        message.putString("kitVersionCode", "");
        message.putString("magicOS", DeviceInfoUtils.getFirmwareVersion2());
        LogUtil.logDebug("Character_OUC", "sendSearchErrorEvent message=" + JsonUtils.toJson(message));
        HiView.report(message);
        UpdateFailureReporter.report(1, errorInfo.getErrorCode() + "|" + errorInfo.getErrorMsg());
    }
}
