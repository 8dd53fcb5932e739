/*
 * Presenter for the upgrade check dialog that drives a DialogContract.ConfirmDialog view. loadData
 * starts the view, resume disables confirm, updateViews re-enables it and shows cancel,
 * proceedToUpgradeStep shows confirm, onConfirm shows content, and destroy releases nothing.
 */
package app.presenter;

import androidx.annotation.NonNull;

import firmware2.DialogContract;

public class UpgradeCheckPresenter implements DialogContract.ConfirmView {

    private DialogContract.ConfirmDialog view;

    public UpgradeCheckPresenter(@NonNull DialogContract.ConfirmDialog root) {
        view = root;
    }

    @Override
    public void loadData() {
        view.onStart();
    }

    @Override
    public void start() {
        // not need
    }

    @Override
    public void resume() {
        view.setConfirmEnabled(false);
    }

    @Override
    public void pause() {
        // not need
    }

    @Override
    public void stop() {
        // not need
    }

    @Override
    public void destroy() {
        // not need
    }

    public void proceedToUpgradeStep() {
        view.showConfirm();
    }

    @Override
    public void updateViews() {
        view.setConfirmEnabled(true);
        // Cancel appears only when the views are updated, together with the re-enabled confirm.
        view.showCancel();
    }

    @Override
    public void onConfirm() {
        view.showContent();
    }
}
