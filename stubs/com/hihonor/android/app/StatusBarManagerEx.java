// Stand-in for the phone vendor's framework extension com.hihonor.android.app.StatusBarManagerEx:
// collapses the notification panel through the framework's hidden StatusBarManager.
package com.hihonor.android.app;

import android.app.StatusBarManager;
import android.content.Context;

public final class StatusBarManagerEx {
    private StatusBarManagerEx() {
    }

    public static void collapsePanels(Context context) {
        StatusBarManager manager = context == null ? null : context.getSystemService(StatusBarManager.class);
        if (manager != null) {
            manager.collapsePanels();
        }
    }
}
