/*
 * Receives install-constraint results as intents and routes them two ways. For synchronous
 * callers, getInstallConstrainsResult blocks on a per-session CompletableFuture in sessionFutures,
 * which onHandleIntent completes. For asynchronous ones, onHandleIntent loads the plugins named by
 * the version ids and marks them with session -1. It then asks the scheduler to install now or
 * refresh the install job, depending on the result. IntentService runs onHandleIntent on its
 * worker thread, so the waiting and completing threads differ and the map is concurrent.
 */
package com.hihonor.pluginupdate.service.plugin;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.hihonor.basedata.bl.NewVersionPlugin;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.IntentExtras;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.pluginupdate.PluginUpdateScheduler;
import com.hihonor.pluginupdateservice.db.PluginRecordDao;

import app.plugin.policy.PluginUpdatePolicy;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

public class InstallConstrainsResultService extends IntentService {
    public static final String ACTION_PLUGIN_INSTALL_CONSTRAINS_RESULT =
            "com.hihonor.pluginupdate.ACTION_PLUGIN_INSTALL_CONSTRAINS_RESULT";
    public static final String EXTRA_VERSION_IDS = "VERSION_IDS";

    public static final String EXTRA_IS_SYNC_CALL = "IS_SYNC_CALL";
    private static final String TAG = "PluginInstallConstrainsResultService";
    private static final String EXTRA_SESSION_ID = "SESSION_ID";
    private static final String EXTRA_PACKAGES = "EXTRA_PACKAGES";

    private static final String EXTRA_INSTALL_CONSTRAINTS = "INSTALL_CONSTRAINTS";
    private static final String EXTRA_INSTALL_CONSTRAINTS_RESULT = "INSTALL_CONSTRAINTS_RESULT";
    /**
     * Upper bound on a synchronous wait; once it passes, the caller gets false.
     */
    private static final long TIMEOUT_MS = 15000L;
    /**
     * Keyed by session id. An entry is created by whichever side arrives first, the waiter or the
     * result intent, and the waiter removes it after returning.
     */
    private static ConcurrentHashMap<Integer, CompletableFuture<Boolean>>
            sessionFutures = new ConcurrentHashMap<>();

    public InstallConstrainsResultService() {
        super(TAG);
    }

    public static boolean getInstallConstrainsResult(int sessionId) {
        // computeIfAbsent makes arrival order harmless. If the result intent came first, the
        // future is already complete and get returns at once.
        CompletableFuture<Boolean> future = sessionFutures.computeIfAbsent(sessionId, id -> new CompletableFuture<>());
        boolean result = false;
        try {
            // Blocks the calling thread for up to 15000 ms. Any exception or timeout leaves result
            // at false, so the caller cannot tell a failure from a real false.
            result = future.get(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (ExecutionException | InterruptedException exception) {
            LogUtil.logError("Plugin_OUC", "getInstallConstrainsResult Exception", exception);
        } catch (TimeoutException exception) {
            LogUtil.logError("Plugin_OUC", "getInstallConstrainsResult TimeoutException");
        }
        LogUtil.logInfo("Plugin_OUC", "getInstallConstrainsResult: " + result);
        // The entry is removed whether or not a result arrived, so a later call for the same
        // session starts with a fresh future.
        sessionFutures.remove(sessionId);
        return result;
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        LogUtil.logDebug("Plugin_OUC", "onHandleIntent, action: " + action);
        if (!ACTION_PLUGIN_INSTALL_CONSTRAINS_RESULT.equals(action)) {
            return;
        }
        // -1 is the fallback for a missing session id. Such intents are logged and then ignored by
        // the check below.
        int sessionId = IntentExtras.getSafeIntExtra(intent, EXTRA_SESSION_ID, -1);
        String[] packages = IntentExtras.getSafeStringArrayExtra(intent, EXTRA_PACKAGES);
        int constraints = IntentExtras.getSafeIntExtra(intent, EXTRA_INSTALL_CONSTRAINTS, -1);
        boolean result = IntentExtras.getSafeBooleanExtra(intent, EXTRA_INSTALL_CONSTRAINTS_RESULT, false);

        boolean isSyncCall = IntentExtras.getSafeBooleanExtra(intent, EXTRA_IS_SYNC_CALL, false);
        String[] versionIds = IntentExtras.getSafeStringArrayExtra(intent, EXTRA_VERSION_IDS);
        LogUtil.logInfo("Plugin_OUC", "onHandleIntent sessionId: " + sessionId
                + " packageNames: " + Arrays.toString(packages)
                + " constraints: " + constraints
                + " result: " + result
                + " isSyncCall: " + isSyncCall
                + " versionIds: " + Arrays.toString(versionIds));
        if (sessionId == -1) {
            return;
        }
        if (isSyncCall) {
            // Wakes a caller already blocked in getInstallConstrainsResult, or leaves the result
            // completed for a later get to read at once.
            sessionFutures.computeIfAbsent(sessionId, id -> new CompletableFuture<>()).complete(result);
        } else {
            LogUtil.logInfo("Plugin_OUC", "check now install or schedule job");
            // The async path needs version ids to find the plugins. Without them nothing is marked
            // or scheduled.
            if (versionIds == null || versionIds.length == 0) {
                return;
            }
            List<String> strings = Arrays.asList(versionIds);
            List<NewVersionPlugin> queryList = PluginRecordDao.queryByVersionIds(strings);
            LogUtil.logInfo("Plugin_OUC", "plugin list: "
                    + queryList.stream().map(NewVersionPlugin::getItemId).collect(Collectors.toList()));
            if (!SystemInfoUtils.isListNotEmpty(queryList)) {
                LogUtil.logWarn("Plugin_OUC", "no new version by session id");
                return;
            }
            // Marks these plugins with session -1 before any install or refresh is requested.
            PluginUpdatePolicy.markSessionForPlugins(queryList, -1);
            PluginUpdateScheduler scheduler = PluginUpdateScheduler.getInstance();
            int jobMode = scheduler.getAutoDownloadMode();
            // A true result installs now or schedules with code 109. A false result refreshes the
            // install job with a final argument of false, whereas PluginInstallJobBase.cancelWork
            // passes true.
            if (result) {
                scheduler.nowInstallOrScheduleJob(queryList, jobMode, 109);
            } else {
                scheduler.refreshInstallJob(queryList, jobMode, false);
            }
        }
    }
}
