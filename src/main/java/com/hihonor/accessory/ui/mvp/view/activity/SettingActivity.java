/*
 * Builds its screen in code. For each MAC in the address list extra, it gets the controller and
 * inflates a checkbox labelled with the auto-download title and the controller's download path.
 * The box starts checked from isAutoUpdateEnabled, and a toggle writes both setAutoUpdate and
 * setChooseAndAutoUpdate. A missing extra leaves the list empty.
 */
package com.hihonor.accessory.ui.mvp.view.activity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.hihonor.accessory.controller.AccessoryUpdateManager;
import com.hihonor.accessory.controller.ControllerRegistry;
import com.hihonor.accessory.ui.AccessoryUiConstants;
import com.hihonor.ouc.R;

import java.util.ArrayList;

/**
 * Update settings of the accessories named by the "address_list" extra: one automatic update
 * switch each.
 */
public class SettingActivity extends ThemedBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        ArrayList<String> addresses = getIntent().getStringArrayListExtra(AccessoryUiConstants.EXTRA_ADDRESS_LIST);
        if (addresses != null) {
            for (String mac : addresses) {
                AccessoryUpdateManager controller = ControllerRegistry.obtainControllerByMac(mac);
                // Inflated with the list as parent but not attached, so it gets LinearLayout
                // parameters and addView below adds it exactly once.
                CheckBox autoUpdate = (CheckBox) getLayoutInflater().inflate(R.layout.accessory_setting_item, list, false);
                autoUpdate.setText(getString(R.string.accessory_auto_download_all_title) + " - "
                        + controller.getDownloadPath());
                autoUpdate.setChecked(controller.isAutoUpdateEnabled());
                // Both flags get the same value on every toggle, so this screen always sets them
                // equal.
                autoUpdate.setOnCheckedChangeListener((button, isChecked) -> {
                    controller.setAutoUpdate(isChecked);
                    controller.setChooseAndAutoUpdate(isChecked);
                });
                list.addView(autoUpdate);
            }
        }
        // Set after all rows are added; with no extra, the screen is an empty vertical layout.
        setContentView(list);
    }
}
