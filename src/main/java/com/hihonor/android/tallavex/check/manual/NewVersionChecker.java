/*
 * A process-wide singleton that starts a manual check through CotaManager, tagged "manual_check".
 * The screen is held only weakly, so a closed screen can be collected; startCheckNewVersion then
 * falls back to the application context.
 */
package com.hihonor.android.tallavex.check.manual;

import android.app.Activity;
import android.content.Context;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.newUtils.CotaManager;

import java.lang.ref.WeakReference;

/**
 * A check the user starts from a screen: it runs the update check at once, reporting through the
 * screen that asked when it is still open.
 */
public final class NewVersionChecker {
    private static final NewVersionChecker INSTANCE = new NewVersionChecker();

    /**
     * Starts empty, so a check started before setActivity uses the application context.
     */
    private WeakReference<Activity> activity = new WeakReference<>(null);

    private NewVersionChecker() {
    }

    public static NewVersionChecker getInstance() {
        return INSTANCE;
    }

    public void setActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public void startCheckNewVersion() {
        Activity host = activity.get();
        Context context = host != null ? host : TallaVexApplication.getContext();
        CotaManager.startAutoCheckService(context, "manual_check");
    }
}
