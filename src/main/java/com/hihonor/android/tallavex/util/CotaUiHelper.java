/*
 * Static helpers for the update screens. They read the stored download percent, set changelog text
 * spacing, and track the authorisation dialog in a weak reference that setSystemAuthingDialog
 * fills and dismissSystemAuthingDialog closes and clears. They also place a layout in a scroll
 * container, adjust toolbar layout, column margins and cutout padding, and build the list of
 * changelog points.
 */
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
        // Reads the value stored under PERCENT_KEY with the application instance as context, so
        // callers need not pass one.
        return UpdateConstants.getInt(TallaVexApplication.getInstance(), UpdateConstants.PERCENT_KEY);
    }

    /**
     * Changelog point text: lines spaced by the given extra pixels.
     */
    public static void setPointTextStyle(android.content.Context context, android.widget.TextView textView,
            int lineSpacingPx) {
        // The first argument adds pixels and the multiplier 1 keeps normal spacing, so 8 puts 8
        // extra pixels between lines.
        textView.setLineSpacing(lineSpacingPx, 1f);
    }

    /**
     * Weak, so this helper does not keep a dialog or its activity alive; it starts empty, so a
     * dismiss before any set does nothing.
     */
    private static java.lang.ref.WeakReference<android.app.Dialog> authingDialog = new java.lang.ref.WeakReference<>(null);

    /**
     * Remembers the dialog shown while the install authorisation runs.
     */
    public static void setSystemAuthingDialog(android.app.Dialog dialog) {
        // Replaces any earlier dialog without dismissing it.
        authingDialog = new java.lang.ref.WeakReference<>(dialog);
    }

    /**
     * Closes the authorisation dialog when it is still shown.
     */
    public static void dismissSystemAuthingDialog() {
        android.app.Dialog dialog = authingDialog.get();
        // Does nothing when the dialog was already collected or is no longer shown.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared so a later dismiss does nothing until a new dialog is set.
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
        // instanceof is false for null too, so a missing or non-group view falls back to
        // setContentView, and the top padding is then not applied.
        if (!(container instanceof android.view.ViewGroup)) {
            activity.setContentView(layoutId);
            return;
        }
        android.view.ViewGroup group = (android.view.ViewGroup) container;
        if (isReplace) {
            // Without clearing, each call would stack another copy of the layout under the earlier
            // ones.
            group.removeAllViews();
        }
        // attachToRoot true adds the inflated views straight into the group.
        activity.getLayoutInflater().inflate(layoutId, group, true);
        // Only the top padding changes; the other sides keep their values.
        group.setPadding(group.getPaddingLeft(), paddingTop, group.getPaddingRight(), group.getPaddingBottom());
    }

    /**
     * Lays the toolbar out again once an end icon was added, so the overflow icon takes its place.
     */
    public static void redrawOverflowIconPosition(android.app.Activity activity) {
        android.view.View toolbar = activity.findViewById(com.hihonor.ouc.R.id.hn_blur_toolbar);
        if (toolbar != null) {
            toolbar.requestLayout();
        }
    }

    /**
     * Gives the column views side margins in the split (wide) layout, none otherwise.
     */
    public static void setSplitColumnMargin(android.app.Activity activity, java.util.List<Integer> columnIds,
            boolean isSplit) {
        // The non-split case sets 0 explicitly, so margins from an earlier split layout are
        // removed.
        int margin = isSplit ? activity.getResources().getDimensionPixelSize(com.hihonor.ouc.R.dimen.dimen_20) : 0;
        for (Integer id : columnIds) {
            android.view.View column = activity.findViewById(id);
            // Ids with no view, or views whose params carry no margins, are skipped.
            if (column != null && column.getLayoutParams() instanceof android.view.ViewGroup.MarginLayoutParams) {
                android.view.ViewGroup.MarginLayoutParams params =
                        (android.view.ViewGroup.MarginLayoutParams) column.getLayoutParams();
                params.setMarginStart(margin);
                params.setMarginEnd(margin);
                // Set again so the changed margins are applied to the view.
                column.setLayoutParams(params);
            }
        }
    }

    /**
     * Keeps the content clear of a camera hole: side padding of the display cutout's safe insets.
     */
    public static void applyHoleLayoutPadding(android.app.Activity activity, android.view.View decorView) {
        // When getRootWindowInsets returns null, the padding stays as it is.
        android.view.WindowInsets insets = decorView.getRootWindowInsets();
        android.view.DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout != null) {
            // Only the left and right safe insets are used; top and bottom padding are kept.
            decorView.setPadding(cutout.getSafeInsetLeft(), decorView.getPaddingTop(), cutout.getSafeInsetRight(),
                    decorView.getPaddingBottom());
        }
    }

    /**
     * Fills the featureLayout of parent with one point per updated app (its name), under the header
     * text when there is one; a click on a point goes to the listener.
     */
    public static void fillFeatureLayout(android.app.Activity activity, android.view.View parent,
            java.util.List<com.hihonor.basemodule.changelog.ChangeLogDetail.AppLinkInfo> apps, StringBuffer header,
            android.view.View.OnClickListener listener) {
        android.view.ViewGroup featureLayout = parent.findViewById(com.hihonor.ouc.R.id.featureLayout);
        // Cleared first so refilling does not duplicate points.
        featureLayout.removeAllViews();
        // A null or empty header adds no point; otherwise it is the first point.
        if (header != null && header.length() > 0) {
            addPoint(activity, featureLayout, header.toString(), listener);
        }
        for (com.hihonor.basemodule.changelog.ChangeLogDetail.AppLinkInfo app : apps) {
            // Null entries and apps without a name are skipped; for one named app and a header,
            // two points result.
            if (app != null && app.getName() != null) {
                addPoint(activity, featureLayout, app.getName(), listener);
            }
        }
    }

    /**
     * Inflates without attaching so the item takes layout params from layout, then adds it. The
     * listener is shared by every point, so it must tell clicks apart by view.
     */
    private static void addPoint(android.app.Activity activity, android.view.ViewGroup layout, String text,
            android.view.View.OnClickListener listener) {
        android.view.View item = activity.getLayoutInflater().inflate(com.hihonor.ouc.R.layout.changelog_point_item,
                layout, false);
        android.widget.TextView content = item.findViewById(com.hihonor.ouc.R.id.changelog_point_content);
        content.setText(text);
        if (listener != null) {
            item.setOnClickListener(listener);
        }
        layout.addView(item);
    }
}
