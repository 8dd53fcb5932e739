/*
 * Static accessor that returns the TallaVexApplication instance as a Context; the private
 * constructor prevents instances.
 */
package appcontext;

import android.content.Context;

import com.hihonor.android.tallavex.TallaVexApplication;

/**
 * Gives code without a Context of its own the application context.
 */
public final class AppContextHolder {
    private AppContextHolder() {
    }

    public static Context getAppContext() {
        return TallaVexApplication.getInstance();
    }
}
