package com.hihonor.android.tallavex.util;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.tallavex.tv.util.UpdateConstants;

/**
 * Values and view helpers shared by the update screens.
 */
public final class CotaUiHelper {
    private CotaUiHelper() {
    }

    /**
     * How far the running download is, in percent.
     */
    public static int getDownloadSize() {
        return UpdateConstants.getInt(TallaVexApplication.getInstance(), UpdateConstants.PERCENT_KEY);
    }

    /**
     * Changelog point text: lines spaced by the given extra pixels.
     */
    public static void setPointTextStyle(android.content.Context context, android.widget.TextView textView,
            int lineSpacingPx) {
        textView.setLineSpacing(lineSpacingPx, 1f);
    }

    private static java.lang.ref.WeakReference<android.app.Dialog> authingDialog = new java.lang.ref.WeakReference<>(null);

    /**
     * Remembers the dialog shown while the install authorisation runs.
     */
    public static void setSystemAuthingDialog(android.app.Dialog dialog) {
        authingDialog = new java.lang.ref.WeakReference<>(dialog);
    }

    /**
     * Closes the authorisation dialog when it is still shown.
     */
    public static void dismissSystemAuthingDialog() {
        android.app.Dialog dialog = authingDialog.get();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        authingDialog = new java.lang.ref.WeakReference<>(null);
    }

    /**
     * Puts a screen's layout into its scroll container (the view with scrollId), emptied first when
     * asked, with the given top padding; while the activity shows no such container, the layout
     * becomes its content.
     */
    public static void setScrollContentView(android.app.Activity activity, int layoutId, int scrollId,
            boolean isReplace, int paddingTop) {
        android.view.View container = activity.findViewById(scrollId);
        if (!(container instanceof android.view.ViewGroup)) {
            activity.setContentView(layoutId);
            return;
        }
        android.view.ViewGroup group = (android.view.ViewGroup) container;
        if (isReplace) {
            group.removeAllViews();
        }
        activity.getLayoutInflater().inflate(layoutId, group, true);
        group.setPadding(group.getPaddingLeft(), paddingTop, group.getPaddingRight(), group.getPaddingBottom());
    }
}
