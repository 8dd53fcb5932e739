/*
 * Presenter for the third-party app check dialog that forwards lifecycle calls to a
 * DialogContract.ConfirmDialog view. loadData starts the view, resume disables confirm until
 * updateViews enables it, proceedToCleanupStep shows the confirm control, and onConfirm shows the
 * content.
 */
package app.presenter;

import androidx.annotation.NonNull;

import com.hihonor.android.tallavex.util.thirdappcheck.util.ThirdAppCheckedUtils;

import firmware2.DialogContract;

public class ThirdAppCheckPresenter implements DialogContract.ConfirmView {

    private DialogContract.ConfirmDialog view;

    public ThirdAppCheckPresenter(@NonNull DialogContract.ConfirmDialog thirdAppCheckView) {
        view = thirdAppCheckView;
    }

    @Override
    public void loadData() {
        view.onStart();
    }

    @Override
    public void resume() {
        // Confirm stays disabled after each resume until updateViews runs again.
        view.setConfirmEnabled(false);
    }

    @Override
    public void start() { // not need
    }

    @Override
    public void pause() { // not need
    }

    @Override
    public void stop() { // not need
    }

    /**
     * 关闭检查过程中显示的对话框
     */
    @Override
    public void destroy() {
        ThirdAppCheckedUtils.dismissProgressDialog();
        ThirdAppCheckedUtils.dismissCheckDialog();
        ThirdAppCheckedUtils.closeNoNetworkWarnDialog();
    }

    public void proceedToCleanupStep() {
        view.showConfirm();
    }

    @Override
    public void updateViews() {
        view.setConfirmEnabled(true);
    }

    @Override
    public void onConfirm() {
        view.showContent();
    }
}
