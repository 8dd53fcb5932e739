// Stand-in for the phone vendor's resource-awareness SDK com.hihonor.android.iaware.IAwareSdkEx:
// there is no awareness service here, so a registered callback is never called.
package com.hihonor.android.iaware;

import android.os.IBinder;

public final class IAwareSdkEx {
    private IAwareSdkEx() {
    }

    public static boolean registerCallback(int resourceType, String packageName, IBinder callback) {
        return false;
    }
}
