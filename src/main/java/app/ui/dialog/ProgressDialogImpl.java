/*
 * Adapts the platform ProgressDialog to the DialogController API. It applies the theme once in the
 * constructor and forwards each call to the wrapped dialog.
 */
package app.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Window;

import com.hihonor.uimodule.utils.UiAdaptUtils;
import com.hihonor.uimodule.dialog.DialogController;

public class ProgressDialogImpl extends DialogController {
    private ProgressDialog dialog;

    /**
     * With a null context no dialog is created. setPrivateWindow is the only method that checks
     * for this, so the others need a non-null context at construction.
     */
    public ProgressDialogImpl(Context context) {
        if (context != null) {
            UiAdaptUtils.applyMagicTheme(context);
            dialog = new ProgressDialog(context);
        }
    }

    @Override
    public void show() {
        // The guard keeps repeated show calls from showing an already visible dialog again.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public boolean isShowing() {
        return dialog.isShowing();
    }

    @Override
    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    @Override
    public void setPositiveButtonEnabled(boolean enable) {
        dialog.setInverseBackgroundForced(enable);
    }

    @Override
    public void setMessage(CharSequence message) {
        dialog.setMessage(message);
    }

    @Override
    public void setTitleResId(int resId) {
        dialog.setTitle(resId);
    }

    @Override
    public void setPrivateWindow() {
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        // TYPE_APPLICATION_OVERLAY
        window.setType(2038);
    }

    @Override
    public void setType(int type) {
        // The type value is passed straight through as the ProgressDialog progress style.
        dialog.setProgressStyle(type);
    }

    @Override
    public void setTitle(CharSequence title) {
        dialog.setTitle(title);
    }

    @Override
    public void cancel() {
        dialog.cancel();
    }
}
