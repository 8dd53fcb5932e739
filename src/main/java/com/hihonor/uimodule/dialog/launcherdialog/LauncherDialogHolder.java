/*
 * Carries one DialogCondition in a final public field that is set once at construction.
 */
package com.hihonor.uimodule.dialog.launcherdialog;

import dialog2.DialogCondition;

/**
 * Launcher dialog delegate
 */
public class LauncherDialogHolder {
    public final DialogCondition dialog;

    public LauncherDialogHolder(DialogCondition dialog) {
        this.dialog = dialog;
    }
}
