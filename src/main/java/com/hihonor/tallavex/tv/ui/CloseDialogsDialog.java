/*
 * A dialog that dismisses itself when a local broadcast with the action close_dialogs arrives.
 * show registers the receiver with LocalBroadcastManager and dismiss unregisters it, so the
 * receiver listens only while the dialog is on screen.
 */
package com.hihonor.tallavex.tv.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class CloseDialogsDialog extends Dialog {

    private Context context;

    public CloseDialogsDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (context != null) {
            // This removes the same receiver instance that show registered.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(closeReceiver);
        }
    }

    @Override
    public void show() {
        super.show();
        if (context != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("close_dialogs");
            LocalBroadcastManager.getInstance(context).registerReceiver(closeReceiver, intentFilter);
        }
    }

    /**
     * The receiver ignores null intents, null contexts and empty actions. It dismisses only for
     * close_dialogs, and that dismiss also unregisters this receiver through the overridden
     * dismiss.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((intent == null) || (context == null)) {
                return;
            }
            final String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if ("close_dialogs".equals(action)) {
                dismiss();
            }
        }
    };
}
