// Stand-in for the vendor analytics SDK's app info holder com.hihonor.hianalytics.AppInfoDelegate:
// the context is the running application.
package com.hihonor.hianalytics;

import android.app.ActivityThread;
import android.content.Context;

public final class AppInfoDelegate {
    private AppInfoDelegate() {
    }

    public static Context getContext() {
        return ActivityThread.currentApplication();
    }
}
