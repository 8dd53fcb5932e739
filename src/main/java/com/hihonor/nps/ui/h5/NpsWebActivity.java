/*
 * Hosts a web survey page and guards leaving it. Pressing back asks for confirmation through a
 * dialog helper that onResume creates and onDestroy dismisses, and link loads that use plain http
 * are reloaded over https.
 */
package com.hihonor.nps.ui.h5;

import android.content.DialogInterface;

import com.hihonor.nps.util.DialogUtil;

import update.config.ResourceIds;

/**
 * 网页加载
 */
public class NpsWebActivity extends CommonWebActivity {
    private static final String HTTPS_PREFIX = "https://";

    private static final String HTTP_PREFIX = "http://";

    @Override
    public void onBackPressed() {
        // Before the first onResume no dialog helper exists, so back leaves at once without
        // asking.
        if (dialogUtil == null) {
            finishAndRemoveTask();
            return;
        }
        // 弹出 是否退出当前问卷 提示弹窗
        dialogUtil.showConfirmDialog(null,
                getString(ResourceIds.StringIds.exitMessage),
                getString(ResourceIds.StringIds.confirmText),
                getString(ResourceIds.StringIds.cancelText),
                true,
                (dialog1, which1) -> finishOnConfirm(dialog1, which1),
                (dialog, which) -> dismissDialog(dialog, which));
    }

    private void finishOnConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        finishAndRemoveTask();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (dialogUtil == null) {
            dialogUtil = new DialogUtil(this);
        }
    }

    /**
     * 销毁时关闭对话框
     */
    @Override
    protected void onDestroy() {
        // All dialogs are dismissed before super.onDestroy, so no confirmation dialog stays
        // attached to the finishing activity.
        if (dialogUtil != null) {
            dialogUtil.dismissAllDialogs();
        }
        super.onDestroy();
    }

    @Override
    public boolean handleUrlOverride(String url) {
        if (!url.startsWith(HTTPS_PREFIX) && url.startsWith(HTTP_PREFIX)) {
            webView.loadUrl(url.replace(HTTP_PREFIX, HTTPS_PREFIX));
            return true;
        }
        return false;
    }
}
