/*
 * Draws the accessory list. Each row whose status text holds a MAC hash gets an update button
 * driven by the AccessoryUpdateManager that ControllerRegistry returns for that MAC. getView reads
 * the controller's int state code and routes it through updateDeviceView and dispatchStatusView to
 * one bind method, which sets the version line and the button. Controller callbacks are registered
 * under one shared key. Progress callbacks redraw the whole list, and result callbacks also show a
 * toast and possibly a dialog. A button click installs or starts a download depending on the
 * current state, and clearCallbacks unregisters the key for every device row.
 */
package com.hihonor.tallavex.mvp.model.mainentrance;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.activity.ActivityTracker;
import com.hihonor.accessory.AccessoryInfo;
import com.hihonor.accessory.controller.AccessoryUpdateManager;
import com.hihonor.accessory.controller.ControllerRegistry;
import com.hihonor.accessory.controller.ProgressCallback;
import com.hihonor.accessory.install.bean.AccessoryCategory;
import com.hihonor.accessory.provider.AccessoryDao;
import com.hihonor.accessory.ui.AccessoryUiHelper;
import com.hihonor.accessory.ui.dialog.DialogManager;
import com.hihonor.accessory.ui.onekeyupdate.AccessoryManager;
import com.hihonor.accessory.util.AccessoryUtils;
import com.hihonor.android.tallavex.ui.activities.MainEntranceActivity;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.android.widget.card.HnInsetStartOffsetCallBack;
import com.hihonor.basemodule.net.NetworkUtils;
import com.hihonor.ouc.R;
import com.hihonor.uikit.hwprogressbutton.widget.HwProgressButton;

import java.text.NumberFormat;
import java.util.ArrayList;

public class MainEntranceAccessoryAdapter extends OneKeyUpdateAdapter implements HnInsetStartOffsetCallBack {
    private static final int PROGRESS_MAX = 100;

    private static final String TAG = "ACC_OUC";

    /**
     * The same key is used when registering in bindButtonListener and bindDownloadCallback and
     * when unregistering in clearCallbacks, so removal matches both registrations.
     */
    private static final String LIST_CALLBACK = "main_list_callback";

    private Context context2;

    public MainEntranceAccessoryAdapter(@NonNull Context context) {
        super(context);
        context2 = context;
    }

    /**
     * This is the result path for both callback registrations: a toast for the status, then the
     * dialog logic (delayed for pogopin state 230). The final notifyDataSetChanged makes getView
     * re-read the controller state for every row.
     */
    private void onStatusChanged(final int status, final String mac, AccessoryUpdateManager controller) {
        AccessoryUiHelper.handleUiToast(status, MainEntranceActivity.class.getName());
        handlePogopinStatus(status, mac, controller.getCategory());
        notifyDataSetChanged();
    }

    private void bindInstallState(ViewHolder holder, int status) {
        setInstallIdleState(holder, status);
    }

    /**
     * Clears any drawn progress and makes the button clickable, so the next click reaches
     * startDownloadOrInstall.
     */
    private void setInstallIdleState(ViewHolder holder, int status) {
        holder.getUpdateButton().resetUpdate();
        holder.getUpdateButton().setIdleText(context2.getString(R.string.accessory_one_key_state_install));
        holder.getUpdateButton().setClickable(true);
    }

    private void startDownloadOrInstall(ViewHolder holder, AccessoryUpdateManager controller, String mac) {
        // States 160, 175 and 180 install directly, and state 30 goes through the network check
        // before downloading. Any other state, such as 50 during a download, only logs, so a click
        // while work is in progress has no effect.
        int status = controller.getAccessoryState();
        if (status == 175 || status == 160 || status == 180) {
            OucLog.debug(TAG, "adapter install state is " + status);
            controller.install(false, false);
        } else if (status == 30) {
            checkNetworkAndStart(controller, mac);
        } else {
            OucLog.debug(TAG, "startDownloadOrInstall state is " + status);
        }
    }

    /**
     * The cache is refreshed before reading the state so the row is drawn from current controller
     * data rather than the last cached status. The version line shows the firmware the accessory
     * runs until a state shows its own text there.
     */
    private void bindDeviceView(ViewHolder holder, String mac) {
        AccessoryUpdateManager controller = ControllerRegistry.obtainControllerByMac(mac);
        controller.refreshCache();
        holder.versionName.setText(controller.getFirmware());
        updateDeviceView(holder, controller.getAccessoryState(), controller);
    }

    private void updateStateAndView(ViewHolder holder, int status, AccessoryUpdateManager controller) {
        // Used for the failure codes 210 to 310: the failure is reported with an empty message,
        // and then the button returns to the install idle look.
        controller.reportInstallFailure(status, "");
        bindInstallState(holder, status);
    }

    private void updateDeviceView(ViewHolder holder, int status, AccessoryUpdateManager controller) {
        OucLog.info(TAG, "updateDeviceView  " + controller.getCategory() + " status is " + status);
        // For -1 the row keeps the firmware version just set by bindDeviceView and whatever button
        // state the recycled view already had.
        if (status == -1) {
            return;
        }
        // The progress argument is chosen per state: state 185 passes the install progress. Every
        // state other than 50 and 185 passes 0, and none of their bind methods read it.
        if (status == 50) {
            dispatchStatusView(holder, controller, status, controller.getRetryCount());
        } else if (status == 185) {
            dispatchStatusView(holder, controller, status, controller.getInstallProgress());
        } else {
            dispatchStatusView(holder, controller, status,0);
        }
    }

    private void dispatchStatusView(ViewHolder holder, AccessoryUpdateManager controller, int status, int progress) {
        // Mapping: 30 offers the update, 50 shows download progress, and 60, 90, 100, 120, 130 and
        // 150 show a finished download at 100%. 160, 175 and 180 offer install, 185 shows install
        // progress, 190 shows finish, 200 resets the controller, and 210 to 310 report a failure.
        // Unlisted codes, 230 among them, leave the row as already bound.
        switch (status) {
            case 30:
                bindOneKeyUpdateState(holder, controller.getTargetVersion());
                break;
            case 50:
                bindDownloadingProgress(holder, progress);
                break;
            case 60:
                bindDownloadDoneView(holder, progress);
                break;
            case 90:
            case 100:
            case 120:
            case 130:
            case 150:
                bindDownloadDoneView(holder, progress);
                break;
            case 160:
            case 175:
                bindInstallState(holder, status);
                break;
            case 200:
                finishInstallView(holder, status, controller);
                break;
            case 185:
                bindUpdatingProgress(holder, status, progress);
                break;
            case 190:
                bindFinishState(holder, controller);
                break;
            case 180:
                bindInstallState(holder, status);
                break;
            case 210:
            case 240:
            case 250:
            case 260:
            case 270:
            case 280:
            case 290:
            case 310:
                updateStateAndView(holder, status, controller);
                OucLog.info(TAG, "install handleView");
                break;
            default:
                break;
        }
    }

    private void bindFinishState(ViewHolder holder, AccessoryUpdateManager controller) {
        holder.getUpdateButton().resetUpdate();
        holder.getUpdateButton().setIdleText(context2.getString(R.string.accessory_finish));
        holder.getUpdateButton().setClickable(true);
        holder.getUpdateButton().setAlpha(1f);
    }

    private void finishInstallView(ViewHolder holder, int status, AccessoryUpdateManager controller) {
        // Binding state 200 has a side effect: the controller itself is reset, not just the
        // button.
        controller.resetToIdle();
        setInstallIdleState(holder, status);
    }

    private void bindDownloadingProgress(ViewHolder holder, int progress) {
        holder.versionName.setText(context2.getResources().getString(R.string.accessory_downloading));
        // setProgress right after overrides the one-step increment, so the bar ends at the passed
        // value. For example, progress 42 shows a bar at 42 and "42%" formatted with the default
        // locale's NumberFormat.
        holder.getUpdateButton().incrementProgressBy(1);
        holder.getUpdateButton().getPercentage().setText(NumberFormat.getNumberInstance().format(progress) + "%");
        holder.getUpdateButton().setProgress(progress);
    }

    private void bindDownloadDoneView(ViewHolder holder, int progress) {
        holder.versionName.setText(context2.getResources().getString(R.string.accessory_downloading));
        // The progress argument is ignored here; the bar and label are always pinned to 100.
        holder.getUpdateButton().setProgress(PROGRESS_MAX);
        holder.getUpdateButton().getPercentage().setText(NumberFormat.getNumberInstance().format(PROGRESS_MAX) + "%");
    }

    private void bindUpdatingProgress(ViewHolder holder, int status, int progress) {
        holder.versionName.setText(context2.getResources().getString(R.string.accessory_updating));
        holder.getUpdateButton().incrementProgressBy(1);
        holder.getUpdateButton().setProgress(progress);
        holder.getUpdateButton().getPercentage().setText(NumberFormat.getNumberInstance().format(progress) + "%");
    }

    @Override
    public void setItems(@NonNull ArrayList<AccessoryItem> items) {
        // Replacing the list also re-reads the connection state into hasAccessoryDevice, so both
        // stay in step at each call.
        super.items = items;
        hasAccessoryDevice = AccessoryManager.getInstance().hasConnectedAccessory();
        notifyDataSetChanged();
    }

    /**
     * One row per connected accessory: its name as label, its MAC hash as status text.
     */
    public void showConnectedAccessories() {
        // Each connected accessory becomes a type 13 row, so the AccessoryItem constructor keeps
        // its general name as the label. The MAC hash in the status text is what makes getView
        // treat it as a device row.
        ArrayList<AccessoryItem> rows = new ArrayList<>();
        for (AccessoryInfo info : AccessoryManager.getInstance().getConnectedAccessoryList()) {
            AccessoryItem item = new AccessoryItem(info.getDeviceMacHash(), info.getDeviceGeneralName(), 13);
            item.setStatusText(info.getDeviceMacHash());
            rows.add(item);
        }
        setItems(rows);
    }

    public int getInsetEndOffset() {
        // Both inset offsets are the negated default margin dimensions; for example, a 24 px
        // margin yields -24.
        return -context2.getResources().getDimensionPixelSize(R.dimen.magic_dimens_default_end);
    }

    @Override
    public int getInsetStartOffset() {
        return -context2.getResources().getDimensionPixelSize(R.dimen.magic_dimens_default_start);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        View arrowIcon = view.findViewById(R.id.arrow_icon);
        AccessoryItem item = (AccessoryItem) getItem(position);
        // Rows with no item, or whose tag is not this adapter's ViewHolder, are returned exactly
        // as the superclass built them.
        if (item == null || !(view.getTag() instanceof ViewHolder)) {
            return view;
        }
        ViewHolder holder = ((ViewHolder) view.getTag());
        String mac = item.getStatusText();
        // Both branches make the arrow visible. Only device rows have their button shown and
        // bound, and rows with an empty status text leave the button as the superclass set it.
        if (!TextUtils.isEmpty(mac)) {
            if (arrowIcon != null) {
                arrowIcon.setVisibility(View.VISIBLE);
            }
            holder.getUpdateButton().setVisibility(View.VISIBLE);
            bindDeviceView(holder, item.getStatusText());
            // The click listener reads this tag back to find the MAC, so the tag must be set
            // before a click can arrive.
            holder.getUpdateButton().setTag(item.getStatusText());
            AccessoryUpdateManager controller = ControllerRegistry.obtainControllerByMac(item.getStatusText());
            // This runs on every getView call for the row, so the callback under LIST_CALLBACK is
            // registered again on each redraw.
            bindButtonListener(holder, controller, item.getStatusText());
        } else {
            if (arrowIcon != null) {
                arrowIcon.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    public void clearCallbacks() {
        // An empty or null list has no registrations to remove.
        if (items == null || items.isEmpty()) {
            return;
        }
        for (AccessoryItem item : items) {
            String mac = item.getStatusText();
            if (!TextUtils.isEmpty(mac)) {
                AccessoryUpdateManager controller = ControllerRegistry.obtainControllerByMac(mac);
                controller.removeCallback(LIST_CALLBACK);
            }
        }

    }

    private void bindButtonListener(ViewHolder holder, AccessoryUpdateManager controller, String mac) {
        controller.addCallback(LIST_CALLBACK, new ProgressCallback() {
            @Override
            public void onProgress(int progress) {
                OucLog.debug(TAG, "initButtonListener addControlCallback progress ==" + progress);
                notifyDataSetChanged();
            }

            @Override
            public void onResult(int status) {
                OucLog.debug(TAG, "initButtonListener addControlCallback onStatus ==" + status);
                onStatusChanged(status, mac, controller);
            }
        });
        holder.getUpdateButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click acts only when the tag is a String MAC and the clicked view is an
                // HwProgressButton. It then registers the callback again before starting work.
                Object object = v.getTag();
                if (object instanceof String) {
                    if (v instanceof HwProgressButton) {
                        bindDownloadCallback(holder, (String) object);
                    }
                }
            }
        });
    }

    /**
     * An empty version leaves the row unchanged; otherwise the new version is shown in the version
     * line.
     */
    private void bindOneKeyUpdateState(ViewHolder holder, String version) {
        if (TextUtils.isEmpty(version)) {
            return;
        }
        holder.versionName.setText(version);
        holder.getUpdateButton().setVisibility(View.VISIBLE);
        holder.getUpdateButton().resetUpdate();
        holder.getUpdateButton().setIdleText(context2.getString(R.string.accessory_one_key_state_update));
        holder.getUpdateButton().getPercentage().setText(context2.getString(R.string.accessory_one_key_state_update));
        holder.getUpdateButton().setClickable(true);
    }

    private void bindDownloadCallback(ViewHolder holder, String mac) {
        AccessoryUpdateManager controller = ControllerRegistry.obtainControllerByMac(mac);
        // The cache is refreshed before startDownloadOrInstall reads the state, so the click acts
        // on the controller's current state and not on a stale one.
        controller.refreshCache();
        controller.addCallback(LIST_CALLBACK, new ProgressCallback() {
            @Override
            public void onProgress(int progress) {
                notifyDataSetChanged();
            }

            @Override
            public void onResult(int status) {
                OucLog.debug(TAG, "checkButtonClick addControlCallback onStatus ==" + status);
                onStatusChanged(status, mac, controller);
            }
        });
        startDownloadOrInstall(holder, controller, mac);
    }

    private void checkNetworkAndStart(AccessoryUpdateManager controller, String mac) {
        // Without a network, retryDownload is posted after 500 ms on a Handler bound to the
        // calling thread's looper, and the controller is not touched.
        if (!AccessoryUtils.isNetworkAvailable(context2)) {
            new Handler().postDelayed(this::retryDownload, 500);
            return;
        }
        boolean deviceTracked = AccessoryDao.getInstance().isDeviceTrackedByMac(context2, mac);
        // The download starts automatically when the network type is 1, or when the device is
        // tracked and its firmware tag is "all". In every other case the no-wifi dialog for this
        // MAC is shown instead.
        if (NetworkUtils.getNetworkType(context2) == 1
                || (deviceTracked && "all".equals(controller.getFirmwareTag()))) {
            controller.autoDownload(false);
        } else {
            DialogManager.getAccessoryDialog(mac).showNoWifiDialog();
        }
    }

    private void retryDownload() {
        CommonUtils.startDownloadTask(context2);
    }

    public void handlePogopinStatus(int status, String mac, String category) {
        OucLog.info(TAG, "handleUiShowDialog, status = " + status);
        // Only a pogopin device in state 230 waits 100 ms on the main looper before the dialog
        // check; all other cases check immediately.
        if (AccessoryCategory.isPogopinDevice(category) && status == 230) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> showDialogDelayed(status, mac), 100);
        } else {
            handleUiShowDialog(status, mac);
        }
    }

    private void showDialogDelayed(int status, String mac) {
        handleUiShowDialog(status, mac);
    }

    private void handleUiShowDialog(final int status, final String mac) {
        boolean isCurrentActivityTop = ActivityTracker.getInstance().isTopActivity(MainEntranceActivity.class.getName());
        // A dialog appears only when MainEntranceActivity is on top and no accessory dialog is
        // already showing. Otherwise the status is dropped, not queued.
        if (isCurrentActivityTop && !DialogManager.hasShowingAccessoryDialog()) {
            OucLog.info(TAG, "handleUiShowDialog, Other Activity is top");
            DialogManager.getAccessoryDialog(mac).showDialog(status);
        } else {
            OucLog.info(TAG, "handleUiShowDialog, do nothing:" + isCurrentActivityTop);
        }
    }
}
