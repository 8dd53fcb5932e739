/*
 * Checks installed non-system apps against the minimum target SDK the system declares, stores the
 * result in the app config and shows it. startThirdAppCheck shows a progress dialog and runs
 * findIncompatibleApps on the thread pool. It writes the package names as one comma-joined string
 * under a single key, then posts showCheckResult to the main thread. showCheckResult closes the
 * progress dialog and either opens the incompatible-app list screen or shows an all-compatible
 * dialog. getCheckResult reads that string back and clearThirdAppCheckData empties it. Both
 * dialogs sit behind weak references in static fields, and dismiss always swaps a reference for an
 * empty one.
 */
package com.hihonor.android.tallavex.util.thirdappcheck.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.util.UpdateTypeUtils;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.android.tallavex.util.thirdappcheck.adapter.AppListInfo;
import com.hihonor.android.tallavex.util.thirdappcheck.ui.IncompatibleAppListActivity;
import com.hihonor.android.tallavex.util.thirdappcheck.ui.ThirdAppActivity;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.ouc.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The check of installed third-party apps against the new system version, and its stored result.
 */
public final class ThirdAppCheckedUtils {
    /**
     * Config key holding the comma-joined package names of the last check. An empty string means
     * no incompatible app was found or the result was cleared.
     */
    private static final String CHECK_RESULT_KEY = "third_app_check_result";

    /** Apps that target an SDK below this are refused by the new system. */
    private static final String MIN_TARGET_SDK_PROP = "ro.build.version.min_supported_target_sdk";
    /**
     * Used when the system property gives no value.
     */
    private static final int DEFAULT_MIN_TARGET_SDK = 23;

    /** Dialogs open during a check: its progress, then its answer when no app is incompatible. */
    private static WeakReference<Dialog> progressDialog = new WeakReference<>(null);
    /**
     * Weak references keep these static fields from holding a closed activity's dialog in memory.
     * Both start out empty.
     */
    private static WeakReference<Dialog> checkDialog = new WeakReference<>(null);

    private ThirdAppCheckedUtils() {
    }

    /**
     * Forgets the stored check result; the next version is checked afresh.
     */
    public static void clearThirdAppCheckData(Context context) {
        // Writing an empty string, rather than a list, makes getCheckResult return null, the same
        // as when no check has run.
        TallaVexApplication.getConfig().putString(CHECK_RESULT_KEY, "");
    }

    /**
     * Apps can be checked once a new system version (the check's target) is known.
     */
    public static boolean isTargetVersionReached() {
        return UpdateTypeUtils.isHotaUpdateAvailable();
    }

    /**
     * The "check apps" menu item: opens the third-party app check screen.
     */
    public static void onThirdAppCheckClicked(Activity activity) {
        activity.startActivity(new Intent(activity, ThirdAppActivity.class));
    }

    public static void dismissProgressDialog() {
        // Reassigning the field keeps it from pointing at a dismissed dialog. Calling this with
        // nothing shown does nothing.
        progressDialog = dismiss(progressDialog);
    }

    public static void dismissCheckDialog() {
        checkDialog = dismiss(checkDialog);
    }

    /**
     * The check runs on the device, so it shows no warning about a missing network.
     */
    public static void closeNoNetworkWarnDialog() {
    }

    /**
     * Checks the installed third-party apps against the system's minimum target SDK, keeps the
     * result, and shows it: the list of incompatible apps, or a note that all are compatible.
     */
    public static void startThirdAppCheck(Activity activity, int source) {
        OucLog.info("TallaVex", "startThirdAppCheck source: " + source);
        // Closes a progress dialog left by an earlier check, so repeated starts leave only one on
        // screen.
        dismissProgressDialog();
        android.app.ProgressDialog progress = new android.app.ProgressDialog(activity);
        progress.setMessage(activity.getString(R.string.third_app_checking));
        progress.show();
        // Stored so that showCheckResult, or any caller of dismissProgressDialog, can close it
        // later.
        progressDialog = new WeakReference<>(progress);
        ThreadPoolManager.getInstance().execute(() -> {
            // The package scan runs off the main thread. The result is written to the config
            // before the main-thread post, so getCheckResult already returns it when the list
            // screen opens.
            List<String> incompatible = findIncompatibleApps(activity);
            // Example: two incompatible apps a and b are stored as "a,b". No incompatible app is
            // stored as "", which reads back as no result.
            TallaVexApplication.getConfig().putString(CHECK_RESULT_KEY, TextUtils.join(",", incompatible));
            ThreadPoolManager.getInstance().postToMain(() -> showCheckResult(activity, incompatible));
        });
    }

    private static List<String> findIncompatibleApps(Context context) {
        int minTargetSdk = SystemProperties.getInt(MIN_TARGET_SDK_PROP, DEFAULT_MIN_TARGET_SDK);
        List<String> incompatible = new ArrayList<>();
        for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
            // Only apps without FLAG_SYSTEM are counted. With a minimum of 23, a user app
            // targeting 22 is added and one targeting 23 is not.
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && app.targetSdkVersion < minTargetSdk) {
                incompatible.add(app.packageName);
            }
        }
        return incompatible;
    }

    private static void showCheckResult(Activity activity, List<String> incompatible) {
        dismissProgressDialog();
        // The progress dialog is dismissed before this check, so it closes even if the activity
        // finished during the scan. In that case no screen or dialog is opened from the activity.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (!incompatible.isEmpty()) {
            // The intent carries no list. The stored config string is the only copy of the result.
            activity.startActivity(new Intent(activity, IncompatibleAppListActivity.class));
            return;
        }
        checkDialog = new WeakReference<>(new android.app.AlertDialog.Builder(activity)
                .setMessage(R.string.third_app_all_compatible)
                .setPositiveButton(android.R.string.ok, null)
                .show());
    }

    /**
     * The apps the last check found incompatible, or null when it found none (or never ran).
     */
    public static AppListInfo getCheckResult() {
        String result = TallaVexApplication.getConfig().getString(CHECK_RESULT_KEY, "");
        // Splits the stored text back into package names, so "a,b" gives [a, b].
        return TextUtils.isEmpty(result) ? null : new AppListInfo(Arrays.asList(result.split(",")));
    }

    private static WeakReference<Dialog> dismiss(WeakReference<Dialog> reference) {
        // The reference may already be cleared, and a dialog that is no longer showing is left
        // alone.
        Dialog dialog = reference.get();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        return new WeakReference<>(null);
    }
}
