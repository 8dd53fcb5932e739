/*
 * Sets its layout and then hands itself to InstallManager, which runs the install of the
 * downloaded update from this screen.
 */
package com.hihonor.tallavex.tv.ui;

import android.os.Bundle;

import com.hihonor.ouc.R;
import com.hihonor.tallavex.tv.manager.InstallManager;

/**
 * The TV install screen: it starts the install of the downloaded update, whose checks and
 * dialogs are hosted here.
 */
public class InstallActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_install_activity);
        InstallManager.getInstance().startInstall(this, false);
    }
}
