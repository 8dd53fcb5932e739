/*
 * Shows short or long toasts from a string resource or from text, whatever thread the caller is
 * on. Each public method returns at once on a null context and applies
 * UiAdaptUtils.applyMagicTheme to it. On the main thread the toast is shown directly; from any
 * other thread the private helpers are posted to the main thread through ThreadPoolManager.
 */
package com.hihonor.uimodule.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.widget.Toast;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;

/**
 * 公共的toast展示
 *
 */
public class ToastHelper {

    private ToastHelper () {
        // no instance
    }

    private static void makeResToast (Context context, int redId, int len) {
        Toast.makeText(context, redId, len).show();
    }

    private static void makeTextToast (Context context, CharSequence msg, int len) {
        Toast.makeText(context, msg, len).show();
    }

    /**
     * 字符串显示toast
     *
     * @param context 上下文
     * @param redId 字符串
     * @param len toast长短
     */
    public static void showResToast (Context context, int redId, int len) {
        if (context == null) {
            return;
        }
        try {
            UiAdaptUtils.applyMagicTheme(context);
            // Toasts must be created on a thread with a Looper, so calls off the main thread are
            // posted instead of shown here.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Toast.makeText(context, redId, len).show();
            } else {
                // Posted calls run later, outside this try block, so a missing resource there is
                // not caught by the handler below.
                ThreadPoolManager.getInstance().postToMain(() -> makeResToast(context, redId, len));
            }
        } catch (Resources.NotFoundException exception) {
            // A bad resource id only logs the error, so the caller never sees the exception.
            LogUtil.logError("HnUpdateService", "ToastHelper NotFoundException is " + exception.getMessage());
        }
    }

    /**
     * showTextToast
     *
     * @param context 上下文
     * @param msg 字符串
     * @param len toast长短
     */
    public static void showTextToast (Context context, CharSequence msg, int len) {
        if (context == null) {
            return;
        }
        UiAdaptUtils.applyMagicTheme(context);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, len).show();
        } else {
            ThreadPoolManager.getInstance().postToMain(() -> makeTextToast(context, msg, len));
        }
    }

}
