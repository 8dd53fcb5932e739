/*
 * Builds the main entrance screen. It shows the current firmware version in a header, two entries
 * that open the current-version and new-version screens, and a list of connected accessories. The
 * list starts empty: a pool thread asks AccessoryManager to load the accessory info, and the
 * completion callback hops back to the main thread to fill the adapter. Tapping an accessory opens
 * CheckActivity with the status text of that row.
 */
package com.hihonor.android.tallavex.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.hihonor.accessory.ui.AccessoryUiHelper;
import com.hihonor.accessory.ui.mvp.view.activity.CheckActivity;
import com.hihonor.accessory.ui.onekeyupdate.AccessoryManager;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.ouc.R;
import com.hihonor.tallavex.mvp.activity.CurrentVersionActivity;
import com.hihonor.tallavex.mvp.activity.FirmwareNewVersionActivity;
import com.hihonor.tallavex.mvp.model.mainentrance.AccessoryItem;
import com.hihonor.tallavex.mvp.model.mainentrance.MainEntranceAccessoryAdapter;

/**
 * The updater's main entrance: the device's current version, the entries that lead to the
 * update screens and the connected accessories, each leading to its own check screen.
 */
public class MainEntranceActivity extends BaseOucActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_entrance);
        TextView version = findViewById(R.id.main_entrance_version);
        // The firmware version from the settings fills the placeholder of the version string
        // resource.
        version.setText(getString(R.string.main_entrance_current_version,
                TallaVexApplication.getSettings().getFirmwareVersion()));
        findViewById(R.id.main_entrance_firmware_current).setOnClickListener(
                view -> startActivity(new Intent(this, CurrentVersionActivity.class)));
        findViewById(R.id.main_entrance_firmware_new).setOnClickListener(
                view -> startActivity(new Intent(this, FirmwareNewVersionActivity.class)));
        ListView accessories = findViewById(R.id.main_entrance_accessory_list);
        // The same adapter instance is shared by the list, the click handler and the completion
        // callback, so a refill shows up in the list.
        MainEntranceAccessoryAdapter adapter = new MainEntranceAccessoryAdapter(this);
        accessories.setAdapter(adapter);
        // The row's item is cast to AccessoryItem, so the adapter may hold only AccessoryItem
        // entries. Its status text is what the detail screen receives.
        accessories.setOnItemClickListener((parent, view, position, id) -> AccessoryUiHelper.startDetailActivity(
                this, CheckActivity.class, ((AccessoryItem) adapter.getItem(position)).getStatusText()));
        // off the main thread: asking the accessories goes through the app's update service, whose
        // first bind is answered on the main thread
        ThreadPoolManager.getInstance().execute(() -> AccessoryManager.getInstance()
                .initAccessoryInfo(() -> runOnUiThread(adapter::showConnectedAccessories)));
    }
}
