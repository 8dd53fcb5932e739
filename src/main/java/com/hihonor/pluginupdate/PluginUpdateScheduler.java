/*
 * Coordinates automatic check, download and install of plugins and character packages by binding
 * to remote update services, one step per binding. Each step binds a ServiceBinderConnection
 * subclass whose onBound calls back into a scheduler method; the remote callbacks then chain into
 * download scheduling, immediate installs or rescheduled jobs. Two TaskState objects, one for
 * plugins and one for characters, record checking, downloading and pending install task ids, and
 * test() reports idle only when both are clear. Night-triggered runs share per-type start-time and
 * used-time maps, which isOutNightLimitTime seeds and checkAndUpdateNightLimit then grows.
 */
package com.hihonor.pluginupdate;

import android.app.ActivityManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.text.TextUtils;

import com.hihonor.basedata.bl.NewVersionPlugin;
import com.hihonor.basemodule.checker.ConditionChecker;
import com.hihonor.basemodule.checker.BatteryChecker;
import com.hihonor.basemodule.checker.CheckerChainUtils;
import com.hihonor.basemodule.checker.ThermalChecker;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.net.NetworkUtils;
import com.hihonor.basemodule.threadpool.Condition;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.HnUpdateUtils;
import com.hihonor.basemodule.utils.PowerKitResourceManager;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.basemodule.utils.PreferenceUtils;
import com.hihonor.basemodule.utils.DeviceInfoUtils;
import com.hihonor.dorreno.CharacterRemote;
import com.hihonor.dorreno.callback.DownloadCallback;
import com.hihonor.dorreno.callback.SearchCallback;
import com.hihonor.pluginupdate.callback.PluginCheckCallback;
import com.hihonor.pluginupdate.callback.PluginInstallCallback;
import com.hihonor.pluginupdate.report.PluginReport;
import com.hihonor.pluginupdate.service.NetworkCheckJobService;
import com.hihonor.pluginupdate.service.character.CharacterDownloadJobCharge;
import com.hihonor.pluginupdate.service.character.CharacterDownloadJobNonCharge;
import com.hihonor.pluginupdate.service.character.CharacterInstallJobCharge;
import com.hihonor.pluginupdate.service.character.CharacterInstallJobNonCharge;
import com.hihonor.pluginupdate.service.plugin.InstallConstrainsResultService;
import com.hihonor.pluginupdate.service.plugin.PluginDownloadJobCharge;
import com.hihonor.pluginupdate.service.plugin.PluginDownloadJobNonCharge;
import com.hihonor.pluginupdate.service.plugin.PluginInstallJobCharge;
import com.hihonor.pluginupdate.service.plugin.PluginInstallJobNonCharge;
import com.hihonor.pluginupdate.utils.plugin.PluginNightUpdate;
import app.dorreno.DorreNoUtils;
import app.dorreno.NightUpdateHelper;
import app.dorreno.report.CharacterReporter;
import app.plugin.policy.PluginUpdatePolicy;
import app.update.rule.PluginRule2;
import app.update.rule.PluginRuleUtils;
import mivalor.BetaVersionInfo;
import ouc.update.UpdateServiceHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 插件/角色 自动检查 调度 管理类
 */
public class PluginUpdateScheduler implements Condition {
    /**
     * 插件update字段
     */
    public static final int PLUGIN_UPDATE_TYPE = 100;
    /**
     * 角色update字段
     */
    public static final int CHARACTER_UPDATE_TYPE = 200;
    /**
     * 定义常量用于检查步骤
     */
    private static final int STEP_CHECK = 1;

    /**
     * 定义常量用于下载步骤
     */
    private static final int STEP_DOWNLOAD = 2;

    /**
     * 定义常量用于安装步骤
     */
    private static final int STEP_INSTALL = 3;
    /**
     * Lazily created singleton; volatile so that the double-checked locking in getInstance
     * publishes a fully constructed object to other threads.
     */
    private static volatile PluginUpdateScheduler instance;
    /**
     * Plugin-side flags and pending install ids; PluginServiceConnection.getState returns this, so
     * connection failures clear plugin progress and never the character side.
     */
    private final TaskState pluginState = new TaskState();
    /**
     * Character-side counterpart of pluginState, returned by CharacterServiceConnection.getState
     * and checked by the character trigger and download methods.
     */
    private final TaskState characterState = new TaskState();
    /**
     * Night update time already used, in milliseconds, keyed by PLUGIN_UPDATE_TYPE or
     * CHARACTER_UPDATE_TYPE; loaded from persisted usage in isOutNightLimitTime and grown in
     * checkAndUpdateNightLimit.
     */
    private ConcurrentHashMap<Integer, Long> nightUsedTimes = new ConcurrentHashMap<>();
    /**
     * Timestamp from which the next night-usage increment is measured, per update type; both
     * isOutNightLimitTime and checkAndUpdateNightLimit reset it to now.
     */
    private ConcurrentHashMap<Integer, Long> updateStartTimes = new ConcurrentHashMap<>();
    /**
     * Registers this scheduler as a Condition with the update service helper, so test() is
     * available from the first getInstance call.
     */
    private PluginUpdateScheduler() {
        UpdateServiceHelper.addBgTask(this);
    }

    /**
     * A missing entry yields 0. If checkAndUpdateNightLimit runs for a type before
     * isOutNightLimitTime has stamped a start time, the elapsed time is measured from the epoch
     * and lies far beyond the 3-minute threshold.
     */
    private long getUpdateStartTime(int updateType) {
        Long fromValue = updateStartTimes.get(updateType);
        return fromValue == null ? 0L : fromValue;
    }

    /**
     * Runs on a pool thread from startPluginAutoDownload, which has already set the downloading
     * flag. If bindService returns false no callback will ever arrive, so the flag is cleared
     * here; otherwise it is cleared by downloadPluginOnBinder's callback or by finishStep.
     */
    private void bindPluginDownloadService(List pluginList, int scheduleMode, TaskState state) {
        // 获取更新服务的意图
        Intent intent = buildPluginServiceIntent();
        // 插件下载连接
        PluginAutoDownloadConnection connection = new PluginAutoDownloadConnection(
                this, STEP_DOWNLOAD, 0, pluginList, scheduleMode);
        // 绑定服务
        if (!UpdateServiceHelper.getApplication().bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            // 失败则结束下载
            finishAutoDownload(state);
        }
    }

    /**
     * Turns the callback-based remote character task into a blocking boolean. The calling pool
     * thread waits on the future until onStatusUpdate reports a code below 1. The result is true
     * only for code 0; a RemoteException, an interruption or an execution failure returns false.
     */
    private boolean handleCharacterInstall(String packageName, CharacterRemote character, int schedule) {
        LogUtil.logInfo("Character_OUC", "handlerCharacterInstall: packageName = "
                + packageName + ", triggerMode = " + schedule);
        try {
            // 使用CompletableFuture实现异步安装操作
            CompletableFuture<Boolean> future = new CompletableFuture<>();
            // 调用角色远程接口开始安装
            character.runCharacterTask(packageName, schedule, new DownloadCallback.DorreNoCallbackStub() {
                @Override
                public void onSpaceNotEnough(long require, long remaining)
                        throws RemoteException {
                    // A space shortage is logged and reported but does not settle the future; the
                    // outcome still comes only from onStatusUpdate.
                    LogUtil.logWarn("Character_OUC", "handlerCharacterInstall: onSpaceNotEnough needSpace = "
                            + require + "remainingSpace: " + remaining);
                    CharacterReporter.postUpdateFinishStatusReport(301, packageName, -11,
                            "installing space not enough");
                }

                @Override
                public void onStatusUpdate(int code, int errorCode, String status)
                        throws RemoteException {
                    LogUtil.logInfo("Character_OUC", "handlerCharacterInstall: status = "
                            + code + " , errorCode: " + errorCode + " , message = " + status);
                    // 如果安装未完成，则直接返回
                    if (code >= 1) {
                        return;
                    }
                    // 根据安装结果完成异步操作
                    future.complete(code == 0);
                }

                @Override
                public void onDownloadProgress(int code) throws RemoteException {
                }

                @Override
                public int getVersion() throws RemoteException {
                    return 0;
                }
            });
            // 等待安装结果
            Boolean result = future.get();
            // The only completion passes a boolean, so the null check just guards the unboxing.
            return result == null ? false : result.booleanValue();
        } catch (RemoteException exception) {
            // 捕获并处理远程异常
            LogUtil.logError("Character_OUC", "handlerCharacterInstall RemoteException", exception);
        } catch (InterruptedException exception) {
            // 捕获并处理中断异常
            LogUtil.logError("Character_OUC", "handlerCharacterInstall await InterruptedException", exception);
        } catch (ExecutionException exception) {
            // 捕获并处理执行异常
            LogUtil.logError("Character_OUC", "handlerCharacterInstall await ExecutionException", exception);
        }
        // 如果发生异常，返回false
        return false;
    }

    /**
     * taskId goes both into stepArg, so finishStep can remove it if the connection fails, and into
     * the connection's own taskId for the normal path. A failed bindService removes the id at once
     * and releases the CPU resource that startPluginAutoInstall applied.
     */
    private void bindPluginInstall(int taskId, Map pluginGroups, int schedule, TaskState taskState) {
        // 获取更新服务意图
        Intent intent = buildPluginServiceIntent();
        // 插件安装连接
        PluginInstallConnection connection =
                new PluginInstallConnection(this, STEP_INSTALL, taskId, pluginGroups,
                        schedule, taskState, taskId);
        // 绑定服务
        if (!UpdateServiceHelper.getApplication().bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            // 结束更新任务
            finishUpdateTask(taskState, taskId);
            return;
        }
    }

    /**
     * Decides, for each status callback of one version-ID group, whether the whole download
     * session is over; true makes downloadPluginOnBinder unbind and clear the downloading flag.
     * Status 5 and any status below 1 end that group and count it down. Status 3 ends the session
     * at once without counting, and other statuses of 1 or more keep waiting.
     */
    private boolean checkPluginDownloadEnd(String packageName, int status, int downloadMode,
                                           AtomicInteger remainingCount, List<String> failedPlugins) {
        // 状态码大于等于1且不为5时，下载尚未结束
        if (status != 5 && status >= 1) {
            if (status == 3) {
                return true;
            }
            LogUtil.logDebug("Plugin_OUC", "download result other");
            return false;
        }
        // 释放待下载数量计数
        boolean isLastGroup = remainingCount.decrementAndGet() <= 0;
        // 检查并更新夜间升级时长
        boolean overNightLimit = checkAndUpdateNightLimit(PLUGIN_UPDATE_TYPE, downloadMode);
        // 获取自动下载模式
        int autoDownloadMode = getAutoDownloadMode();
        // 如果超出夜间升级时长
        if (overNightLimit) {
            // 如果不是最后一个下载任务
            if (!isLastGroup) {
                // The night budget ran out before all groups finished: interruptDownload installs
                // what is ready and reschedules the downloads for after the night window. On the
                // last group endDownload is also skipped, because true is returned either way.
                interruptDownload(PLUGIN_UPDATE_TYPE, autoDownloadMode);
            }
            return true;
        }
        // Example: three groups start remainingCount at 3, and terminal callbacks take it to 2, 1
        // and 0, so only the third sees isLastGroup. Because the test is <= 0, any extra terminal
        // callback past zero also counts as last.
        if (status == 5) {
            // A group that ended with status 5 is offered for install at once, by the package name
            // from the callback, under the current auto-download mode.
            autoInstallPluginPackage(packageName, autoDownloadMode);
        }
        if (isLastGroup) {
            // Clears the download jobs and reschedules the remaining plugins minus the failed
            // version IDs, so failures are not retried in the same round.
            endDownload(PLUGIN_UPDATE_TYPE, failedPlugins, autoDownloadMode);
            return true;
        }
        return false;
    }

    /**
     * Folds every jobId group of groups into result through mergeGroup; existing job entries are
     * extended in place and new ones are stored by reference.
     */
    private void mergeGroups(Map<Integer, Map<String, List<NewVersionPlugin>>> groups,
                             Map<Integer, Map<String, List<NewVersionPlugin>>> result) {
        groups.forEach((jobId, packagePluginMap) -> mergeGroup(result, jobId, packagePluginMap));
    }

    /**
     * Same counting scheme as checkPluginDownloadEnd, but for one character appId per remote task.
     * Status 5 leads to installPluginForPackage, which looks up character versions waiting for
     * install, and the night budget used is CHARACTER_UPDATE_TYPE's.
     */
    private boolean checkCharacterDownloadEnd(String packageName, int status, int downloadMode,
                                              AtomicInteger remainingCount, List<String> failedPackages) {
        // 状态码大于等于1且不为5时，下载尚未结束
        if (status != 5 && status >= 1) {
            if (status == 3) {
                return true;
            }
            LogUtil.logDebug("Plugin_OUC", "download result other");
            return false;
        }
        // 释放待下载数量计数
        boolean isLastGroup = remainingCount.decrementAndGet() <= 0;
        // 检查并更新夜间升级时长
        boolean overNightLimit = checkAndUpdateNightLimit(CHARACTER_UPDATE_TYPE, downloadMode);
        // 获取自动下载模式
        int autoDownloadMode = getAutoDownloadMode();
        // 如果超出夜间升级时长
        if (overNightLimit) {
            // 如果不是最后一个下载任务
            if (!isLastGroup) {
                interruptDownload(CHARACTER_UPDATE_TYPE, autoDownloadMode);
            }
            return true;
        }
        if (status == 5) {
            installPluginForPackage(packageName);
        }
        if (isLastGroup) {
            endDownload(CHARACTER_UPDATE_TYPE, failedPackages, autoDownloadMode);
            return true;
        }
        return false;
    }

    /**
     * Installs all listed versions of one package through the plugin binder and blocks until a
     * terminal status (below 1) arrives. The result is true only when that callback names
     * requestCode's package with status 0. A terminal status for another package, or any
     * exception, gives false, which installPluginsByConditions uses to defer the package to the
     * rule-ordered passes.
     */
    private boolean installPlugin(String requestCode, List<NewVersionPlugin> plugins,
                                  PluginRemote extras, int triggerMode) {
        // 获取插件版本号
        List versionIds = plugins.stream()
                .map(NewVersionPlugin::getVersionId).collect(Collectors.toList());
        LogUtil.logInfo("Plugin_OUC", "handlerPluginInstall: packageName = "
                + requestCode + ", versionIds = " + versionIds + ", triggerMode = " + triggerMode);
        try {
            // 使用CompletableFuture实现异步安装操作
            CompletableFuture<Boolean> future = new CompletableFuture<>();
            // 调用插件远程接口开始安装
            extras.installPluginVersions(versionIds, triggerMode, new PluginInstallCallback.Stub() {
                @Override
                public void onStatus(String packageName, int status, int errorCode, String message)
                        throws RemoteException {
                    LogUtil.logInfo("Plugin_OUC", "handlerPluginInstall: status = "
                            + status + " , errorCode: " + errorCode + " , message = " + message);
                    // 如果安装未完成，则直接返回
                    if (status >= 1) {
                        return;
                    }
                    // 通知系统服务该包已安装完成
                    if (status != -1000 && !TextUtils.isEmpty(packageName)) {
                        sendPluginInstallCompleted(packageName);
                    }
                    // 包名相同且状态为0，表示安装成功
                    boolean isPluginInstallSucceeded = TextUtils.equals(requestCode, packageName)
                            && status == 0;
                    // 根据安装结果完成异步操作
                    future.complete(isPluginInstallSucceeded);
                }

                @Override
                public void onProgress(String packageName, int progress) throws RemoteException {
                    LogUtil.logSampled("Plugin_OUC", "handlerPluginInstall: packageName = "
                            + packageName + "progress: " + progress, progress);
                }
            });
            // 等待安装结果
            Boolean result = future.get();
            return result == null ? false : result.booleanValue();
        } catch (RemoteException exception) {
            // 捕获并处理远程异常
            LogUtil.logError("Plugin_OUC", "handlerPluginInstall RemoteException", exception);
        } catch (InterruptedException exception) {
            // 捕获并处理中断异常
            LogUtil.logError("Plugin_OUC", "handlerPluginInstall await InterruptedException", exception);
        } catch (ExecutionException exception) {
            // 捕获并处理执行异常
            LogUtil.logError("Plugin_OUC", "handlerPluginInstall await ExecutionException", exception);
        }
        // 如果发生异常，返回false
        return false;
    }

    /**
     * Runs after each install round with error false, and from tryFinishPluginInstall with error
     * true when a round stops early. If no grouped auto-install plugin is still unregistered, both
     * install jobs are finished without interrupt, cancelled, and the night alarm is removed.
     * Otherwise a normal end leaves the jobs alone. An interrupted end marks them interrupted and
     * schedules a new job after the night window when untilNightEnd is set, else with delay -1.
     */
    final void onPluginInstallEnd(int triggerMode, boolean error, boolean untilNightEnd) {
        LogUtil.logInfo("Plugin_OUC", "installEnd, triggerMode: " + triggerMode + ", isInterrupt: " + error);
        // 获取可自动安装的插件，按包名分组
        List<NewVersionPlugin> plugins = getAutoUpdatePlugins();
        Map<String, List<NewVersionPlugin>> allowAutoInstallPlugins =
                PluginUpdatePolicy.groupByPackageName(plugins, getAutoDownloadMode());
        // Example: when every grouped plugin is registered, this branch cleans up even if error is
        // true, so no retry job is left behind.
        if (!PluginUpdatePolicy.hasUnregisteredPlugin(allowAutoInstallPlugins)) {
            // 取消插件安装作业
            finishPluginInstallJobs(false);
            cancelPluginInstallJobs();
            PluginNightUpdate.cancelPluginNightUpdateAlarm();
            return;
        }
        if (!error) {
            return;
        }
        // 完成插件安装作业
        finishPluginInstallJobs(true);
        // 安排插件安装作业
        scheduleAutoInstallJob(untilNightEnd ? PluginNightUpdate.getMillisUntilNightEnd() : -1, PluginUpdatePolicy.allGroupsPassCheck(allowAutoInstallPlugins));
        PluginNightUpdate.refreshPluginNightUpdateAlarm();
    }

    /**
     * Works on character versions: reached from checkCharacterDownloadEnd with an appId, it looks
     * up that id's versions waiting for install. If the thermal and battery checks pass it starts
     * an install task with trigger 207; otherwise it posts failure reports, schedules a character
     * install job and refreshes the night alarm.
     */
    private void installPluginForPackage(String packageName) {
        // 根据包名获取允许自动安装的版本
        List<BetaVersionInfo> versionList = DorreNoUtils.queryNeedInstallVersions(packageName);
        if (versionList.isEmpty()) {
            LogUtil.logWarn("Plugin_OUC", "allowAutoInstallPlugins is empty");
            return;
        }
        // 如果满足自动安装条件
        if (isAllowAutoInstall(false)) {
            startCharacterAutoInstall(versionList, 207);
        } else {
            // 不满足安装条件，则上报并安排安装作业
            CharacterReporter.postUpdateFinishStatusReport(301, packageName, -11, "301|install failedChecker|");
            CharacterReporter.postMainPackageError(14031, "301|install failedChecker|", packageName);
            scheduleCharacterAutoInstallJob(-1L);
            NightUpdateHelper.refreshNightUpdateAlarm();
        }
    }

    /**
     * Character counterpart of onPluginInstallEnd. An empty list of versions waiting for install
     * finishes and cancels the jobs and the night alarm. An interrupted end reschedules, using the
     * plugin night helper's time until night end when untilNightEnd is set.
     */
    final void onCharacterInstallEnd(int triggerMode, boolean error, boolean untilNightEnd) {
        LogUtil.logInfo("Character_OUC", "installEnd, triggerMode: " + triggerMode + ", isInterrupt: " + error);
        // 获取待安装的角色版本
        List packages = DorreNoUtils.queryNeedInstallVersions(null);
        // 如果没有待安装的版本
        if (packages.isEmpty()) {
            // 取消安装作业
            finishCharacterInstallJobs(false);
            cancelCharacterInstallJobs();
            NightUpdateHelper.cancelNightUpdateAlarm();
            return;
        }
        if (!error) {
            return;
        }
        // 完成安装作业
        finishCharacterInstallJobs(true);
        // 安排安装作业
        scheduleCharacterAutoInstallJob(untilNightEnd ? PluginNightUpdate.getMillisUntilNightEnd() : -1);
        NightUpdateHelper.refreshNightUpdateAlarm();
    }

    /**
     * Plugin counterpart used when a download group ends with status 5: it groups that package's
     * plugins under installMode, starts an install task with trigger 107 when the thermal and
     * battery checks pass, and otherwise schedules an install job and refreshes the night alarm.
     */
    private void autoInstallPluginPackage(String packageName, int installMode) {
        Map<String, List<NewVersionPlugin>> map = PluginUpdatePolicy.groupByPackageName(getPluginsForPackages(Collections.singletonList(packageName)), installMode);
        if (map.isEmpty()) {
            LogUtil.logWarn("Plugin_OUC", "allowAutoInstallPlugins is empty");
        } else if (isAllowAutoInstall(false)) {
            startPluginAutoInstall(map, 107);
        } else {
            scheduleAutoInstallJob(-1L, PluginUpdatePolicy.allGroupsPassCheck(map));
            PluginNightUpdate.refreshPluginNightUpdateAlarm();
        }
    }

    /**
     * Walks jobId, then package, then plugins in map order and installs each package whose
     * constraints allow it now; trigger mode 109 skips the constraint check. It returns false once
     * tryFinishPluginInstall ends the round (night budget used or a job stop requested), which
     * makes installRemainingGroups skip its later passes.
     */
    private boolean installPluginGroups(Map<Integer, Map<String, List<NewVersionPlugin>>> pluginGroups,
                                        PluginRemote remote, int triggerMode) {
        boolean continueInstall = true;
        boolean skipConditionCheck = triggerMode == 109;
        for (Map.Entry<Integer, Map<String, List<NewVersionPlugin>>> entry : pluginGroups.entrySet()) {
            int jobId = entry.getKey();
            Map<String, List<NewVersionPlugin>> packagePluginMap = entry.getValue();

            if (packagePluginMap == null) {
                continue;
            }

            for (Map.Entry<String, List<NewVersionPlugin>> packageEntry : packagePluginMap.entrySet()) {
                String packageName = packageEntry.getKey();
                List<NewVersionPlugin> plugins = packageEntry.getValue();

                if (TextUtils.isEmpty(packageName) || !SystemInfoUtils.isListNotEmpty(plugins)) {
                    continue;
                }

                // 等待安装约束满足，超时时间为7天
                if (skipConditionCheck || checkInstallConstraints(packageName, plugins, jobId, 604800000L)) {
                    // With the 7-day timeout, checkInstallConstraints returns true only for rule
                    // flags that have no install mode. Packages with constraints get a pending
                    // session recorded instead and are not installed in this pass.
                    installPlugin(packageName, plugins, remote, triggerMode);

                    // Checked after every attempted package, so no further package is tried once
                    // the night budget is used or a stop is requested.
                    if (tryFinishPluginInstall(triggerMode)) {
                        continueInstall = false;
                        break;
                    }
                }
            }

            if (!continueInstall) {
                break;
            }
        }
        return continueInstall;
    }

    /**
     * First pass over the packages from PluginInstallConnection. Each package's plugins are split
     * into package-wide groups and conditional groups, all their rule flags are merged into one
     * jobId, and a synchronous constraint check (timeout 0) is made. Passing packages install at
     * once. Packages that fail the check, or whose install returns false, go into high and low
     * maps keyed by rule flags for installRemainingGroups. A stop from tryFinishPluginInstall
     * returns at once and skips those passes.
     */
    final void installPluginsByConditions(PluginRemote extras, Map<String, List<NewVersionPlugin>> m, int schedule) {
        boolean skipConditionCheck = schedule == 109;

        Map<Integer, Map<String, List<NewVersionPlugin>>> pendingHighRulePlugins = new HashMap<>();
        Map<Integer, Map<String, List<NewVersionPlugin>>> pendingLowRulePlugins = new HashMap<>();

        for (Map.Entry<String, List<NewVersionPlugin>> entry : m.entrySet()) {
            String packageName = entry.getKey();
            List<NewVersionPlugin> plugins = entry.getValue();

            if (TextUtils.isEmpty(packageName) || !SystemInfoUtils.isListNotEmpty(plugins)) {
                continue;
            }

            Map<Integer, Map<String, List<NewVersionPlugin>>> installOnBinderGroups = groupNonConditionalPlugins(packageName, plugins);
            Map<Integer, Map<String, List<NewVersionPlugin>>> installBySomeConditionGroups = groupConditionalPlugins(packageName, plugins);

            int mergedJobId = combineRuleFlags(installOnBinderGroups.keySet(), installBySomeConditionGroups.keySet());

            if (skipConditionCheck || checkInstallConstraints(packageName, plugins, mergedJobId, 0L)) {
                LogUtil.logInfo("Plugin_OUC", "install by base conditions conform, " + skipConditionCheck);
                boolean needContinue = installPlugin(packageName, plugins, extras, schedule);

                // A failed or mismatched install is not dropped: both of the package's group maps
                // are kept for the later rule-ordered passes.
                if (!needContinue) {
                    mergeGroups(installOnBinderGroups, pendingHighRulePlugins);
                    mergeGroups(installBySomeConditionGroups, pendingLowRulePlugins);
                }

                // The stop check follows every attempted install, whether it succeeded or not.
                if (tryFinishPluginInstall(schedule)) {
                    return;
                }
            } else {
                mergeGroups(installOnBinderGroups, pendingHighRulePlugins);
                mergeGroups(installBySomeConditionGroups, pendingLowRulePlugins);
            }
        }

        installRemainingGroups(pendingHighRulePlugins, pendingLowRulePlugins, extras, schedule);
    }

    /**
     * Installs character versions one appId at a time. While the screen is on, an appId is
     * skipped, and a character install job rescheduled, if any of its package names matches a
     * running process name; with the screen off this test is not made. The stop check runs only
     * between appIds, and after the last one CharacterInstallConnection calls
     * onCharacterInstallEnd with error false.
     */
    final void installCharactersOnBinder(CharacterRemote extras, List<BetaVersionInfo> m, int schedule) {
        Map<String, List<BetaVersionInfo>> installOnBinder;
        installOnBinder = m.stream().collect(Collectors.groupingBy(BetaVersionInfo::getAppId));
        List<String> appIds = new ArrayList<>(installOnBinder.keySet());
        for (int i = 0; i < appIds.size(); i++) {
            String appId = appIds.get(i);
            List<BetaVersionInfo> installOnBinderVersions = installOnBinder.get(appId);
            if (!SystemInfoUtils.isListNotEmpty(installOnBinderVersions)) {
                continue;
            }
            if (!SystemInfoUtils.isScreenOff()) {
                // Process names are gathered afresh for each appId, and only while the screen is
                // on.
                Set<String> runningPackages = SystemInfoUtils.getRunningAppProcesses2(UpdateServiceHelper.getApplication())
                        .stream().map(taskinfo -> getProcessName(taskinfo)).collect(Collectors.toSet());
                List<String> packageNames = installOnBinderVersions.stream().map(NewVersionPlugin::getPackageName)
                        .distinct().collect(Collectors.toList());
                // 如果存在正在运行的包名
                if (packageNames.stream().anyMatch(s3 -> isPackageRunning(runningPackages, schedule, appId, s3))) {
                    LogUtil.logInfo("Character_OUC", "installOnBinderByCharacter: screen on and application is running.");
                    scheduleCharacterAutoInstallJob(-1L);
                    NightUpdateHelper.refreshNightUpdateAlarm();
                    continue;
                }
            }
            handleCharacterInstall(appId, extras, schedule);
            // The index test short-circuits, so the last appId never calls
            // tryFinishCharacterInstall and so never advances the night clock here.
            if (i < appIds.size() - 1 && tryFinishCharacterInstall(schedule)) {
                break;
            }
        }
    }

    /**
     * Retries deferred packages in four passes: package-wide groups whose rule flags carry the
     * high flag, then conditional groups with it, then package-wide groups without it, then
     * conditional groups without it. Each pass calls installPluginGroups with a 7-day constraint
     * wait, and a false return (round stopped) skips the passes after it. Example: keys A(high)
     * and B(low) in runOnceGroups and C(high) in syncInstallGroups run in the order A, C, B.
     */
    private void installRemainingGroups(Map<Integer, Map<String, List<NewVersionPlugin>>> runOnceGroups, Map<Integer, Map<String, List<NewVersionPlugin>>> syncInstallGroups,
                                        PluginRemote vertList, int installSource) {
        LogUtil.logInfo("Plugin_OUC", "install by remaining groups, syncInstallPlugins: "
                + runOnceGroups.keySet() + ", someConditionPlugins: " + syncInstallGroups.keySet()
                + ", triggerMode: " + installSource);

        // 如果没有剩余的插件需要安装
        if (runOnceGroups.isEmpty() && syncInstallGroups.isEmpty()) {
            return;
        }

        // 高优先级插件安装
        Map<Integer, Map<String, List<NewVersionPlugin>>> highPriorityPlugins = runOnceGroups.entrySet().stream()
                .filter(e -> isFirstGroupAllowed(e))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

        if (!highPriorityPlugins.isEmpty()) {
            boolean continueInstall = installPluginGroups(highPriorityPlugins, vertList, installSource);
            if (!continueInstall) {
                return;
            }
        }

        // 普通优先级插件安装
        Map<Integer, Map<String, List<NewVersionPlugin>>> normalPriorityPlugins = syncInstallGroups.entrySet().stream()
                .filter(e -> isSecondGroupAllowed(e))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

        if (!normalPriorityPlugins.isEmpty()) {
            boolean continueInstall = installPluginGroups(normalPriorityPlugins, vertList, installSource);
            if (!continueInstall) {
                return;
            }
        }

        // 低优先级插件安装
        Map<Integer, Map<String, List<NewVersionPlugin>>> lowPriorityPlugins = runOnceGroups.entrySet().stream()
                .filter(e -> isFirstGroupBlocked(e))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

        if (!lowPriorityPlugins.isEmpty()) {
            boolean continueInstall = installPluginGroups(lowPriorityPlugins, vertList, installSource);
            if (!continueInstall) {
                return;
            }
        }

        Map<Integer, Map<String, List<NewVersionPlugin>>> extrasPriorityPlugins = syncInstallGroups.entrySet().stream()
                .filter(e -> isSecondGroupBlocked(e))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

        if (!extrasPriorityPlugins.isEmpty()) {
            installPluginGroups(extrasPriorityPlugins, vertList, installSource);
        }
    }

    /**
     * Called when the night budget runs out before the last download group. It asks the remote
     * service to install whatever is ready, finishes and cancels this type's download jobs, then
     * re-evaluates downloads with a delay until the night window ends. Any other updateType only
     * logs.
     */
    private void interruptDownload(int updateType, int scheduleMode) {
        if (updateType == PLUGIN_UPDATE_TYPE) {
            installPluginNowAsync(201, "NIGHT_RUNNING_TIME_OUT");
            List<NewVersionPlugin> pluginList = getAutoUpdatePlugins();
            long delay = PluginNightUpdate.getMillisUntilNightEnd();
            finishDownloadJobs(updateType, false);
            cancelDownloadJobs(updateType);
            autoDownloadPlugin(pluginList, scheduleMode, delay);
        } else if (updateType == CHARACTER_UPDATE_TYPE) {
            installCharacterNowAsync(201, "NIGHT_RUNNING_TIME_OUT");
            long delay = PluginNightUpdate.getMillisUntilNightEnd();
            finishDownloadJobs(updateType, false);
            cancelDownloadJobs(updateType);
            autoDownloadCharacter(delay);
        } else {
            LogUtil.logWarn("Plugin_OUC", "interruptDownload updateType is error");
        }
    }

    /**
     * Clears the checking flag; if this leaves both TaskStates idle, the helper is notified with a
     * tag naming the step.
     */
    private void finishAutoCheck(TaskState state) {
        // 更新状态为非检查中
        state.setChecking(false);
        // 所有任务都空闲时，通知结束后台任务
        if (test()) {
            UpdateServiceHelper.notifyKillProgress("PluginAutoCheck");
        }
    }

    /**
     * Same as finishAutoCheck for the downloading flag; called on a failed bind, after the last
     * download group, and from finishStep.
     */
    private void finishAutoDownload(TaskState state) {
        state.setDownloading(false);
        // 所有任务都空闲时，通知结束后台任务
        if (test()) {
            UpdateServiceHelper.notifyKillProgress("PluginAutoDownload");
        }
    }

    /**
     * Reads the timestamp written by the check callbacks. Math.abs makes a stored time up to 6
     * hours in the future limit checks just like one 6 hours in the past. Example: a check 2 hours
     * ago gives 7,200,000 < 21,600,000, so the check is limited; the default -1 gives a difference
     * near the current epoch time, so the check is not limited.
     */
    private static boolean isAutoCheckLimited(int updateType) {
        String key = updateType == PLUGIN_UPDATE_TYPE
                ? "plugin_update_last_auto_check_time_key" : "character_update_last_auto_check_time";
        long millis = PreferenceUtils.getLong(key, -1L);
        // 如果6小时以内再次检查，则直接跳过
        return Math.abs(System.currentTimeMillis() - millis) < 21600000L;
    }

    /**
     * Ends one install task. It releases the CPU resource applied in startPluginAutoInstall or
     * startCharacterAutoInstall, drops taskId from the pending ids, and notifies the helper if
     * both states are now idle. Removing an id that is already gone has no effect on the set.
     */
    final void finishUpdateTask(TaskState state, int taskId) {
        // 解除cpu资源
        PowerKitResourceManager.getInstance().unapplyCpuResource();
        // 移除状态
        state.removeId(taskId);
        // 所有任务都空闲时，通知结束后台任务
        if (test()) {
            UpdateServiceHelper.notifyKillProgress("PluginUpdateOver");
        }
    }

    /**
     * Screen off always allows the install. With the screen on, it is allowed only if the package
     * has no running process; otherwise a not-allowed event is reported and false returned.
     */
    private boolean canStartInstall(String packageName) {
        if (SystemInfoUtils.isScreenOff()) {
            // 如果屏幕关闭，则允许安装插件
            return true;
        }
        List<String> extrasPriorityPlugins = Collections.singletonList(packageName);
        boolean isPackageRunning = hasRunningApp(extrasPriorityPlugins);
        if (!isPackageRunning) {
            // 如果应用不在运行，则允许安装插件
            return true;
        }
        LogUtil.logInfo("Plugin_OUC", "startInstall: screen on and application is running.");
        // 如果应用正在运行，则上报不允许安装
        PluginReport.postNotAllowedInstall(true);
        return false;
    }

    /**
     * Decides whether a package may install now. Rule flags with no install mode clear the
     * plugins' session marker to -1 and rely on canStartInstall, scheduling an install job if it
     * refuses. Otherwise earlier constraint sessions are cancelled and a new platform wait is
     * registered. With timeout 0 the outcome is read at once from InstallConstrainsResultService;
     * with any other timeout the session is recorded on the plugins and false is returned, the
     * result going to the pending IntentSender. A session id of -1 returns false.
     */
    private boolean checkInstallConstraints(String packageName, List<NewVersionPlugin> plugins,
                                            int ruleFlags, long timeout) {
        boolean canInstallNow = false;
        if (PluginRuleUtils.isInstallModeNone(ruleFlags)) {
            LogUtil.logInfo("Plugin_OUC", "isInstallConstraintsConform default");
            PluginUpdatePolicy.markSessionForPlugins(plugins, -1);
            if (canStartInstall(packageName)) {
                // 允许立即安装
                canInstallNow = true;
            } else {
                scheduleAutoInstallJob(-1L, true);
                PluginNightUpdate.refreshPluginNightUpdateAlarm();
            }
            return canInstallNow;
        }
        int[] sessionIds = PluginUpdatePolicy.getValidSessionIds(plugins);
        if (sessionIds.length > 0) {
            cancelInstallConstraintWait(sessionIds);
        }
        // 超时时间为0时同步等待约束结果
        boolean isInstallNow = timeout == 0L;
        IntentSender intentSender = createInstallResultSender(isInstallNow, plugins);
        int sessionId = waitForInstallConstraints(Collections.singletonList(packageName),
                ruleFlags, intentSender, timeout);
        if (sessionId == -1) {
            return false;
        }
        if (isInstallNow) {
            boolean constraintResult = InstallConstrainsResultService.getInstallConstrainsResult(sessionId);
            canInstallNow = constraintResult;
            return canInstallNow;
        }
        PluginUpdatePolicy.markSessionForPlugins(plugins, sessionId);
        return canInstallNow;
    }

    /**
     * Returns true and ends the round when the night budget is used up (onPluginInstallEnd then
     * reschedules after night end) or when either plugin install job has a stop requested
     * (reschedules with -1). Each call also advances the night usage clock through
     * checkAndUpdateNightLimit.
     */
    private boolean tryFinishPluginInstall(int schedule) {
        if (checkAndUpdateNightLimit(PLUGIN_UPDATE_TYPE,
                schedule)) {
            onPluginInstallEnd(schedule, true, true);
            return true;
        }
        if (!PluginInstallJobCharge.INSTANCE.isStopRequested() && !PluginInstallJobNonCharge.INSTANCE.isStopRequested()) {
            return false;
        }
        onPluginInstallEnd(schedule, true, false);
        return true;
    }

    /**
     * Character counterpart of tryFinishPluginInstall, with the same order: the night budget is
     * tested first, then a stop request on either character install job.
     */
    private boolean tryFinishCharacterInstall(int scheduleMode) {
        // 角色安装超时退出
        if (checkAndUpdateNightLimit(
                CHARACTER_UPDATE_TYPE, scheduleMode)) {
            onCharacterInstallEnd(scheduleMode, true, true);
            return true;
        }
        if (CharacterInstallJobCharge.INSTANCE.isStopRequested()
                || CharacterInstallJobNonCharge.INSTANCE.isStopRequested()) {
            onCharacterInstallEnd(scheduleMode, true, false);
            return true;
        }
        return false;
    }

    /**
     * Broadcasts one completed package name as a string-list extra, restricted by setPackage to a
     * single receiving package. The install callback sends it for each terminal status other than
     * -1000.
     */
    private void sendPluginInstallCompleted(String item) {
        Application application = UpdateServiceHelper.getApplication();
        Intent intent = new Intent("com.hihonor.intent.action.UPDATE_PLUGIN_INFO_CACHE");
        ArrayList<String> packageNames = new ArrayList<>(Collections.singleton(item));
        intent.putStringArrayListExtra("install_completed_packages", packageNames);
        intent.setPackage("com.hihonor.systemserver");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.sendBroadcast(intent);
        LogUtil.logInfo("Plugin_OUC", "sendPluginInstallCompleted: " + item);
    }

    private void putNightUsedTime(int updateType, long useTime) {
        nightUsedTimes.put(updateType, useTime);
    }

    /**
     * True when any listed package has a running process, as judged by
     * PowerKitResourceManager.isProcessRunning; the process list is fetched once for all packages.
     */
    private boolean hasRunningApp(List<String> packages) {
        Application application = UpdateServiceHelper.getApplication();
        List processes = SystemInfoUtils.getRunningAppProcesses2(application);
        return packages.stream().anyMatch(item -> isAllowedPackage(processes, item));
    }

    private void putUpdateStartTime(int updateType, long startTime) {
        updateStartTimes.put(updateType, startTime);
    }

    /**
     * Predicates for removeIf in endDownload: plugin failure lists hold version IDs and character
     * failure lists hold appIds, so each tests the matching field.
     */
    private static boolean containsVersion(List data, NewVersionPlugin plugin) {
        return data.contains(plugin.getVersionId());
    }

    private static boolean containsCharacterVersion(List data, BetaVersionInfo version) {
        return data.contains(version.getAppId());
    }

    /**
     * Factory for computeIfAbsent. The key is unused and each call returns a new list; the other
     * new*List helpers below behave the same way.
     */
    private static List newHighRuleList(String key) {
        return new ArrayList();
    }

    /**
     * Cancels both the charging and the non-charging download job of one type; an unknown type
     * only logs.
     */
    private void cancelDownloadJobs(int downtype) {
        if (downtype == PLUGIN_UPDATE_TYPE) {
            PluginDownloadJobCharge.INSTANCE.cancelJob();
            PluginDownloadJobNonCharge.INSTANCE.cancelJob();
        } else if (downtype == CHARACTER_UPDATE_TYPE) {
            CharacterDownloadJobCharge.INSTANCE.cancelJob();
            CharacterDownloadJobNonCharge.INSTANCE.cancelJob();
        } else {
            LogUtil.logWarn("Plugin_OUC", "cancelDownloadJobService:updateType is not right");
        }
    }

    private static List newLowRuleList(String key) {
        return new ArrayList();
    }

    /**
     * Cancels earlier constraint waits for these session ids through a static platform-extension
     * method found by reflection. If the class or method is missing, the failure is only logged
     * and checkInstallConstraints still registers its new wait.
     */
    private void cancelInstallConstraintWait(int[] sessionId) {
        try {
            Class<?> clz = Class.forName("com.hihonor.android.content.pm.PackageManagerEx");
            Method method = clz.getMethod("cancelWaitForInstallConstraints", int[].class);
            method.invoke(null, new Object[]{sessionId});
        } catch (ClassNotFoundException | NoSuchMethodException |
                 InvocationTargetException | IllegalAccessException exception) {
            LogUtil.logError("Plugin_OUC", "cancelWaitForInstallConstraints exception",
                    exception);
        }
    }

    private static String[] newStringArray(int length) {
        return new String[length];
    }

    /**
     * For night trigger modes it adds the time since the last stamp to the per-type usage,
     * persists the total, stamps now, and once the total reaches 3 whole minutes lets the night
     * helper decide whether to stop. Example: 100,000 ms stored plus 90,000 ms elapsed gives
     * 190,000 ms, and 190,000 / 60,000 = 3, so the helper is asked. A total of 170,000 ms gives 2
     * and returns false. Non-night modes return false without touching either map.
     */
    private boolean checkAndUpdateNightLimit(int updateType, int triggerMode) {
        long updateStartTime = getUpdateStartTime(updateType);
        long nightUsedTime = getNightUsedTime(updateType);
        if (updateType == PLUGIN_UPDATE_TYPE) {
            if (!PluginNightUpdate.isNightTriggerMode(triggerMode)) {
                return false;
            }
            long thisUsedTime = System.currentTimeMillis() - updateStartTime;
            long newUpdateStartTime = System.currentTimeMillis();
            putUpdateStartTime(updateType, newUpdateStartTime);
            LogUtil.logInfo("Plugin_OUC", "checkAndUpdateNightLimitTime: updateType = " + updateType + ", " +
                    "newUpdateStartTime  " + new Date(newUpdateStartTime) + " , thisUsedTime = " + thisUsedTime
                    + " , todayPluginNightUpdateTime = " + nightUsedTime);
            // 累计今日夜间升级时间
            long todayPluginNightUpdateTime = thisUsedTime + nightUsedTime;
            PluginNightUpdate.savePluginNightUpdateUsageTime(triggerMode, todayPluginNightUpdateTime);
            putNightUsedTime(updateType, todayPluginNightUpdateTime);
            if (todayPluginNightUpdateTime / (1000 * 60) >= 3) {
                return PluginNightUpdate.shouldStopPluginNightUpdate(triggerMode);
            }
            return false;
        } else if (updateType == CHARACTER_UPDATE_TYPE) {
            if (!NightUpdateHelper.isNightUpdateTrigger(triggerMode)) {
                return false;
            }
            long thisUsedTime = System.currentTimeMillis() - updateStartTime;
            long newUpdateStartTime = System.currentTimeMillis();
            putUpdateStartTime(updateType, newUpdateStartTime);
            LogUtil.logInfo("Character_OUC", "checkAndUpdateNightLimitTime: updateType = " + updateType
                    + ", " + "newUpdateStartTime  " + new Date(newUpdateStartTime) + " , thisUsedTime = "
                    + thisUsedTime + " , mTodayPluginNightUpdateTime = " + nightUsedTime);
            // 累计今日夜间升级时间
            long todayPluginNightUpdateTime = thisUsedTime + nightUsedTime;
            // 保存今日夜间升级时间，用于判断是否达到 夜间升级时长限制
            NightUpdateHelper.saveNightUsageTime(triggerMode, todayPluginNightUpdateTime);
            putNightUsedTime(updateType, todayPluginNightUpdateTime);

            if (todayPluginNightUpdateTime / (1000 * 60) >= 3) {
                return NightUpdateHelper.isStopNightUpdate(triggerMode);
            }
            return false;
        }
        LogUtil.logWarn("Plugin_OUC", "checkAndUpdateNightLimitTime:updateType is not right");
        return false;
    }

    private static List newConditionalGroupList(String key) {
        return new ArrayList();
    }

    /**
     * Character counterpart of triggerPluginCheck, without the trigger-205 bypass or a package
     * list. It skips while the character state is busy, marks checking, applies the 6-hour limit
     * and binds a CharacterAutoCheckConnection. Each early exit and a failed bind clear the
     * checking flag again.
     */
    private void triggerCharacterCheck(int triggerMode) {
        // 角色插件检查
        TaskState state = characterState;
        if (state.isBusy()) {
            LogUtil.logWarn("Character_OUC", "triggerCharacterCheck: plugin update running.");
            return;
        }
        // Set before the limit test so that each exit path has a flag for finishAutoCheck to
        // clear, and so that a concurrent trigger sees the state as busy.
        state.setChecking(true);
        // 如果6小时以内再次检查，则直接返回
        if (isAutoCheckLimited(200)) {
            LogUtil.logInfo("Character_OUC", "triggerCharacterCheck:Auto check limit.");
            finishAutoCheck(state);
            return;
        }
        // 绑定服务
        Intent intent = DorreNoUtils.createUpdateServiceIntent();
        PluginUpdateScheduler.CharacterServiceConnection connection =
                new CharacterAutoCheckConnection(this, STEP_CHECK, 0,
                        triggerMode);
        if (!UpdateServiceHelper.getApplication().bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            // 结束检查任务
            finishAutoCheck(state);
        }
    }

    /**
     * Starts the remote search; the callback runs later, so the connection stays bound until then.
     * The callback records the check time whatever the status. Only on status 1 with the
     * auto-download switch on does it start character download scheduling (otherwise it reports).
     * It always unbinds and clears the character checking flag.
     */
    final void autoCheckCharacterOnBinder(ServiceConnection connection, CharacterRemote remote, int triggerMode) throws RemoteException {
        remote.searchDorreNo(triggerMode, new SearchCallback.DorreNoSearchCallbackStub() {
            @Override
            public void onSearchResult(int status, int errorCode, String errInfo) throws RemoteException {
                PreferenceUtils.putLong("character_update_last_auto_check_time", System.currentTimeMillis());
                if (status == 1) {
                    if (isAutoDownloadSwitchOn()) {
                        // 如果自动下载开关为开
                        autoDownloadCharacter(-1);
                    } else {
                        CharacterReporter.postUpdateFinishStatusReport(301,
                                "", -5, "AutoDownloadSwitch off");
                    }
                }
                // 取消绑定服务
                unbindConnection(connection);
                finishAutoCheck(characterState);
            }

            @Override
            public int getVersion() throws RemoteException {
                return 0;
            }
        });
    }

    private static List newHighRuleGroupList(String key) {
        return new ArrayList();
    }

    /**
     * Starts a plugin update check unless the plugin state is busy with a check, download or
     * install. After the 6-hour limit and an empty package list (either of which ends the check),
     * it binds a PluginAutoCheckConnection carrying the package list; the check callback or
     * finishStep later clears the checking flag.
     */
    private void triggerPluginCheck(int scheduleMode) {
        // 插件检查
        TaskState state = pluginState;
        if (state.isBusy()) {
            LogUtil.logWarn("Plugin_OUC", "triggerPluginCheck: plugin update running.");
            return;
        }
        state.setChecking(true);
        // 非205触发时，6小时以内再次检查则直接返回
        if (scheduleMode != 205 && isAutoCheckLimited(100)) {
            LogUtil.logInfo("Plugin_OUC", "triggerPluginCheck:Auto check limit.");
            finishAutoCheck(state);
            return;
        }
        // 获取插件包名
        List<String> packages = getAutoUpdatePackages();
        // 如果插件为空
        if (!SystemInfoUtils.isListNotEmpty(packages)) {
            LogUtil.logInfo("Plugin_OUC", "triggerPluginCheck:No automatic updates required.");
            finishAutoCheck(state);
            return;
        }
        // 绑定服务
        Intent intent = buildPluginServiceIntent();
        // 绑定连接
        PluginAutoCheckConnection connection =
                new PluginAutoCheckConnection(this, STEP_CHECK, 0,
                        packages, scheduleMode);
        if (!UpdateServiceHelper.getApplication().bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            // 结束检查任务
            finishAutoCheck(state);
        }
    }

    /**
     * Asks the remote service to check the given packages. The callback stores the check time for
     * isAutoCheckLimited whatever the code. Only on code 0 with a download mode other than 0 does
     * it re-read the plugins for those packages and schedule downloads; it then always unbinds and
     * clears the plugin checking flag.
     */
    final void autoCheckPluginOnBinder(ServiceConnection connection, PluginRemote remote, List<String> packageNames, int triggerMode) throws RemoteException {
        remote.checkPluginUpdate(packageNames, triggerMode, new PluginCheckCallback.Stub() {
            @Override
            public void onCheckResult(int code, String message) throws RemoteException {
                LogUtil.logInfo("Plugin_OUC", "startAutoCheck: status = "
                        + code + ", message = " + message);
                // 记录上次检查时间戳
                PreferenceUtils.putLong("plugin_update_last_auto_check_time_key", System.currentTimeMillis());
                if (code == 0) {
                    // 如果启用自动下载
                    int downloadMode = getAutoDownloadMode();
                    if (downloadMode != 0) {
                        // 获取有更新的插件
                        List<NewVersionPlugin> packageList = getPluginsForPackages(packageNames);
                        // 检查是否需要下载
                        autoDownloadPlugin(packageList, downloadMode, -1);
                    }
                }
                // 取消绑定服务
                unbindConnection(connection);
                finishAutoCheck(pluginState);
            }
        });
    }

    private static List newLowRuleGroupList(String key) {
        return new ArrayList();
    }

    /**
     * Null-safe unbind. Android throws IllegalArgumentException for a connection that is not
     * bound; it is caught, so an extra unbind only logs.
     */
    final void unbindConnection(ServiceConnection connection) {
        if (connection == null) {
            return;
        }
        try {
            UpdateServiceHelper.getApplication().unbindService(connection);
        } catch (IllegalArgumentException exception) {
            LogUtil.logError("Plugin_OUC", "unBinderService IllegalArgumentException");
        }
    }

    /**
     * Starts one remote character task per distinct appId, sharing remainingCount and the failure
     * list among all callbacks. An appId with a negative status is recorded as failed, so
     * endDownload leaves it out of rescheduling. When checkCharacterDownloadEnd reports the
     * session over, the connection is unbound and the character downloading flag cleared. Example:
     * versions for appIds X, X and Y start two tasks with remainingCount 2.
     */
    final void autoDownloadCharacterOnBinder(ServiceConnection connection, CharacterRemote networkType, List<BetaVersionInfo> mainPackageNames, int triggerMode) throws RemoteException {
        List<String> appIds = mainPackageNames.stream().map(BetaVersionInfo::getAppId).distinct()
                .collect(Collectors.toList());
        AtomicInteger remainingCount = new AtomicInteger(appIds.size());
        List<String> extrasPriorityPlugins = new ArrayList<>();
        for (String appId : appIds) {
            LogUtil.logInfo("Character_OUC", "downloadCharacterOnBinder: mainPackageNames = " + appIds);
            networkType.runCharacterTask(appId, triggerMode, new DownloadCallback.DorreNoCallbackStub() {
                @Override
                public void onSpaceNotEnough(long requested, long available)
                        throws RemoteException {
                    LogUtil.logWarn("Character_OUC", "downloadCharacterOnBinder: onSpaceNotEnough needSpace = "
                            + requested + "remainingSpace: " + available);
                }

                @Override
                public void onStatusUpdate(int status, int errorCode, String message)
                        throws RemoteException {
                    LogUtil.logInfo("Character_OUC", "AutoDownload: status = "
                            + status + " , errorCode: " + errorCode + " , message = " + message);
                    if (status < 0) {
                        extrasPriorityPlugins.add(appId);
                    }
                    if (checkCharacterDownloadEnd(appId, status, triggerMode, remainingCount, extrasPriorityPlugins)) {
                        // 完成下载
                        unbindConnection(connection);
                        finishAutoDownload(characterState);
                    }

                }

                @Override
                public void onDownloadProgress(int progress) throws RemoteException {
                    LogUtil.logSampled("Character_OUC", "downloadCharacterOnBinder: "
                            + "versionIds = " + appId + "progress: " + progress, progress);
                }

                @Override
                public int getVersion() throws RemoteException {
                    return 0;
                }
            });
        }
    }

    private static String getProcessName(ActivityManager.RunningAppProcessInfo process) {
        return process.processName;
    }

    /**
     * Registers a constraint wait through a static platform-extension method found by reflection,
     * passing the packages, rule flags, result sender and timeout. It returns the session id when
     * the method returns an Integer; null, any other type or a reflective failure yields -1, which
     * checkInstallConstraints treats as not allowed.
     */
    private int waitForInstallConstraints(List<String> packageNames, int ruleFlags,
                                          IntentSender intentSender, long extras) {
        final String CLASS_PACKAGE_MANAGER_EX =
                "com.hihonor.android.content.pm.PackageManagerEx";
        final String METHOD_WAIT_FOR_INSTALL_CONSTRAINTS =
                "waitForInstallConstraints";
        try {
            Class<?> clz = Class.forName(CLASS_PACKAGE_MANAGER_EX);
            Method method = clz.getMethod(METHOD_WAIT_FOR_INSTALL_CONSTRAINTS, List.class,
                    int.class, IntentSender.class, long.class);
            // extras is the timeout in milliseconds: installPluginsByConditions passes 0 and
            // installPluginGroups passes 604800000, which is 7 days.
            Object result = method.invoke(null, packageNames, ruleFlags, intentSender, extras);
            LogUtil.logInfo("Plugin_OUC", "waitForInstallConstraints, sessionIdResult = " + result);
            if (result instanceof Integer) {
                int sessionId = (Integer) result;
                return sessionId;
            }
            return -1;
        } catch (ClassNotFoundException | NoSuchMethodException |
                 InvocationTargetException | IllegalAccessException exception) {
            LogUtil.logError("Plugin_OUC", "waitForInstallConstraints exception",
                    exception);
        }
        return -1;
    }

    /**
     * Ends a download round: it finishes and cancels this type's download jobs, then checks
     * whether work is left apart from the items that just failed. Plugins go back through
     * autoDownloadPlugin, which schedules a job or cancels when nothing remains; characters
     * schedule a download job only if some active version is left.
     */
    private void endDownload(int updateType, List<String> failedData, int downloadMode) {
        finishDownloadJobs(updateType, false);
        cancelDownloadJobs(updateType);
        if (updateType == PLUGIN_UPDATE_TYPE) {
            List<NewVersionPlugin> pluginList = getAutoUpdatePlugins();
            // Version IDs that failed this round are removed, so they are not queued again right
            // away.
            pluginList.removeIf(item -> containsVersion(failedData, item));
            autoDownloadPlugin(pluginList, downloadMode, -1);
        } else if (updateType == CHARACTER_UPDATE_TYPE) {
            List<BetaVersionInfo> versions = DorreNoUtils
                    .queryVersionsByStatus(PluginUpdatePolicy.ACTIVE_STATUSES);
            versions.removeIf(
                    item -> containsCharacterVersion(failedData, item));
            // Reschedules only when some active character version has an appId that did not fail.
            if (!versions.isEmpty()) {
                scheduleCharacterDownloadJob(-1);
            }
        } else {
            LogUtil.logWarn("Plugin_OUC", "downloadEnd updateType is error");
        }
    }

    /**
     * Membership test of one package name against the running process names. It posts the
     * running-process reports, carrying the package and trigger mode, before returning.
     */
    private static boolean isPackageRunning(Set nameSet, int schedule, String requestCode, String item) {
        boolean isContains = nameSet.contains(item);
        LogUtil.logInfo("Character_OUC", "installOnBinderByCharacter:packageName = "
                + item + " , isContains is " + isContains);
        String message = "301|install process running|" + item + "|" + schedule;
        CharacterReporter.postMainPackageError(14031, message, requestCode);
        CharacterReporter.postUpdateFinishStatusReport(301, requestCode, -11, message);
        return isContains;
    }

    /**
     * Splits the plugins into version-ID groups with groupVersionIdsByRule and issues one remote
     * download per group, sharing remainingCount and the failure list among all callbacks. A
     * negative status adds the whole group's version IDs to the failure list. Example: groups [v1,
     * v2] and [v3] set remainingCount to 2; if [v3] ends with -2 and [v1, v2] with 5, then the
     * status-5 package is offered for install and v3 is left out when endDownload reschedules.
     */
    final void downloadPluginOnBinder(ServiceConnection connection, PluginRemote remote, List<NewVersionPlugin> plugins, int triggerMode) throws RemoteException {
        List<List<String>> versionIds = groupVersionIdsByRule(plugins);
        LogUtil.logInfo("Plugin_OUC", "downloadOnBinder: versionIds = " + versionIds);
        AtomicInteger remainingCount = new AtomicInteger(versionIds.size());
        List<String> vertList = new ArrayList<>();
        for (List<String> nVersionLists : versionIds) {
            remote.downloadPluginVersions(nVersionLists, triggerMode, new PluginInstallCallback.Stub() {
                @Override
                public void onStatus(String packageName, int status, int errorCode, String message) {
                    LogUtil.logInfo("Plugin_OUC", "AutoDownload: status = "
                            + status + " , errorCode: " + errorCode + " , message = " + message);
                    if (status < 0) {
                        vertList.addAll(nVersionLists);
                    }
                    if (checkPluginDownloadEnd(packageName, status, triggerMode, remainingCount, vertList)) {
                        unbindConnection(connection);
                        finishAutoDownload(pluginState);
                    }
                }

                @Override
                public void onProgress(String packageName, int progress) {
                    // 在这里处理下载进度更新
                    LogUtil.logSampled("Plugin_OUC", "AutoDownload: packageName = " + packageName
                            + "progress: " + progress, progress);
                }
            });
        }
    }

    private static boolean hasStatus(int status, NewVersionPlugin plugin) {
        return plugin.getStatus() == status;
    }

    private static boolean isDownloaded(NewVersionPlugin plugin) {
        return plugin.getStatus() == 201;
    }

    /**
     * True when item has a running process in processes, as decided by PowerKitResourceManager.
     */
    private static boolean isAllowedPackage(List processes, String item) {
        PowerKitResourceManager instance = PowerKitResourceManager.getInstance();
        return instance.isProcessRunning(processes, item);
    }

    /**
     * Appends plugins to the existing list for packageName, changing that list in place, or stores
     * the given list itself when the package is new, so later merges extend that same list object.
     */
    private static void mergeInto(Map group, String packageName, List plugins) {
        Object existing = group.get(packageName);
        if (existing != null) {
            ((List) existing).addAll(plugins);
        } else {
            group.put(packageName, plugins);
        }
    }

    /**
     * Merges one jobId's package map into installPlugins: an existing job gets each package merged
     * through mergeInto, and a new job stores packagePluginMap by reference rather than a copy.
     */
    private static void mergeGroup(Map installPlugins, Integer jobId, Map packagePluginMap) {
        Object installGroup = installPlugins.get(jobId);
        if (installGroup != null) {
            packagePluginMap.forEach(
                    (packageName, pluginList) -> mergeInto((Map) installGroup, (String) packageName, (List) pluginList));
        } else {
            installPlugins.put(jobId, packagePluginMap);
        }
    }

    /**
     * Binds a PluginInstallNowConnection without checking the bindService result; that connection
     * uses step 0, so finishStep only logs for it.
     */
    private void bindPluginInstallNow(int scheduleMode, String desc) {
        Intent intent = buildPluginServiceIntent();
        UpdateServiceHelper.getApplication().bindService(intent,
                new PluginInstallNowConnection(this, scheduleMode, desc),
                Context.BIND_AUTO_CREATE);
    }

    private void bindCharacterInstallNow(int scheduleMode, String desc) {
        Intent intent = DorreNoUtils.createUpdateServiceIntent();
        UpdateServiceHelper.getApplication().bindService(intent,
                new CharacterInstallNowConnection(this, scheduleMode, desc),
                Context.BIND_AUTO_CREATE);
    }

    /**
     * Filter for installRemainingGroups: keeps the groups whose rule-flag key carries the high
     * flag, as judged by PluginRuleUtils.
     */
    private static boolean isFirstGroupAllowed(Map.Entry entry) {
        return PluginRuleUtils.hasHighFlag((Integer) entry.getKey());
    }

    /**
     * Folds every key from both group maps into one flag value with PluginRuleUtils.mergeFlags,
     * starting from 0. Two empty key sets give 0.
     */
    private int combineRuleFlags(Collection<Integer> installOnBinderFlags, Collection<Integer> installBySomeConditionFlags) {
        int mergedFlags = 0;

        for (Integer flag : installOnBinderFlags) {
            mergedFlags = PluginRuleUtils.mergeFlags(mergedFlags, flag);
        }
        for (Integer flag : installBySomeConditionFlags) {
            mergedFlags = PluginRuleUtils.mergeFlags(mergedFlags, flag);
        }
        return mergedFlags;
    }

    private static boolean isSecondGroupAllowed(Map.Entry entry) {
        return PluginRuleUtils.hasHighFlag((Integer) entry.getKey());
    }

    /**
     * Gets the package list through reflection: a static getInstance(Context) on the platform
     * plugin manager, then its getAutoUpdatePackages. A null result or a reflective failure yields
     * an empty immutable list. The cast is unchecked, so the elements are whatever the platform
     * returns.
     */
    private List<String> queryAutoUpdatePackages() {
        try {
            // 使用PluginUpdateManager类获取自动更新包名列表
            Class<?> clz = Class.forName("com.hihonor.android.app.pluginmanager.PluginUpdateManager");
            Method m = clz.getMethod("getInstance", Context.class);
            Object pluginUpdateManagerObj = m.invoke(null, UpdateServiceHelper.getApplication());
            // 获取getAutoUpdatePackages方法并执行
            Method method = clz.getMethod("getAutoUpdatePackages");
            Object autoUpdatePackagesObj = method.invoke(pluginUpdateManagerObj);
            LogUtil.logInfo("Plugin_OUC", "autoUpdatePackages: " + autoUpdatePackagesObj);
            if (autoUpdatePackagesObj != null) {
                return (List<String>) autoUpdatePackagesObj;
            }
        } catch (ClassNotFoundException | NoSuchMethodException |
                 InvocationTargetException | IllegalAccessException exception) {
            // 输出异常信息
            LogUtil.logError("Plugin_OUC", "setHep exception is " + exception.getMessage());
        }
        return Collections.emptyList();
    }

    /**
     * Complement of isFirstGroupAllowed, used for the third pass of installRemainingGroups.
     */
    private static boolean isFirstGroupBlocked(Map.Entry entry) {
        return PluginRuleUtils.hasHighFlag((Integer) entry.getKey()) == false;
    }

    /**
     * Builds the download batches: one batch per package and network type, keyed as
     * packageName_networkType. Batches of auto-update-enabled plugins come first, in HashMap order
     * within each side. Example: p1 and p2 of package A, both auto-enabled with the same network
     * type, plus p3 of A not auto-enabled, give [[p1, p2], [p3]], so remainingCount starts at 2.
     */
    private List<List<String>> groupVersionIdsByRule(List<NewVersionPlugin> plugins) {
        Map<String, List<String>> highPriorityGroups = new HashMap<>();
        Map<String, List<String>> lowPriorityGroups = new HashMap<>();

        for (NewVersionPlugin plugin : plugins) {
            PluginRule2 rule = PluginRuleUtils.createRuleAttributes(plugin.getHighRuleAttr(), plugin.getLowRuleAttr());
            String groupKey = plugin.getPackageName() + "_" + rule.getUpdateNetworkType();

            if (rule.isAutoUpdateEnabled()) {
                List<String> highGroupList = highPriorityGroups.computeIfAbsent(groupKey, key -> newHighRuleList(key));
                highGroupList.add(plugin.getVersionId());
            } else {
                List<String> lowGroupList = lowPriorityGroups.computeIfAbsent(groupKey, key -> newLowRuleList(key));
                lowGroupList.add(plugin.getVersionId());
            }
        }

        // 将结果合并，高优先级组在前
        List<List<String>> result = new ArrayList<>();
        result.addAll(highPriorityGroups.values());
        result.addAll(lowPriorityGroups.values());
        return result;
    }

    private static boolean isSecondGroupBlocked(Map.Entry entry) {
        return PluginRuleUtils.hasHighFlag((Integer) entry.getKey()) == false;
    }

    /**
     * Builds the IntentSender handed to the platform constraint wait. It targets
     * InstallConstrainsResultService and carries the sync flag and the version IDs, so the result
     * can be matched to these plugins.
     */
    private IntentSender createInstallResultSender(boolean isInstallNow, List<NewVersionPlugin> plugins) {
        Application application = UpdateServiceHelper.getApplication();
        Intent intent = new Intent(application, InstallConstrainsResultService.class);
        intent.setAction("com.hihonor.pluginupdate.ACTION_PLUGIN_INSTALL_CONSTRAINS_RESULT");
        intent.putExtra("IS_SYNC_CALL", isInstallNow);
        String[] versionIDs = plugins.stream()
                .map(NewVersionPlugin::getVersionId).toArray(PluginUpdateScheduler::newStringArray);
        intent.putExtra("VERSION_IDS", versionIDs);
        // The request code is the hash of a random UUID plus the current time, so each call gets
        // its own PendingIntent; a fixed code would let FLAG_UPDATE_CURRENT overwrite the extras
        // of an earlier pending sender.
        int uniqueId = (UUID.randomUUID().toString() + System.currentTimeMillis()).hashCode();
        LogUtil.logInfo("Plugin_OUC", "create intent sender, versions:"
                + Arrays.toString(versionIDs) + ",uniqueId:" + uniqueId);
        PendingIntent pending = PendingIntent.getService(application, uniqueId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        return pending.getIntentSender();
    }

    /**
     * Schedules both plugin install jobs: the charging job without delay and the non-charging job
     * after delay.
     */
    private static void scheduleNightPluginInstall(boolean isForegroundApp, long delay) {
        PluginInstallJobCharge.INSTANCE.scheduleJob(0, 0, isForegroundApp);
        PluginInstallJobNonCharge.INSTANCE.scheduleJob(delay, 0, isForegroundApp);
    }

    /**
     * 获取 PluginUpdateScheduler 实例
     *
     * @return PluginUpdateScheduler 实例
     */
    public static PluginUpdateScheduler getInstance() {
        // 如果实例不存在，创建一个新的实例
        if (instance == null) {
            // 使用 synchronized 关键字确保线程安全
            synchronized (PluginUpdateScheduler.class) {
                if (instance == null) {
                    // 记录日志，指示正在创建新实例
                    LogUtil.logInfo("Plugin_OUC", "instance is null, create it.");
                    // 创建新的 PluginUpdateScheduler 实例
                    instance = new PluginUpdateScheduler();
                }
            }
        }
        // 始终返回实例
        return instance;
    }

    /**
     * Character install jobs follow the same pattern: the charging job without delay, the
     * non-charging job after delay.
     */
    private static void scheduleNightCharacterInstall(long delay) {
        CharacterInstallJobCharge.INSTANCE.scheduleJob(0, 0, true);
        CharacterInstallJobNonCharge.INSTANCE.scheduleJob(delay, 0, true);
    }

    /**
     * Also catches NoSuchMethodError, an Error that the reflective catch in
     * queryAutoUpdatePackages does not cover.
     */
    private List<String> getAutoUpdatePackages() {
        try {
            return queryAutoUpdatePackages();
        } catch (NoSuchMethodError exception) {
            LogUtil.logError("Plugin_OUC", "getPluginAutoUpdatePackages:Auto upgrade not supported.");
        }
        return Collections.emptyList();
    }

    /**
     * The network type comes from PluginUpdatePolicy's metered choice, and both character download
     * jobs get it; only the non-charging job is delayed.
     */
    private static void scheduleNightCharacterDownload(long delay) {
        int networkType = PluginUpdatePolicy.getNetworkTypeMetered();
        CharacterDownloadJobCharge.INSTANCE.scheduleJob(0, networkType, false);
        CharacterDownloadJobNonCharge.INSTANCE.scheduleJob(delay, networkType, false);
    }

    /**
     * installSource receives the network type chosen in autoDownloadPlugin; only the non-charging
     * job waits for the delay.
     */
    private static void scheduleNightPluginDownload(int installSource, long schedule) {
        PluginDownloadJobCharge.INSTANCE.scheduleJob(0, installSource, false);
        PluginDownloadJobNonCharge.INSTANCE.scheduleJob(schedule, installSource, false);
    }

    /**
     * Explicit intent that names both the package and the class of the plugin service plus an
     * action, so bindService targets exactly that component.
     */
    private Intent buildPluginServiceIntent() {
        Intent intent = new Intent();
        ComponentName cn = new ComponentName("com.hihonor.ouc", "com.hihonor.tallavex.plugin.PluginService");
        intent.setComponent(cn);
        intent.setAction("com.hihonor.pluginupdate.action.auto_update");
        return intent;
    }

    /**
     * Flattens one package entry's plugin list, for refreshInstallJob's space check over all
     * packages.
     */
    private static Stream streamGroupValues(Map.Entry entry) {
        return ((List) entry.getValue()).stream();
    }

    /**
     * Collects the plugins whose rule is not install-by-package under packageName, keyed by each
     * plugin's install flags; the plugins chosen here are exactly those that
     * groupNonConditionalPlugins skips.
     */
    private Map<Integer, Map<String, List<NewVersionPlugin>>> groupConditionalPlugins(String packageName, List<NewVersionPlugin> plugins) {
        Map<Integer, Map<String, List<NewVersionPlugin>>> installPlugins = new HashMap();
        Map<String, List<NewVersionPlugin>> someConditionPlugins = new HashMap();
        for (NewVersionPlugin plugin : plugins) {
            PluginRule2 rule = PluginRuleUtils.createRuleAttributes(plugin.getHighRuleAttr(), plugin.getLowRuleAttr());
            if (rule.isInstallByPackage()) {
                continue;
            }
            List conditionalGroup = someConditionPlugins.computeIfAbsent(packageName, key -> newConditionalGroupList(key));
            conditionalGroup.add(plugin);
            installPlugins.put(rule.getInstallFlags(), someConditionPlugins);
        }
        return installPlugins;
    }

    /**
     * Entry point of an automatic check, run on the pool by startAutoCheckAsync. If the startup
     * guide is unfinished or both switches are off, the network retry job is cancelled and nothing
     * starts. Without a network a retry job is scheduled, with an error report when characters
     * have dependencies. Otherwise the retry job is cancelled and the character check (only with
     * dependencies) and the plugin check start; they use separate TaskStates, so one side being
     * busy does not block the other.
     */
    private void startAutoCheck(int reason) {
        // 开机向导未完成或自动更新开关关闭时，结束检查
        boolean isStartupGuided = HnUpdateUtils.isStartupGuideFinished(UpdateServiceHelper.getApplication());
        if (!isStartupGuided || getAutoDownloadMode() == 0) {
            LogUtil.logInfo("Plugin_OUC", "startAutoCheck:startup guide not finish or switch off.");
            // 取消网络检查作业
            NetworkCheckJobService.cancelAutoCheckJob(UpdateServiceHelper.getApplication());
        } else {
            // 自动检查
            LogUtil.logInfo("Plugin_OUC", "startAutoCheck: triggerReason = " + reason);
            boolean characterDependencyFlag = DorreNoUtils.hasDependencies();
            // 判断网络是否可用
            if (!NetworkUtils.isNetworkAvailable(UpdateServiceHelper.getApplication())) {
                LogUtil.logWarn("Plugin_OUC", "startAutoCheck: network is not available");
                if (characterDependencyFlag) {
                    CharacterReporter.postInstalledErrorReport(14011, "301|net error|" + reason);
                }
                // 安排网络检查作业，网络可用后再检查
                NetworkCheckJobService.scheduleAutoCheck(UpdateServiceHelper.getApplication());
                return;
            }

            // The network is up, so any pending retry job is cancelled before the checks start.
            NetworkCheckJobService.cancelAutoCheckJob(UpdateServiceHelper.getApplication());
            if (characterDependencyFlag) {
                triggerCharacterCheck(reason);
            }
            // 触发插件检查
            triggerPluginCheck(reason);
            CharacterReporter.reportPmsAndObtainVersionCode("");
        }
    }

    /**
     * Takes only install-by-package plugins and splits them by isAutoUpdateEnabled, folding each
     * side's install flags with mergeInstallFlags. It returns up to two entries keyed by the
     * folded flags, each mapping packageName to its plugins, and leaves out an empty side.
     * Example: two auto-enabled plugins whose flags fold to F and one other with G give {F: {pkg:
     * [p1, p2]}, G: {pkg: [p3]}}.
     */
    private Map<Integer, Map<String, List<NewVersionPlugin>>> groupNonConditionalPlugins(String installPlugins, List<NewVersionPlugin> runOnceGroups) {
        Map<String, List<NewVersionPlugin>> runOnceGroup = new HashMap();
        Map<String, List<NewVersionPlugin>> syncInstallPackages = new HashMap();
        int runOnceFlags = 0;
        int syncFlags = 0;

        for (NewVersionPlugin plugin : runOnceGroups) {
            PluginRule2 rule = PluginRuleUtils.createRuleAttributes(plugin.getHighRuleAttr(), plugin.getLowRuleAttr());

            if (!rule.isInstallByPackage()) {
                continue;
            }

            if (!rule.isAutoUpdateEnabled()) {
                syncFlags = rule.mergeInstallFlags(syncFlags);
                List<NewVersionPlugin> syncGroup = syncInstallPackages.computeIfAbsent(installPlugins, key -> newLowRuleGroupList(key));
                syncGroup.add(plugin);
            } else {
                runOnceFlags = rule.mergeInstallFlags(runOnceFlags);
                List<NewVersionPlugin> runOnceGroup1 = runOnceGroup.computeIfAbsent(installPlugins, key -> newHighRuleGroupList(key));
                runOnceGroup1.add(plugin);
            }
        }

        Map<Integer, Map<String, List<NewVersionPlugin>>> installOnBinderGroups = new HashMap<>();
        if (!runOnceGroup.isEmpty()) {
            installOnBinderGroups.put(runOnceFlags, runOnceGroup);
        }
        if (!syncInstallPackages.isEmpty()) {
            installOnBinderGroups.put(syncFlags, syncInstallPackages);
        }
        return installOnBinderGroups;
    }

    /**
     * Binds the character install connection on a pool thread. taskId serves as both stepArg and
     * the connection's task id, and a failed bindService releases the task at once through
     * finishUpdateTask.
     */
    private void bindCharacterInstallService(int taskId, List versions, int triggerMode, TaskState taskState) {
        CharacterInstallConnection connection =
                new CharacterInstallConnection(this, STEP_INSTALL,
                        taskId, versions,
                        triggerMode, taskState, taskId);
        Intent intent = DorreNoUtils.createUpdateServiceIntent();
        if (!UpdateServiceHelper.getApplication().bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            finishUpdateTask(taskState, taskId);
            return;
        }
    }

    private long getNightUsedTime(int updateType) {
        Long fromValue = nightUsedTimes.get(updateType);
        return fromValue == null ? 0L : fromValue;
    }

    /**
     * Binds the character download connection; a failed bind clears the downloading flag that
     * startCharacterAutoDownload set.
     */
    private void bindCharacterDownloadService(List versions, int scheduleMode, TaskState taskState) {
        Intent intent = DorreNoUtils.createUpdateServiceIntent();
        CharacterAutoDownloadConnection connection =
                new CharacterAutoDownloadConnection(this,
                        STEP_DOWNLOAD, 0, versions, scheduleMode);
        if (!UpdateServiceHelper.getApplication().bindService(intent, connection,
                Context.BIND_AUTO_CREATE)) {
            finishAutoDownload(taskState);
        }
    }

    /**
     * Tries an immediate plugin install and falls back to scheduling. isOutNightLimitTime runs
     * first and also restamps the night clock; if the stored usage already reached 3 minutes, the
     * job is set for after the night window. A failing thermal or battery check, or a false from
     * startPluginAutoInstall, schedules with delay -1. Returns true only when an install task was
     * started.
     */
    public boolean nowInstallOrScheduleJob(List<NewVersionPlugin> extras, int downloadMode, int scheduleMode) {
        // 按包名分组可自动安装的插件
        Map<String, List<NewVersionPlugin>> allowAutoInstallPlugins = PluginUpdatePolicy.groupByPackageName(extras,
                downloadMode);
        // 如果没有包
        if (allowAutoInstallPlugins.isEmpty()) {
            LogUtil.logWarn("Plugin_OUC", "nowInstallOrScheduleJob allowAutoInstallPlugins is empty");
            return false;
        }
        LogUtil.logInfo("Plugin_OUC", "nowInstallOrScheduleJob start");
        // allGroupsPassCheck's result is passed on as the isForegroundApp argument of the install
        // jobs.
        boolean isHep = PluginUpdatePolicy.allGroupsPassCheck(allowAutoInstallPlugins);
        if (isOutNightLimitTime(PLUGIN_UPDATE_TYPE, scheduleMode)) {
            scheduleAutoInstallJob(PluginNightUpdate.getMillisUntilNightEnd(), isHep);
            return false;
        } else if (!isAllowAutoInstall(false)
                || !startPluginAutoInstall(allowAutoInstallPlugins, scheduleMode)) {
            scheduleAutoInstallJob(-1, isHep);
            return false;
        }
        return true;
    }

    /**
     * Character counterpart of nowInstallOrScheduleJob. Too little install space posts reports for
     * each distinct appId and returns false without scheduling anything; the night and condition
     * fallbacks schedule character install jobs instead.
     */
    public boolean nowInstallOrScheduleCharacterJob(int scheduleMode) {
        List<BetaVersionInfo> characterVersions = DorreNoUtils.queryNeedInstallVersions(null);
        if (characterVersions.isEmpty()) {
            LogUtil.logWarn("Character_OUC", "nowInstallOrScheduleJobByCharacter allowAutoInstallVersions is empty");
            return false;
        }
        if (!PluginUpdatePolicy.hasEnoughInstallSpace(characterVersions)) {
            LogUtil.logWarn("Character_OUC", "nowInstallOrScheduleJobByCharacter space not enough");
            List<String> packageNames = characterVersions.stream().map(BetaVersionInfo::getAppId)
                    .distinct().collect(Collectors.toList());
            CharacterReporter.postErrorForPackages(14031, "301|install failedChecker|Space", packageNames);
            CharacterReporter.postUpdateFinishForPackages(301, packageNames, -11, "301|install failedChecker|Space");
            return false;
        }
        LogUtil.logInfo("Character_OUC", "nowInstallOrScheduleJobByCharacter start");
        if (isOutNightLimitTime(CHARACTER_UPDATE_TYPE, scheduleMode)) {
            scheduleCharacterAutoInstallJob(PluginNightUpdate.getMillisUntilNightEnd());
            return false;
        } else if (!isAllowAutoInstall(false)
                || !startCharacterAutoInstall(characterVersions, scheduleMode)) {
            scheduleCharacterAutoInstallJob(-1);
            return false;
        }
        return true;
    }

    /**
     * Binding runs on a pool thread; the connection asks the plugin service to install now and
     * then unbinds itself.
     */
    public void installPluginNowAsync(int scheduleMode, String desc) {
        ThreadPoolManager.getInstance().execute(() -> bindPluginInstallNow(scheduleMode, desc));
    }

    /**
     * Same as installPluginNowAsync for the character service.
     */
    public void installCharacterNowAsync(int scheduleMode, String desc) {
        ThreadPoolManager.getInstance().execute(() -> bindCharacterInstallNow(scheduleMode, desc));
    }

    /**
     * With checkScreen true the screen must be off. Then a thermal checker and a battery checker,
     * built with fixed arguments, must all pass through CheckerChainUtils. The callers here pass
     * false, so only the two checkers decide.
     */
    public boolean isAllowAutoInstall(boolean checkScreen) {
        if (checkScreen && !SystemInfoUtils.isScreenOff()) {
            LogUtil.logInfo("Plugin_OUC", "isAllowAutoInstall: Night screen on");
            return false;
        }
        List<ConditionChecker> cmdList = new ArrayList<>();
        cmdList.add(new ThermalChecker(38000));
        cmdList.add(new BatteryChecker(30, 10));
        return CheckerChainUtils.passesAll(cmdList);
    }

    /**
     * 检查系统的自动更新设置是否开启。
     * 此方法通过调用 {@link DeviceInfoUtils#isAutomaticUpdateEnabled()} 来确定系统的自动更新设置是否已启用。
     *
     * @return 如果系统的自动更新设置已开启，则返回true；否则返回false。
     */
    public boolean isAutoUpdateSwitchOn() {
        return DeviceInfoUtils.isAutomaticUpdateEnabled();
    }

    /**
     * Resumes pending work on a pool thread once the user is unlocked and the download mode is not
     * 0. Plugin downloads and install jobs are re-evaluated for the auto-update packages. Modes 1
     * and 2, the two with the auto-download switch on, also re-evaluate character downloads and
     * installs.
     */
    public void restoreUpgrade() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (!HnUpdateUtils.isUserUnlocked2(UpdateServiceHelper.getApplication())) {
                    LogUtil.logInfo("Plugin_OUC", "restoreUpgrade: is locked");
                    return;
                }
                int mode = getAutoDownloadMode();
                if (mode == 0) {
                    LogUtil.logInfo("Plugin_OUC", "restoreUpgrade:Auto download switch closed");
                    return;
                }
                LogUtil.logInfo("Plugin_OUC", "restore upgrade start");
                List<String> packages = getAutoUpdatePackages();
                if (SystemInfoUtils.isListNotEmpty(packages)) {
                    List<NewVersionPlugin> extrasPriorityPlugins = getPluginsForPackages(packages);
                    autoDownloadPlugin(extrasPriorityPlugins, mode, -1);
                    refreshInstallJob(extrasPriorityPlugins, mode, false);
                }
                if (mode == 1 || mode == 2) {
                    autoDownloadCharacter(-1);
                    refreshCharacterInstallJob();
                }
            }
        });
    }

    /**
     * Does nothing while the user is locked; otherwise job scheduling is posted to the main
     * thread, so callers on pool threads return at once.
     */
    public void scheduleAutoInstallJob(long delay, boolean isForegroundApp) {
        if (!HnUpdateUtils.isUserUnlocked2(UpdateServiceHelper.getApplication())) {
            LogUtil.logInfo("Plugin_OUC", "scheduleAutoInstallJobService:isUserLocked");
            return;
        }
        ThreadPoolManager.getInstance().postToMain(() -> scheduleNightPluginInstall(isForegroundApp, delay));
    }

    public void scheduleCharacterAutoInstallJob(long delay) {
        if (!HnUpdateUtils.isUserUnlocked2(UpdateServiceHelper.getApplication())) {
            LogUtil.logInfo("Character_OUC", "scheduleCharacterAutoInstallJobService:isUserLocked");
            return;
        }
        ThreadPoolManager.getInstance().postToMain(() -> scheduleNightCharacterInstall(delay));
    }

    public void scheduleCharacterDownloadJob(long delay) {
        if (!HnUpdateUtils.isUserUnlocked2(UpdateServiceHelper.getApplication())) {
            LogUtil.logInfo("Character_OUC", "scheduleDownloadJobService:isUserLocked");
            return;
        }
        ThreadPoolManager.getInstance().postToMain(() -> scheduleNightCharacterDownload(delay));
    }

    /**
     * Schedules a character install job and refreshes the night alarm only if versions are waiting
     * and there is enough space for all of them.
     */
    public void refreshCharacterInstallJob() {
        List<BetaVersionInfo> characterVersions = DorreNoUtils.queryNeedInstallVersions(null);
        if (characterVersions.isEmpty() || !PluginUpdatePolicy.hasEnoughInstallSpace(characterVersions)) {
            return;
        }
        scheduleCharacterAutoInstallJob(-1);
        NightUpdateHelper.refreshNightUpdateAlarm();
    }

    /**
     * For night trigger modes it starts a night session: it loads the persisted usage into
     * nightUsedTimes, stamps now as the start time, and reports whether that usage already reached
     * 3 whole minutes. Example: 200,000 ms gives 3 and true; 150,000 ms gives 2 and false; 0 or
     * less gives false. For characters the stored value comes from
     * NightUpdateHelper.getNightConsumePower. Non-night modes leave both maps unchanged.
     */
    public boolean isOutNightLimitTime(int updateType, int triggerMode) {
        long updateStartTime = 0L;
        if (updateType == PLUGIN_UPDATE_TYPE) {
            if (!PluginNightUpdate.isNightTriggerMode(triggerMode)) {
                return false;
            }
            long lastNightUsedTime = PluginNightUpdate.getLastNightUsedTime();
            putNightUsedTime(updateType, lastNightUsedTime);
            updateStartTime = System.currentTimeMillis();
            putUpdateStartTime(updateType, updateStartTime);

            LogUtil.logInfo("Plugin_OUC", "startAutoDownload: updateType = "
                    + updateType + ", updateStartTime = " + new Date(updateStartTime)
                    + " , lastNightUpdateTime = " + lastNightUsedTime);
            if (lastNightUsedTime <= 0) {
                return false;
            }
            return (int) (lastNightUsedTime / (1000 * 60)) >= 3;
        } else if (updateType == CHARACTER_UPDATE_TYPE) {
            if (!NightUpdateHelper.isNightUpdateTrigger(triggerMode)) {
                return false;
            }

            long lastNightUsedTime = NightUpdateHelper.getNightConsumePower();
            putNightUsedTime(updateType, lastNightUsedTime);
            updateStartTime = System.currentTimeMillis();
            putUpdateStartTime(updateType, updateStartTime);

            LogUtil.logInfo("Character_OUC", "startAutoDownload: updateType = " + updateType
                    + ", updateStartTime = " + new Date(updateStartTime)
                    + " , lastNightUpdateTime = " + lastNightUsedTime);

            if (lastNightUsedTime <= 0) {
                return false;
            }
            return (int) (lastNightUsedTime / (1000 * 60)) >= 3;
        }
        LogUtil.logWarn("Plugin_OUC", "isOutNightLimitTime:updateType is not right");
        return false;
    }

    /**
     * Does nothing while the user is locked; otherwise both plugin download jobs are scheduled on
     * the main thread with the given delay and network type.
     */
    public void scheduleNightPluginDownloadJob(long delay, int installSource) {
        if (!HnUpdateUtils.isUserUnlocked2(UpdateServiceHelper.getApplication())) {
            LogUtil.logInfo("Plugin_OUC", "scheduleDownloadJobService:isUserLocked");
            return;
        }
        ThreadPoolManager.getInstance().postToMain(() -> scheduleNightPluginDownload(installSource, delay));
    }

    /**
     * An empty list returns false rather than the true that allMatch gives for an empty stream.
     */
    public boolean hasAllStatus(int status) {
        // 获取可自动更新的插件列表
        List<NewVersionPlugin> extrasPriorityPlugins = getAutoUpdatePlugins();
        if (!SystemInfoUtils.isListNotEmpty(extrasPriorityPlugins)) {
            return false;
        }
        return extrasPriorityPlugins.stream().allMatch(item -> hasStatus(status, item));
    }

    /**
     * Schedules a plugin install job when grouped plugins exist and there is enough space for all
     * of them. With trigger true it first requires at least one unregistered plugin. Example:
     * restoreUpgrade passes false, so only emptiness and space matter there.
     */
    public void refreshInstallJob(List<NewVersionPlugin> extras, int updateType, boolean trigger) {
        Map<String, List<NewVersionPlugin>> runOnceGroups = PluginUpdatePolicy.groupByPackageName(extras,
                updateType);
        if (trigger && !PluginUpdatePolicy.hasUnregisteredPlugin(runOnceGroups)) {
            LogUtil.logWarn("Plugin_OUC", "not need refresh install job");
            return;
        }
        // 如果存在则刷新安装作业
        if (runOnceGroups.isEmpty()) {
            return;
        }
        List allNewVersionPlugins = (List) runOnceGroups.entrySet().stream()
                .flatMap(PluginUpdateScheduler::streamGroupValues).collect(Collectors.toList());
        if (PluginUpdatePolicy.hasEnoughInstallSpace(allNewVersionPlugins)) {
            boolean isHep = PluginUpdatePolicy.allGroupsPassCheck(runOnceGroups);
            scheduleAutoInstallJob(-1, isHep);
            PluginNightUpdate.refreshPluginNightUpdateAlarm();
        }
    }

    /**
     * True when at least one plugin has status 201, the value isDownloaded tests; null or empty
     * input gives false.
     */
    public boolean anyPluginDownloaded(List<NewVersionPlugin> packages) {
        if (!SystemInfoUtils.isListNotEmpty(packages)) {
            return false;
        }
        return packages.stream().anyMatch(item -> isDownloaded(item));
    }

    public boolean isAutoDownloadSwitchOn() {
        return HnUpdateUtils.isAutoDownloadSwitchOn();
    }

    public void startAutoCheckAsync(int reason) {
        ThreadPoolManager.getInstance().execute(() -> startAutoCheck(reason));
    }

    public void cancelPluginInstallJobs() {
        PluginInstallJobNonCharge.INSTANCE.cancelJob();
        PluginInstallJobCharge.INSTANCE.cancelJob();
    }

    /**
     * Refuses while a character download is in flight. Otherwise it sets the flag on the caller's
     * thread before posting the bind, so a second call made before the bind runs is already
     * rejected.
     */
    public void startCharacterAutoDownload(List<BetaVersionInfo> characterVersions, int scheduleMode) {
        // 角色插件下载
        TaskState state = characterState;
        if (state.isDownloading()) {
            LogUtil.logWarn("Character_OUC", "startAutoDownload: downloading!");
            return;
        }
        state.setDownloading(true);
        ThreadPoolManager.getInstance().execute(
                () -> bindCharacterDownloadService(characterVersions, scheduleMode, state));
    }

    public void cancelCharacterInstallJobs() {
        CharacterInstallJobNonCharge.INSTANCE.cancelJob();
        CharacterInstallJobCharge.INSTANCE.cancelJob();
    }

    /**
     * Allocates a task id, which makes the character state busy, and applies the CPU resource on
     * the caller's thread, then binds on the pool; finishUpdateTask releases both. Unlike
     * downloads, several install tasks may be pending at once, each with its own id.
     */
    public boolean startCharacterAutoInstall(List<BetaVersionInfo> characterVersions, int schedule) {
        if (characterVersions.isEmpty()) {
            LogUtil.logWarn("Character_OUC", "startCharacterAutoInstall, no new version");
            return false;
        }
        LogUtil.logInfo("Character_OUC", "startCharacterAutoInstall " + characterVersions.size());
        TaskState taskState = characterState;
        int taskId = taskState.allocateId();
        PowerKitResourceManager.getInstance().applyCpuResource("Character install");
        ThreadPoolManager.getInstance().execute(
                () -> bindCharacterInstallService(taskId, characterVersions, schedule, taskState));
        return true;
    }

    /**
     * 插件与角色均没有检查、下载或安装任务时为空闲
     *
     * @return 是否空闲
     */
    @Override
    public boolean test() {
        return !pluginState.isBusy() && !characterState.isBusy();
    }

    public void startPluginAutoDownload(List<NewVersionPlugin> vertList, int what) {
        // 插件下载
        TaskState state = pluginState;
        if (state.isDownloading()) {
            LogUtil.logWarn("Plugin_OUC", "startAutoDownload: downloading!");
            return;
        }
        state.setDownloading(true);
        ThreadPoolManager.getInstance().execute(() -> bindPluginDownloadService(vertList, what, state));
    }

    /**
     * Plugin counterpart of startCharacterAutoInstall; a null or empty map returns false before
     * any id or CPU resource is taken.
     */
    public boolean startPluginAutoInstall(Map<String, List<NewVersionPlugin>> s, int scheduleMode) {
        if (s == null || s.isEmpty()) {
            LogUtil.logWarn("Plugin_OUC", "startPluginAutoInstall, no new version");
            return false;
        }
        LogUtil.logInfo("Plugin_OUC", "startPluginAutoInstall " + s.size());
        TaskState taskState = pluginState;
        int taskId = taskState.allocateId();
        PowerKitResourceManager.getInstance().applyCpuResource("Plugin install");
        ThreadPoolManager.getInstance().execute(
                () -> bindPluginInstall(taskId, s, scheduleMode, taskState));
        return true;
    }

    /**
     * Schedules a character download job after schedule milliseconds when versions in an active
     * status exist and there is room. With none, or with too little space (reported for each
     * distinct appId), the character download jobs are cancelled instead.
     */
    public void autoDownloadCharacter(long schedule) {
        // 获取允许自动下载的角色版本
        List<BetaVersionInfo> versions = DorreNoUtils.queryVersionsByStatus(
                PluginUpdatePolicy.ACTIVE_STATUSES);
        if (versions.isEmpty()) {
            LogUtil.logWarn("Character_OUC", "no allow auto download character version");
            cancelDownloadJobs(200);
            return;
        }
        if (!PluginUpdatePolicy.hasEnoughDownloadSpace(versions)) {
            LogUtil.logWarn("Character_OUC", "character update space not enough");
            List<String> packageNames = versions.stream().map(BetaVersionInfo::getAppId)
                    .distinct().collect(Collectors.toList());
            CharacterReporter.postErrorForPackages(14021,
                    "301|download failedChecker|Space", packageNames);
            CharacterReporter.postUpdateFinishForPackages(301, packageNames, -5,
                    "301|download failedChecker|Space");
            cancelDownloadJobs(200);
            return;
        }
        scheduleCharacterDownloadJob(schedule);
    }

    /**
     * Groups vertList by rule key under mode what. Empty groups, or too little space for the whole
     * list, cancel the plugin download jobs. Otherwise a job is scheduled after delay, with a
     * network type chosen from the group keys.
     */
    public void autoDownloadPlugin(List<NewVersionPlugin> vertList, int what, long delay) {
        // 按规则分组来自动下载进程任务
        Map<Integer, List<NewVersionPlugin>> allowAutoDownloadPlugins = PluginUpdatePolicy.groupByRuleKey(vertList, what);
        if (allowAutoDownloadPlugins.isEmpty()) {
            LogUtil.logWarn("Plugin_OUC", "no allow auto download version");
            cancelDownloadJobs(100);
            return;
        }
        // 空间不足时直接取消自动下载任务
        if (!PluginUpdatePolicy.hasEnoughDownloadSpace(vertList)) {
            LogUtil.logWarn("Plugin_OUC", "update space not enough");
            cancelDownloadJobs(100);
            return;
        }
        // 安排自动下载作业
        scheduleNightPluginDownloadJob(delay, PluginUpdatePolicy.chooseDownloadNetworkType(allowAutoDownloadPlugins.keySet(), what));
    }

    /**
     * Finishes both character install jobs with the same interrupt flag.
     */
    public void finishCharacterInstallJobs(boolean isInterrupt) {
        CharacterInstallJobCharge.INSTANCE.finishJob(isInterrupt);
        CharacterInstallJobNonCharge.INSTANCE.finishJob(isInterrupt);
    }

    /**
     * Finishes both download jobs of one type; an unknown type only logs.
     */
    public void finishDownloadJobs(int updateType, boolean isInterrupt) {
        if (updateType == PLUGIN_UPDATE_TYPE) {
            PluginDownloadJobCharge.INSTANCE.finishJob(isInterrupt);
            PluginDownloadJobNonCharge.INSTANCE.finishJob(isInterrupt);
        } else if (updateType == CHARACTER_UPDATE_TYPE) {
            CharacterDownloadJobCharge.INSTANCE.finishJob(isInterrupt);
            CharacterDownloadJobNonCharge.INSTANCE.finishJob(isInterrupt);
        } else {
            LogUtil.logWarn("Plugin_OUC", "finishDownloadJobService:updateType is not right");
        }
    }

    /**
     * Finishes both plugin install jobs with the same interrupt flag.
     */
    public void finishPluginInstallJobs(boolean isInterrupt) {
        PluginInstallJobCharge.INSTANCE.finishJob(isInterrupt);
        PluginInstallJobNonCharge.INSTANCE.finishJob(isInterrupt);
    }

    public List<NewVersionPlugin> getAutoUpdatePlugins() {
        List<String> packages = getAutoUpdatePackages();
        return getPluginsForPackages(packages);
    }

    /**
     * Null or empty input returns a new modifiable ArrayList; otherwise the package list goes to
     * PluginUpdatePolicy.queryPluginsByVersionIds as is.
     */
    public List<NewVersionPlugin> getPluginsForPackages(List<String> packages) {
        if (!SystemInfoUtils.isListNotEmpty(packages)) {
            LogUtil.logWarn("Plugin_OUC", "autoUpdatePackageList is null or empty");
            return new ArrayList<>();
        }
        return PluginUpdatePolicy.queryPluginsByVersionIds(packages);
    }

    /**
     * Example: download switch only gives 2, update switch only gives 3, neither gives 0, which
     * disables checks in startAutoCheck and restoreUpgrade.
     */
    public int getAutoDownloadMode() {
        // 如果自动下载与升级都开启则为1
        boolean isAutoDownload = isAutoDownloadSwitchOn();
        boolean isAutoUpdate = isAutoUpdateSwitchOn();
        if (isAutoDownload && isAutoUpdate) {
            return 1;
        }
        if (isAutoDownload) {
            return 2;
        }
        if (isAutoUpdate) {
            return 3;
        }
        return 0;
    }

    /**
     * Base for plugin connections: it converts the binder to PluginRemote and points finishStep at
     * pluginState. Because it is an inner class, subclasses in other files call
     * scheduler.super(...) to supply the enclosing instance.
     */
    abstract class PluginServiceConnection extends ServiceBinderConnection<PluginRemote> {
        PluginServiceConnection() {
            super();
        }

        PluginServiceConnection(int step, int stepArg) {
            super(step, stepArg);
        }

        @Override
        public PluginRemote asInterface(IBinder service) {
            return PluginRemote.Stub.asInterface(service);
        }

        @Override
        public TaskState getState() {
            return pluginState;
        }
    }

    /**
     * Base for character connections: it converts the binder to CharacterRemote and points
     * finishStep at characterState.
     */
    abstract class CharacterServiceConnection extends ServiceBinderConnection<CharacterRemote> {
        CharacterServiceConnection() {
            super();
        }

        CharacterServiceConnection(int step, int stepArg) {
            super(step, stepArg);
        }

        @Override
        public CharacterRemote asInterface(IBinder service) {
            return CharacterRemote.Stub.asInterface(service);
        }

        @Override
        public TaskState getState() {
            return characterState;
        }
    }

    /**
     * 通用 ServiceConnection
     */
    private abstract class ServiceBinderConnection<T extends IInterface>
            implements ServiceConnection {
        // 当前所处步骤：检查、下载或安装
        private int step;
        // 安装步骤对应的任务id
        private int stepArg;

        /**
         * Step 0 matches no case in finishStep, so the install-now connections built this way only
         * log on failure.
         */
        private ServiceBinderConnection() {
            this(0, 0);
        }

        private ServiceBinderConnection(int step, int stepArg) {
            this.step = step;
            this.stepArg = stepArg;
        }

        /**
         * Runs on a pool thread. On success, implementations do their own unbinding and finishing;
         * a thrown RemoteException makes handleBinder do both.
         */
        public abstract void onBound(ServiceConnection conn, T binder) throws RemoteException;

        public abstract T asInterface(IBinder service);

        public abstract TaskState getState();

        /**
         * The service returned a null binder; the step's state is cleared, but the connection is
         * not unbound here.
         */
        @Override
        public void onNullBinding(ComponentName name) {
            ServiceConnection.super.onNullBinding(name);
            finishStep();
        }

        /**
         * Maps step to its cleanup: install removes the task id held in stepArg, check clears the
         * checking flag, and download clears the downloading flag.
         */
        private void finishStep() {
            final TaskState taskState = getState();
            if (taskState == null) {
                return;
            }
            switch (step) {
                case STEP_INSTALL:
                    finishUpdateTask(taskState, stepArg);
                    break;
                case STEP_CHECK:
                    finishAutoCheck(taskState);
                    break;
                case STEP_DOWNLOAD:
                    finishAutoDownload(taskState);
                    break;
                default:
                    LogUtil.logWarn("Plugin_OUC", "clearState other step " + step);
                    break;
            }
        }

        /**
         * Called on the main thread. onBound is moved to the pool because installPlugin and
         * handleCharacterInstall block on future.get() until the remote reports a terminal status.
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // 将binder交给子类处理
            final T binder = asInterface(service);
            // AIDL asInterface returns null for a null binder; the step is cleared and the
            // connection released at once.
            if (binder == null) {
                // 记录异常并结束当前步骤
                LogUtil.logWarn("Plugin_OUC", "onServiceConnected service connect error");
                finishStep();
                unbindConnection(this);
                return;
            }
            // 记录类名
            LogUtil.logInfo("Plugin_OUC", "onServiceConnected name: " + name.getClassName());
            ThreadPoolManager.getInstance().execute(() -> handleBinder(binder));
        }

        private void handleBinder(T binder) {
            try {
                onBound(this, binder);
            } catch (RemoteException exception) {
                // 记录异常并结束当前步骤
                LogUtil.logError("Plugin_OUC", "handlerBinder, RemoteException", exception);
                finishStep();
                unbindConnection(this);
            }
        }

        /**
         * The remote process went away: the step state is cleared so the scheduler is not left
         * busy, but the binding is not released here.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // 记录服务名
            LogUtil.logWarn("Plugin_OUC", "onServiceDisconnected name: " + name.getClassName());
            finishStep();
        }
    }

    /**
     * Busy state of one update type: a checking flag, a downloading flag and the ids of install
     * tasks still running. Every accessor locks the instance, and isBusy is true while any of the
     * three is set.
     */
    static class TaskState {
        private volatile boolean checking = false;
        private volatile boolean downloading = false;
        private volatile Set<Integer> pendingIds = new HashSet<>();
        /**
         * Ids start at 1 and increase by one per allocated task.
         */
        private AtomicInteger idCounter = new AtomicInteger();

        private TaskState() {
        }

        /**
         * Reserves an id and marks it pending in one locked step, so isBusy already reports busy
         * when the id is returned.
         */
        private int allocateId() {
            synchronized (this) {
                int id = idCounter.incrementAndGet();
                pendingIds.add(id);
                return id;
            }
        }

        private boolean isDownloading() {
            synchronized (this) {
                return downloading;
            }
        }

        private boolean isBusy() {
            synchronized (this) {
                return checking || downloading || !pendingIds.isEmpty();
            }
        }

        private void removeId(int id) {
            synchronized (this) {
                pendingIds.remove(id);
            }
        }

        private void setChecking(boolean typeValue) {
            synchronized (this) {
                checking = typeValue;
            }
        }

        private void setDownloading(boolean typeValue) {
            synchronized (this) {
                downloading = typeValue;
            }
        }
    }
}
