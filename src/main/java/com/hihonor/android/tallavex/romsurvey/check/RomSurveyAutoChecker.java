/*
 * Runs the survey fetch on a new thread and handles its result on the main thread. The handler is
 * bound to the main looper, so handleMessage runs there whichever thread called start. Only a
 * message with what 1 resets the survey store and copies the fetched start time and url from
 * SurveyPrefs into it.
 */
package com.hihonor.android.tallavex.romsurvey.check;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hihonor.android.tallavex.romsurvey.datasource.RomSurveyStore;
import com.hihonor.android.tallavex.util.log.OucLog;

import prefs.SurveyPrefs;

/**
 * Starts the survey fetch of a system update (RomSurveyAutoCheckThread) once the update is
 * installed; its handler keeps a survey found in the survey store that RomSurveyProvider serves.
 */
public final class RomSurveyAutoChecker {
    private RomSurveyAutoChecker() {
    }

    public static void start(Context context) {
        // Only the application context reaches the handler and thread, so an activity passed in is
        // not held once start returns.
        Context appContext = context.getApplicationContext();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                OucLog.info("SURV_OUC", "rom survey fetched, result " + msg.what);
                // Any other what value is only logged, and the store is left as it was.
                if (msg.what == 1) {
                    // init runs first, then the flag, start time and url are written, so those
                    // writes come after whatever init sets.
                    RomSurveyStore.initRomSurveyValues(appContext);
                    RomSurveyStore.setRomSurveyFlag(appContext, "true");
                    RomSurveyStore.setRomSurveyStartTime(appContext, SurveyPrefs.getSurveyStartTime(appContext));
                    RomSurveyStore.setRomSurveyUrl(appContext, SurveyPrefs.getSurveyUrl(appContext));
                }
            }
        };
        new Thread(new RomSurveyAutoCheckThread(appContext, handler), "RomSurveyAutoCheck").start();
    }
}
