// Stand-in for the vendor push SDK's availability check: 0 when the app has a push service
// (a service for the messaging action), 1 otherwise.
package com.hihonor.push.sdk.ipc;

import android.content.Context;
import android.content.Intent;

import app.task.PushServiceBase;

public class HonorApiAvailability {
    public static int b(Context context) {
        Intent intent = new Intent(PushServiceBase.ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
        return context.getPackageManager().queryIntentServices(intent, 0).isEmpty() ? 1 : 0;
    }
}
