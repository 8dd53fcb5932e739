/*
 * Factory that returns dialog implementations behind shared types: an AlertDialogWrapper builder
 * for a given context and theme, and a ProgressDialogImpl controller.
 */
package app.ui.dialog;

import app.dialog.AlertDialogWrapper;

import android.content.Context;

import com.hihonor.uimodule.dialog.DialogController;
import com.hihonor.uimodule.dialog.DialogWrapper;

public class DialogFactory {
    public static DialogWrapper.DialogBuilder createDialogBuilder(Context context, int themeResId) {
        return new AlertDialogWrapper(context, themeResId);
    }

    public static DialogController createProgressDialog(Context context) {
        return new ProgressDialogImpl(context);
    }
}
