/*
 * Base for dialogs that are built and shown on the main thread, one at a time across the process.
 * Subclasses supply a DialogBuilder through createBuilder. showAsync posts showNewDialog to the
 * main thread, which dismisses any dialog still showing and applies this controller's cancelable
 * flag and listeners to the builder. It then creates the DialogWrapper and shows it as an
 * application overlay window. The shown wrapper lives in a static field shared by all controllers
 * and read by the static dismiss and showing checks.
 */
package com.hihonor.uimodule.dialog.base;

import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;

import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.uimodule.dialog.DialogUtils;
import com.hihonor.uimodule.dialog.DialogWrapper;
import com.hihonor.uimodule.dialog.DialogWrapper.ButtonClickListener;
import com.hihonor.uimodule.dialog.DialogWrapper.DialogBuilder;

import ouc.update.UpdateServiceHelper;

import java.util.Optional;

/**
 * Abstract dialog controller
 */
public abstract class DialogController {
    public static final String stateOff = "0";

    public static final String stateOn = "1";

    /**
     * Static, so a dialog shown by any controller replaces one shown by another. Volatile, so a
     * reference set on the main thread is seen by callers of the static accessors on other
     * threads.
     */
    private static volatile DialogWrapper currentDialog;

    private ButtonClickListener negativeListener;

    private ButtonClickListener positiveListener;

    private ButtonClickListener cancelListener;

    /**
     * Defaults to true and is pushed onto each new builder in applySettings, after createBuilder
     * has returned it.
     */
    private boolean cancelable = true;

    /**
     * to create dialog builder
     *
     * @return builder
     */
    protected abstract Optional<DialogBuilder> createBuilder();

    private Optional<DialogWrapper> buildDialog() {
        // An empty Optional from createBuilder yields no wrapper and nothing is shown, for example
        // on a non-phone device via DialogFactory.
        final Optional<DialogBuilder> builder = createBuilder();
        builder.ifPresent(this::applySettings);
        return builder.map(DialogBuilder::create);
    }

    /**
     * dismiss current dialog
     */
    public static void dismissCurrentDialog() {
        // The static reference is dropped after dismissal, so getCurrentDialog no longer returns
        // the dismissed wrapper.
        DialogUtils.dismissWrapper(currentDialog);
        currentDialog = null;
    }

    /**
     * whether any dialog is showing
     *
     * @return is showing
     */
    public static boolean isCurrentShowing() {
        return DialogUtils.isWrapperShowing(currentDialog);
    }

    private void applySettings(DialogBuilder builder) {
        builder.setCancelable(cancelable);
        // Each listener goes to a fixed button slot: the cancel listener to the negative button,
        // the positive listener to the positive button, and the negative listener to the neutral
        // button.
        builder.applyNegativeButton(cancelListener);
        builder.applyPositiveButton(positiveListener);
        builder.applyNeutralButton(negativeListener);
    }

    private static void setWindowType(Window window) {
        // TYPE_APPLICATION_OVERLAY lets the window appear over other apps without an activity;
        // Android requires the overlay permission for this window type.
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
    }

    private static void showDialog(DialogWrapper dialog) {
        // The wrapper is recorded first, so isCurrentShowing and dismissCurrentDialog see it from
        // here on.
        currentDialog = dialog;
        // If getDialog or its window is null, setting the overlay type is skipped and the dialog
        // is still shown.
        Optional.ofNullable(dialog.getDialog())
                .map(Dialog::getWindow)
                .ifPresent(DialogController::setWindowType);
        UpdateServiceHelper.getUpdateState().setRunning(true);
        dialog.show();
    }

    private void showNewDialog() {
        // Only one dialog is kept at a time. A dialog still showing is dismissed before the new
        // one is built, even if that build then yields nothing.
        if (isCurrentShowing()) {
            dismissCurrentDialog();
        }
        buildDialog().ifPresent(DialogController::showDialog);
    }

    /**
     * get positive button listener
     *
     * @return button listener
     */
    public ButtonClickListener getPositiveListener() {
        return positiveListener;
    }

    /**
     * get negative button listener
     *
     * @return button listener
     */
    public ButtonClickListener getNegativeListener() {
        return negativeListener;
    }

    /**
     * to get current dialog
     *
     * @return dialog
     */
    public DialogWrapper getCurrentDialog() {
        return currentDialog;
    }

    /**
     * get cancel button listener
     *
     * @return button listener
     */
    public ButtonClickListener getCancelListener() {
        return cancelListener;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * set positive button click listener
     *
     * @param positiveListener listener
     * @return this
     */
    public DialogController setPositiveListener(DialogWrapper.ButtonClickListener positiveListener) {
        this.positiveListener = positiveListener;
        return this;
    }

    /**
     * set negative button click listener
     *
     * @param negativeListener listener
     * @return this
     */
    public DialogController setNegativeListener(DialogWrapper.ButtonClickListener negativeListener) {
        this.negativeListener = negativeListener;
        return this;
    }

    /**
     * set cancel button click listener
     *
     * @param cancelListener listener
     * @return this
     */
    public DialogController setCancelListener(DialogWrapper.ButtonClickListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    /**
     * show dialog
     */
    public final void showAsync() {
        // Posting to the main thread lets callers on any thread request a dialog. Building happens
        // later, when the task runs, so settings changed before then still apply.
        ThreadPoolManager.getInstance().postToMain(this::showNewDialog);
    }
}
