// Stand-in for the vendor push SDK's availability check: 0 when the app declares a push service
// (a service for the messaging action), 1 otherwise.
package com.hihonor.push.sdk.ipc;

import android.content.Context;
import android.content.Intent;

public class HonorApiAvailability {
    /** Action the push system starts the app's push service with */
    public static final String ACTION_MESSAGING_EVENT = "com.hihonor.push.action.MESSAGING_EVENT";

    public static int b(Context context) {
        Intent intent = new Intent(ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
        return context.getPackageManager().queryIntentServices(intent, 0).isEmpty() ? 1 : 0;
    }
}
