/*
 * Turns install events into dialog changes on the TV through the shared EnterpriseDialogManager.
 * The start and a success both dismiss every open dialog, and only a failure opens one. The
 * constructor is private, so all callers share the single instance.
 */
package com.hihonor.tallavex.tv.ui;

import com.hihonor.android.tallavex.enterprise.notify.InstallNotifier;
import com.hihonor.tallavex.tv.util.EnterpriseDialogManager;

/**
 * The TV's notices of an enterprise install: its dialogs close when it starts and its failure
 * shows the failure dialog.
 */
public final class TvInstallNotifier implements InstallNotifier {
    private static final TvInstallNotifier INSTANCE = new TvInstallNotifier();

    private TvInstallNotifier() {
    }

    public static TvInstallNotifier getInstance() {
        return INSTANCE;
    }

    @Override
    public void showInstallStart() {
        EnterpriseDialogManager.getInstance().dismissAllDialogs();
    }

    @Override
    public void showInstallSuccess() {
        EnterpriseDialogManager.getInstance().dismissAllDialogs();
    }

    @Override
    public void showInstallFailed() {
        EnterpriseDialogManager.getInstance().showInstallFailedDialog();
    }
}
