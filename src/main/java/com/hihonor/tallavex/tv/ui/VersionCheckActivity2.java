package com.hihonor.tallavex.tv.ui;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.hihonor.ouc.R;
import com.hihonor.tallavex.tv.util.TvUpdateHelper;
import com.hihonor.tallavex.tv.util.UpdateUtils;

/**
 * The TV version screen: the installed version and a button that checks for a new one.
 */
public class VersionCheckActivity2 extends BaseActivity2 {
    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_version_check_activity);
        TextView versionText = findViewById(R.id.tv_version_text);
        versionText.setText(UpdateUtils.getBaseVersion());
        statusText = findViewById(R.id.tv_version_status);
        Button checkButton = findViewById(R.id.tv_version_check_button);
        checkButton.setOnClickListener(view -> {
            statusText.setText(R.string.tv_checking_version);
            TvUpdateHelper.startCheckNewVersion(this, "manual");
        });
        checkButton.requestFocus();
    }
}
