/*
 * Declares the confirm-dialog contract: a ConfirmDialog view bound to a ConfirmView presenter that
 * receives onConfirm, with content, error, button and finish controls.
 */
package firmware2;

import app.lifecycle2.BasePresenter;

import com.hihonor.tallavex.mvp.view.ViewCallback;

public interface DialogContract {
    interface ConfirmView extends BasePresenter {
        void onConfirm();
    }

    interface ConfirmDialog extends ViewCallback<ConfirmView> {
        void hideContent();

        void showContent();

        void showError();

        void showConfirm();

        void showCancel();

        void finish(boolean darkTheme);

        void setConfirmEnabled(boolean enabled);
    }
}
