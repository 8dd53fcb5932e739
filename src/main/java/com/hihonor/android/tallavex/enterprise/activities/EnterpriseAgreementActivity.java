/*
 * Hosts one EnterpriseAgreementDialog, built in onCreate and shown at once. Confirming starts
 * UpdateActivity, passes on the force-show flag and maps the INSTALL action to the InstallDialog
 * action, then dismisses the dialog and finishes. Cancelling only finishes. onDestroy dismisses a
 * dialog that is still showing so it is not left attached to the finishing activity.
 */
package com.hihonor.android.tallavex.enterprise.activities;

import android.content.Intent;
import android.os.Bundle;

import com.hihonor.ouc.R;
import com.hihonor.tallavex.tv.ui.BaseActivity;
import com.hihonor.tallavex.tv.ui.EnterpriseAgreementDialog;
import com.hihonor.tallavex.tv.ui.UpdateActivity;

/**
 * Shows the enterprise update statement. Once the user confirms it, the update screen opens for
 * the requested action: DOWNLOAD, INSTALL (the install prompt) or DETAILS.
 */
public class EnterpriseAgreementActivity extends BaseActivity {
    private static final String ACTION_INSTALL = "INSTALL";

    private static final String FORCE_SHOW_KEY = "is_force_show";

    private EnterpriseAgreementDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = new EnterpriseAgreementDialog(this);
        dialog.setTitleText(getString(R.string.tv_enterprise_agreement_title));
        dialog.setContentText(getString(R.string.tv_enterprise_agreement_content));
        dialog.setPositiveClickListener(view -> onConfirm());
        // With is_force_show true the dialog cannot be cancelled, so the user can only confirm; a
        // missing extra reads as false, which makes the dialog cancelable.
        dialog.setCancelable(!getIntent().getBooleanExtra(FORCE_SHOW_KEY, false));
        dialog.setOnCancelListener(dialogInterface -> finish());
        dialog.show();
    }

    private void onConfirm() {
        Intent intent = new Intent(this, UpdateActivity.class);
        // Any other action, including DOWNLOAD, DETAILS or none, leaves the UpdateActivity intent
        // without an action.
        if (ACTION_INSTALL.equals(getIntent().getAction())) {
            intent.setAction("InstallDialog");
        }
        // The flag is read again from the starting intent so UpdateActivity receives the same
        // forced mode, false when the extra is absent.
        intent.putExtra(FORCE_SHOW_KEY, getIntent().getBooleanExtra(FORCE_SHOW_KEY, false));
        startActivity(intent);
        dialog.dismiss();
        finish();
    }

    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
