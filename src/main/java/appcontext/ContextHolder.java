/*
 * Static accessor that returns the TallaVexApplication instance as a Context, the same object
 * AppContextHolder.getAppContext returns.
 */
package appcontext;

import android.content.Context;

import com.hihonor.android.tallavex.TallaVexApplication;

/**
 * The process-wide context (the application) for singletons that outlive screens.
 */
public final class ContextHolder {
    private ContextHolder() {
    }

    public static Context getContext() {
        return TallaVexApplication.getInstance();
    }
}
