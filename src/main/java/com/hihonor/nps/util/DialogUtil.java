/*
 * Creates AlertDialogs for one activity, held weakly, tracks them, and ties their cleanup to that
 * activity's lifecycle. For a live FragmentActivity that is a LifecycleOwner, the constructor
 * creates a DumpTagReceiver, which registers itself on the event bus, and posts a sticky event
 * carrying the activity's hash code. On the matching event the receiver adds, or reuses by tag, a
 * headless DumpFragment and registers this util with it. Each dialog built by the show methods
 * sits in a list until dismissed. The fragment re-sizes tracked dialogs when the configuration
 * turns non-landscape and dismisses them all on destroy or on a finishing stop.
 */
package com.hihonor.nps.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.nps.bean.response.NpsInfo;

import org.greenrobot.eventbus.Subscribe;

import update.config.ResourceIds;
import holder.EventBusHelper;
import holder.TaggedValue;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class DialogUtil {

    /**
     * ProgressDialog that stores, each time it is attached to a window, a millisecond reading of
     * the monotonic clock in attachTime.
     */
    public static class TimedProgressDialog extends ProgressDialog {
        private long attachTime;
        private Context context;

        public TimedProgressDialog(Context context) {
            super(context);
            this.context = context;
        }

        public TimedProgressDialog(Context context, int theme) {
            super(context, theme);
        }

        @Override
        public void onAttachedToWindow() {
            super.onAttachedToWindow();
            // attach time in milliseconds
            attachTime = System.nanoTime() / 1000000L;
        }

        @Override
        public void onDetachedFromWindow() {
            super.onDetachedFromWindow();
        }
    }

    /**
     * Headless fragment that follows the activity lifecycle and re-lays out or dismisses
     * the dialogs of the registered DialogUtil instances.
     */
    public static class DumpFragment extends Fragment {
        /**
         * One fragment per activity can serve several DialogUtil instances; addDialogUtil skips a
         * util already in the list, so none is called twice per event.
         */
        private List<DialogUtil> utils = new ArrayList<>();
        private String attachedClassName;

        public void addDialogUtil(DialogUtil util) {
            if (!utils.contains(util)) {
                utils.add(util);
            }
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // The host class name is kept only for the debug and info log lines of this fragment.
            attachedClassName = context.getClass().getName();
            LogUtil.logDebug("NPS_OUC", "onAttach:%s", attachedClassName);
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            // Widths are recomputed only when the new orientation is not landscape; a switch to
            // landscape leaves the dialogs at their current width.
            if (!DisplayUtils.isLandscape(getContext()) && !utils.isEmpty()) {
                for (DialogUtil util : utils) {
                    util.adjustDialogWidths();
                }
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            LogUtil.logDebug("NPS_OUC", "onDestroy:%s", attachedClassName);
            // Dismissing here also unregisters each util's event receiver, through
            // dismissAllDialogs.
            if (!utils.isEmpty()) {
                for (DialogUtil util : utils) {
                    util.dismissAllDialogs();
                }
            }
        }

        @Override
        public void onDetach() {
            super.onDetach();
            LogUtil.logDebug("NPS_OUC", "onDetach:%s", attachedClassName);
        }

        @Override
        public void onStop() {
            super.onStop();
            LogUtil.logDebug("NPS_OUC", "onStop:%s", attachedClassName);
            Activity activity = getActivity();
            // A stop caused by plain backgrounding leaves dialogs up; they are only torn down when
            // the activity is finishing or already destroyed.
            if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
                LogUtil.logInfo("NPS_OUC", "onStop activity is finishing or destroyed, dismiss all dialog");
                if (!utils.isEmpty()) {
                    for (DialogUtil util : utils) {
                        util.dismissAllDialogs();
                    }
                }
            }
        }
    }

    private static final int DEFAULT_MODE = 1;

    /**
     * Held weakly so a DialogUtil kept by other objects does not keep the activity alive; every
     * method checks this reference before use.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Dialogs built through this util that have not been dismissed yet; entries are added by
     * trackDialog and removed by onDialogDismissed or dismissAllDialogs.
     */
    private List<Dialog> dialogs;

    /**
     * Stays null unless the activity was a live LifecycleOwner when this util was built.
     */
    private DumpTagReceiver eventReceiver;
    /**
     * Used both as the tag carried by the sticky event and as the fragment tag looked up in the
     * fragment manager.
     */
    private static final String FRAGMENT_TAG = "DUMP_FRAGMENT_TAG";

    public DialogUtil(Activity activity) {
        activityRef = new WeakReference<>(activity);
        dialogs = new ArrayList<>();

        // Setup only happens for a live, non-finishing FragmentActivity; otherwise no fragment is
        // attached and dialogs are not dismissed automatically by the lifecycle.
        if(isActivityAlive()) {
            if (isActivityGone()) {
                return;
            }
            if (activity instanceof LifecycleOwner) {
                // The receiver registers itself before the event is posted, and the event carries
                // the same hash code the receiver stores, so this util's receiver matches it.
                eventReceiver = new DumpTagReceiver(this, activity.hashCode());
                EventBusHelper.postSticky(new TaggedValue<>(activity.hashCode(), FRAGMENT_TAG));
            }
        }
    }

    /**
     * Any dismiss listener already on the dialog is replaced; the new one removes the dialog from
     * the list first and then calls dismissListener, which may be null.
     */
    private void trackDialog(Dialog dialog,DialogInterface.OnDismissListener dismissListener) {
        dialogs.add(dialog);
        dialog.setOnDismissListener((dialogInterface -> onDialogDismissed(dismissListener,dialogInterface)));
    }

    /**
     * Determine whether the activity is alive.
     *
     * @return true is alive.
     */
    private boolean isActivityAlive() {
        // True only for a referenced FragmentActivity that is neither finishing nor destroyed; the
        // FragmentActivity cast in receiveEvent relies on this check made in the constructor.
        if (isActivityGone()) {
            return false;
        }
        return activityRef.get() instanceof FragmentActivity && !activityRef.get().isFinishing() && !activityRef
            .get().isDestroyed();
    }

    /**
     * Links one DialogUtil, held weakly, with the hash code of its activity and subscribes to
     * sticky TaggedValue events on the event bus.
     */
    public static class DumpTagReceiver {
        private int activityHash;

        public WeakReference<DialogUtil> utilRef;

        public DumpTagReceiver(DialogUtil util, int hashCode) {
            utilRef = new WeakReference<>(util);
            this.activityHash = hashCode;
            EventBusHelper.register(this);
        }

        public void unregister() {
            EventBusHelper.unregister(this);
        }

        /**
         * Adds a DumpFragment to the activity whose hash code matches the event and registers the DialogUtil with it.
         */
        @Subscribe(sticky = true)
        public void receiveEvent(TaggedValue event) {
            if (event == null) {
                return;
            }
            // Events carrying another activity's hash code are ignored, so each receiver only acts
            // for its own activity.
            if (event.getCode() == activityHash) {
                // Stops if the util or its activity has already been garbage-collected, since both
                // are held weakly.
                if (utilRef == null || utilRef.get() == null) {
                    return;
                }
                if (utilRef.get() == null || utilRef.get().activityRef == null || utilRef.get().activityRef.get() == null) {
                    return;
                }
                FragmentActivity activity =
                    (FragmentActivity) utilRef.get().activityRef.get();
                // An existing DumpFragment found by tag is reused; commitAllowingStateLoss lets
                // the add go through even after the activity has saved its state.
                DumpFragment dumpFragment = (DumpFragment) activity.getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
                if (dumpFragment == null) {
                    dumpFragment = new DumpFragment();
                    activity.getSupportFragmentManager().beginTransaction().add(dumpFragment, FRAGMENT_TAG).commitAllowingStateLoss();
                }
                dumpFragment.addDialogUtil(utilRef.get());
                return;
            }
        }
    }

    private void onDialogDismissed(DialogInterface.OnDismissListener dismiss, DialogInterface dialog) {
        if (dialog instanceof Dialog) {
            // The dismissed dialog leaves the tracking list before the caller's listener runs.
            dialogs.remove(dialog);
        }
        if (dismiss != null) {
            dismiss.onDismiss(dialog);
        }
    }

    private static void onSubmitConfirmed(Context context, NpsInfo feedbackInfo, DialogInterface dialog, int which) {
        // Passes true and the survey batch as a string, then closes the dialog the button belongs
        // to.
        NpsHelper.jumpToFeedback(context, true, String.valueOf(feedbackInfo.getBatch()));
        dialog.dismiss();
    }

    private void adjustDialogWidths() {
        if (dialogs!=null&&!dialogs.isEmpty()) {
            for (Dialog dialog : dialogs) {
                adjustDialogWidth(dialog);
            }
        }
    }

    public static void adjustDialogWidth(Dialog dialog) {
        if (dialog ==null || dialog.getWindow() == null) {
            return;
        }
        // On a non-tablet the width is the shorter screen side, e.g. a 1080 x 2340 display gives
        // 1080 in either orientation; on a tablet it is the real screen width minus dpToPx of 32.
        if (!DeviceUtils2.isTablet(dialog.getContext())) {
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            WindowManager windowManager =dialog.getWindow().getWindowManager();
            Point point = new Point();
            if (windowManager != null) {
                windowManager.getDefaultDisplay().getSize(point);
            }
            layoutParams.width = Math.min(point.x, point.y);
            dialog.getWindow().setAttributes(layoutParams);
        } else {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = DisplayUtils.getRealScreenWidth(dialog.getContext()) - DisplayUtils.dpToPx(dialog.getContext(), 32F);
            dialog.getWindow().setAttributes(params);
        }
    }

    /**
     * Null or already showing dialogs are skipped; a BadTokenException from show, raised when the
     * window token is no longer valid, is logged instead of propagating.
     */
    public static void showDialogSafely(Dialog dialog) {
        try {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (WindowManager.BadTokenException e) {
            LogUtil.logError("NPS_OUC", e.getMessage());
        }
    }

    /**
     * Each dismiss listener is cleared before dismissing so onDialogDismissed does not remove
     * items from the list while it is being iterated and caller listeners are not called; the list
     * is cleared afterwards.
     */
    public void dismissAllDialogs(){
        if (eventReceiver != null) {
            eventReceiver.unregister();
        }
        if (dialogs!=null&&!dialogs.isEmpty()) {
            for (Dialog dialog : dialogs) {
                if (dialog != null) {
                    dialog.setOnDismissListener(null);
                    dialog.dismiss();
                }
            }
            dialogs.clear();
        }
    }

    public boolean isActivityGone() {
        return activityRef == null || activityRef.get() == null;
    }

    /**
     * Returns null unless the activity is alive; the message shows one negative button, plus a
     * submit-confirm button only when feedbackInfo's submitPopConfirm equals STATE_SHOWN.
     */
    @Nullable
    public AlertDialog showMessageDialog(String msg, String btn, DialogInterface.OnClickListener listener,DialogInterface.OnDismissListener dismissListener, NpsInfo feedbackInfo) {
        if (!isActivityAlive()) {
            return null;
        }
        Context context = activityRef.get();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        builder.setNegativeButton(btn, listener);
        if (feedbackInfo != null && feedbackInfo.getSubmitPopConfirm() == NpsConstants.PrefKeys.STATE_SHOWN) {
            builder.setPositiveButton(context.getString(ResourceIds.StringIds.submitConfirmText), (dialog, which) -> onSubmitConfirmed(context, feedbackInfo, dialog, which));
        }
        AlertDialog dialog = builder.create();
        trackDialog(dialog,dismissListener);
        showDialogSafely(dialog);
        return dialog;
    }

    /**
     * Same as showButtonsDialog with no dismiss listener.
     */
    public @Nullable AlertDialog showConfirmDialog(String title, String message, String btn, String btn2,boolean isCancelable, DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2) {
        return showButtonsDialog(title, message, btn, btn2,isCancelable, listener1, listener2, null);
    }

    public @Nullable AlertDialog showButtonsDialog(String title, String message, String btn,
        String btn2, boolean isCancelable,DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2,
        DialogInterface.OnDismissListener dismissListener) {
        // Only requires the activity to be referenced, a looser check than isActivityAlive; title
        // and message are set only when non-empty.
        if (isActivityGone()) {
            return null;
        }
        Activity activity = activityRef.get();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        builder.setPositiveButton(btn, listener1);
        builder.setNegativeButton(btn2, listener2);
        AlertDialog dialog = builder.create();
        dialog.setCancelable(isCancelable);
        // The dialog is tracked and returned even when the finishing check below keeps it from
        // being shown.
        trackDialog(dialog,dismissListener);
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

}
