/*
 * Shows a list of resource updates, lets the user start or cancel all of them from one bottom-bar
 * button, and mirrors download and install progress into the rows. At creation the intent is
 * parsed on a worker thread. Then either a search starts, when the network is up, or the list is
 * built at once from local data while a connectivity receiver waits to start the search. Search,
 * download, install and task-manager callbacks are reposted through mainHandler to the main looper
 * before they touch the adapter. currentItems is re-read from the adapter by refreshBottomBar and
 * the click handlers, and the tag on the bottom-bar button decides whether a click updates or
 * cancels.
 */
package com.hihonor.dataupdate.resupdate.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.resource.ui.ResourceItemUiBean;
import app.update.constants.PluginStatusCodes;

import com.hihonor.android.app.ActionBarEx;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.net.NetworkUtils;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.IntentExtras;
import com.hihonor.basemodule.utils.PreferenceUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.basemodule.utils.ThemeUtils;
import com.hihonor.dataupdate.db.VersionDao;
import com.hihonor.dataupdate.db.VersionSQLiteHelper;
import com.hihonor.dataupdate.resupdate.activity.adapter.ResMainAdapter;
import com.hihonor.dataupdate.resupdate.download.DownloadInfoListener;
import com.hihonor.dataupdate.resupdate.download.ResDownloadManager;
import com.hihonor.dataupdate.resupdate.download.DownloadTaskInfo;
import com.hihonor.dataupdate.resupdate.install.ResAutoInstaller;
import com.hihonor.dataupdate.resupdate.install.ResInstallCallback;
import com.hihonor.dataupdate.resupdate.install.ResInstallResult;
import com.hihonor.dataupdate.resupdate.notification.ResNotifyManager;
import com.hihonor.dataupdate.resupdate.search.ResSearchManager;
import com.hihonor.dataupdate.resupdate.search.SearchCallback;
import com.hihonor.dataupdate.resupdate.uereport.ResUeReporter;
import com.hihonor.dataupdate.resupdate.ui.manager.ItemIdListCallback;
import com.hihonor.dataupdate.resupdate.ui.manager.UiTaskManager;
import com.hihonor.dataupdate.resupdate.utils.ResUpdateState;
import com.hihonor.dataupdate.resupdate.utils.ResUpdateUtils;
import com.hihonor.dataupdate.ResUpdateResources;
import com.hihonor.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;
import com.hihonor.uikit.watch.hwbutton.widget.HwButton;
import com.hihonor.uikit.tv.hwprogressbar.widget.HwProgressBar;
import com.hihonor.uikit.tv.hwrecyclerview.widget.HwRecyclerView;
import com.hihonor.uikit.watch.hwtextview.widget.HwTextView;
import com.hihonor.uimodule.AppResources;
import com.hihonor.uimodule.BaseThemeActivity;
import com.hihonor.uimodule.activity.HighlightListLauncher;
import com.hihonor.uimodule.dialog.DialogWrapper;
import com.hihonor.uimodule.utils.ToastHelper;
import com.hihonor.uimodule.utils.UiAdaptUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class ResourceMainActivity extends BaseThemeActivity {
    /**
     * Intent extra keys read by parseIntent; EXTRA_ACTION is only reported when the source extra
     * is 3.
     */
    public static final String EXTRA_ACTION = "action";

    public static final String EXTRA_VERSION_IDS = "versionIds";

    public static final String EXTRA_SOURCE = "source";

    /**
     * Tags that refreshBottomBar stores on actionButton; onActionButtonClick compares against
     * STATUS_TAG_CANCEL_ALL and treats any other string tag as update-all.
     */
    private static final String STATUS_TAG_UPDATE_ALL = "button_status_all_update";

    private static final String STATUS_TAG_CANCEL_ALL = "button_status_all_cancel";

    private HwProgressBar loadingProgress;

    private LinearLayout loadingLayout;

    private HwColumnLinearLayout bottomBar;

    private HwButton actionButton;

    private HwRecyclerView recyclerView;

    private HwColumnLinearLayout emptyLayout;

    /**
     * Only created when the network is down at start-up; onDestroy unregisters it only when it is
     * non-null.
     */
    private NetworkChangeReceiver networkReceiver;

    /**
     * Shown by startBatchCheck while a cancel runs; as long as it is showing,
     * onDownloadStatusChanged and onInstallStatusChanged drop every update.
     */
    private DialogWrapper progressDialog;

    /**
     * Holds the last install or cancel confirmation, so a new confirmation or a download failure
     * can dismiss it first.
     */
    private DialogWrapper confirmDialog;

    /**
     * Set by beginCheck; stops NetworkChangeReceiver from starting another search on each later
     * connectivity broadcast.
     */
    private boolean checkStarted;

    private ResMainAdapter adapter;

    /**
     * Replaced wholesale by adapter.getPendingItems() in several places, so after setup it usually
     * refers to the adapter's own list rather than a copy.
     */
    private List<ResourceItemUiBean> currentItems = new ArrayList<>();

    /**
     * Built in queryResultData from the versions of currentItems, then merged with currentItems to
     * form the adapter's first list.
     */
    private List<ResourceItemUiBean> displayItems = new ArrayList<>();

    /**
     * Read from the intent and may be null when the extra is absent; parseIntent guards its log
     * line against that.
     */
    private ArrayList<String> versionIds;

    /**
     * Defaults to 0; a value of 1 makes parseIntent update the version rows, and 3 makes it report
     * the notification action.
     */
    private int source;

    /**
     * Handler bound to the main looper; each post* method uses it so that worker-thread callbacks
     * reach views on the UI thread.
     */
    private android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());

    private void showLoadingState() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.VISIBLE);
    }

    /**
     * The bar is made invisible and its container removed from layout, which is the reverse of
     * showLoadingState.
     */
    private void hideLoadingState() {
        loadingProgress.setVisibility(View.INVISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Registered only by onIntentParsed when the device is offline. It starts the search on the
     * first broadcast that reports a connected or connecting network. checkStarted turns later
     * broadcasts into no-ops, but the receiver stays registered until onDestroy.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "connectivity" is the value of Context.CONNECTIVITY_SERVICE; the instanceof check
            // also skips a null service.
            Object systemService = context.getSystemService("connectivity");
            if (systemService instanceof ConnectivityManager) {
                NetworkInfo activeNetworkInfo = ((ConnectivityManager) systemService).getActiveNetworkInfo();
                boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
                if (isConnected && !checkStarted) {
                    LogUtil.logInfo("RES_OUC", "network isConnected and startCheck");
                    beginCheck();
                }
            }
        }
    }

    /**
     * Called from onStop. Once the app is out of the foreground, it finds the item the task
     * manager is executing and moves that item's progress into a notification. Status 200 clears
     * RES_AUTO_DOWNLOAD and shows download progress with the flag true. Status 300 clears
     * RES_AUTO_INSTALL and shows install progress with the flag false. Any other status is only
     * logged. Example: an executing item at status 300 with install progress 40 gives a
     * notification of 40, false. onResume cancels the notification.
     */
    private void handleStopStatus() {
        // While isAppForeground reports true nothing is done, so a notification only appears after
        // the app leaves the foreground.
        if (CommonUtils.isAppForeground()) {
            return;
        }
        String doingId = UiTaskManager.getInstance().getDoingExecuteItemId();
        if (adapter != null && !TextUtils.isEmpty(doingId)) {
            List<ResourceItemUiBean> list = adapter.getPendingItems();
            if (!SystemInfoUtils.isListNotEmpty(list)) {
                return;
            }
            // Only the first bean whose id matches is handled, because every branch returns.
            for (ResourceItemUiBean bean : list) {
                if (!doingId.equals(bean.getItemId())) {
                    continue;
                }
                int status = bean.getStatus();
                // The notification takes a one-element list holding this item's local version id.
                List<String> versions = new ArrayList<>();
                versions.add(bean.getLocalVersionId());
                if (status == 200) {
                    PreferenceUtils.putBoolean("RES_AUTO_DOWNLOAD", false);
                    ResNotifyManager.getInstance().showProgressNotification(bean.getDownloadProgress(), true, versions);
                    return;
                } else if (status == 300) {
                    PreferenceUtils.putBoolean("RES_AUTO_INSTALL", false);
                    ResNotifyManager.getInstance().showProgressNotification(bean.getInstallProgress(), false, versions);
                    return;
                } else {
                    LogUtil.logInfo("RES_OUC", " onStop other status is " + status);
                    return;
                }
            }
        }
    }

    /**
     * Rebuilds the whole list: queryResultData runs on a worker thread and onResultLoaded receives
     * its result. Called when starting offline, after each search callback and on every
     * configuration change.
     */
    private void initResultView() {
        currentItems.clear();
        LogUtil.logInfo("RES_OUC", "checkResultInitView");
        ThreadPoolManager.getInstance().submitWithCallback(this::queryResultData, this::onResultLoaded);
    }


    /**
     * Removes the failed item off the main thread; applyInstallList then swaps in the remaining
     * list or shows the empty view when nothing is left.
     */
    private void updateInstallFail(ResourceItemUiBean bean) {
        LogUtil.logInfo("RES_OUC", "updateInstallFail");
        if (adapter != null) {
            ThreadPoolManager.getInstance().submitWithCallback(() -> removeItemAndRebuild(bean), this::applyInstallList);
        }
    }

    /**
     * Sorts the pending items by status. 300 triggers a toast; 201, 303 and 212 go to the
     * install-dialog list; items the task manager is waiting on go to versions200To203List; 200
     * goes to status200To203List. The order of the checks matters, because a waiting item at
     * status 200 counts as waiting. The cancel dialog wins when any status-200 item exists, and
     * the install dialog is shown otherwise. Example: A at 200 running and B waiting gives
     * showCancelDialog([A], [B]).
     */
    private void clickAllCancel() {
        // Reported before currentItems is re-read from the adapter, so it carries the list from
        // the previous refresh.
        ResUeReporter.reportEvent831(2, currentItems);

        boolean needInstalling = false;
        List<String> status200To203List = new ArrayList<>();
        List<String> versions200To203List = new ArrayList<>();

        List<ResourceItemUiBean> statusNeedShowListOnly = new ArrayList<>();
        currentItems = adapter.getPendingItems();
        for (ResourceItemUiBean bean : currentItems) {
            int status = bean.getStatus();
            if (status == 300) {
                needInstalling = true;
            } else if (status == 201 || status == 303 || status == 212) {
                statusNeedShowListOnly.add(bean);
            } else if (UiTaskManager.getInstance().isWaitingItem(bean.getItemId())) {
                versions200To203List.add(bean.getLocalVersionId());
            } else if (status == 200) {
                status200To203List.add(bean.getLocalVersionId());
            } else {
                LogUtil.logInfo("RES_OUC", "clickAllCancel status = " + status);
            }
        }
        // The toast does not stop the method, so other items can still be offered for cancelling.
        if (needInstalling) {
            ToastHelper.showTextToast(this, getString(ResUpdateResources.StringRes.installing_cannot_cancel), 1);
        }
        if (SystemInfoUtils.isListNotEmpty(status200To203List)) {
            showCancelDialog(status200To203List, versions200To203List);
        } else if (SystemInfoUtils.isListNotEmpty(statusNeedShowListOnly)) {
            showInstallDialog(statusNeedShowListOnly, versions200To203List);
        }
    }

    /**
     * Computes the new list off the main thread with buildDownloadList. applyAdapterList applies
     * it and, unlike the failure path, never switches to the empty view.
     */
    private void updateInstallSuccess(ResourceItemUiBean bean) {
        LogUtil.logInfo("RES_OUC", "updateInstallSuccess");
        if (adapter != null) {
            ThreadPoolManager.getInstance().submitWithCallback(() -> buildDownloadList(bean), this::applyAdapterList);
        }
    }

    /**
     * Queues every pending item with the task manager and starts execution only when no item is
     * executing. A click during a running task therefore just lengthens the queue.
     * notifyDataSetChanged redraws every row with its new queued state.
     */
    private void clickAllUpdate() {
        if (adapter == null) {
            return;
        }
        List<ResourceItemUiBean> resourceItemUiBeans = adapter.getPendingItems();

        currentItems = resourceItemUiBeans;

        if (currentItems == null || currentItems.isEmpty()) {
            return;
        }
        LogUtil.logInfo("RES_OUC", "clickAllUpdate");
        for (ResourceItemUiBean currentItem : currentItems) {
            UiTaskManager.getInstance().addUiTask(currentItem.getItemId());
        }
        if (TextUtils.isEmpty(UiTaskManager.getInstance().getDoingExecuteItemId())) {
            UiTaskManager.getInstance().doStartTask("", currentItems);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * A null or empty list does nothing. Otherwise it shows the "cancelling" progress dialog (type
     * 1) and asks the task manager to cancel those versions, and the callback advances to the next
     * item. The dialog is dismissed in refreshAdapterList, the task manager's UI callback.
     */
    private void startBatchCheck(List<String> versions200To203List) {
        if (!SystemInfoUtils.isListNotEmpty(versions200To203List)) {
            return;
        }
        showProgressDialog(1);
        UiTaskManager.getInstance().cancelAllUiTask(versions200To203List, ResourceMainActivity::onVersionsChecked);
    }

    private String getResString(int res) {
        return getResources().getString(res);
    }

    /**
     * The intent is read here on the calling thread, while parseIntent, including its database
     * write, runs on a worker; onIntentParsed continues once that returns.
     */
    private void initData() {
        Intent intent = getIntent();
        ThreadPoolManager.getInstance().submitWithCallback(() -> parseIntent(intent), this::onIntentParsed);
    }

    /**
     * Each call builds a new layout manager and adapter, so every reload replaces the previous
     * ones. A null item animator makes single-row updates from updateItemAt redraw without
     * animation.
     */
    private void setupAdapter(List<ResourceItemUiBean> currentItems, List<ResourceItemUiBean> displayItems) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adapter = new ResMainAdapter(ResUpdateUtils.mergeDownloadLists(currentItems, displayItems), this);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);
    }

    /**
     * Reloads the whole list on every configuration change instead of keeping the adapter.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initResultView();
    }

    @Override
    public void setupActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // The XOR flips DISPLAY_HOME_AS_UP, and the next line turns it on explicitly, so the
            // up arrow ends up enabled either way.
            actionBar.setDisplayOptions(actionBar.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(getDrawable(AppResources.DrawableRes.ic_back));
            ActionBarEx.setAppbarBackground(actionBar,
                    new ColorDrawable(getColor(AppResources.ColorRes.appbar_background)));
            HwToolbar toolbar = findViewById(ResUpdateResources.IdRes.toolbar);
            // The end icon opens ResSettingsActivity through settingsClickListener, a field that
            // is already initialised by the time onCreate runs.
            ActionBarEx.setEndIcon(actionBar, toolbar, true,
                    getDrawable(ResUpdateResources.DrawableRes.ic_settings), settingsClickListener);
            ActionBarEx.setEndContentDescription(toolbar,
                    getText(ResUpdateResources.StringRes.settings_description));
        } else {
            LogUtil.logInfo("RES_OUC", " onCreate, ActionBar is null.");
        }
    }

    /**
     * Hooks this activity into the search, download, install and task managers; onDestroy clears
     * each of these four.
     */
    private void registerCallbacks() {
        ResSearchManager.setSearchCallback(reloadCallback);
        ResDownloadManager.setListener(downloadListener);
        ResAutoInstaller.setCallback(installListener);
        UiTaskManager.getInstance().setUiCallback(refreshCallback);
    }

    private void bindViews() {
        loadingLayout = findViewById(ResUpdateResources.IdRes.loading_layout);
        loadingProgress = findViewById(ResUpdateResources.IdRes.loading_progress);
        bottomBar = findViewById(ResUpdateResources.IdRes.bottom_bar);
        actionButton = findViewById(ResUpdateResources.IdRes.action_button);
        recyclerView = findViewById(ResUpdateResources.IdRes.recycler_view);
        emptyLayout = findViewById(ResUpdateResources.IdRes.empty_layout);
    }

    private void bindActionButton() {
        actionButton.setOnClickListener(v -> onActionButtonClick(v));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme flags must be set before super.onCreate, which applies the theme.
        setApplyTheme(true);
        setUseDefaultTheme(false);
        super.onCreate(savedInstanceState);
        // The content view must exist before setupActionBar and bindViews look up views by id.
        UiAdaptUtils.setBlurContentView(this, ResUpdateResources.LayoutRes.activity_resource_main,
                ResUpdateResources.IdRes.recycler_view, true, 0);
        setupActionBar();
        UiAdaptUtils.applySideModePadding(this, getWindow().getDecorView());
        UiAdaptUtils.hideOverlayWindows(this);
        UiAdaptUtils.setAdaptiveOrientation(this);
        // A colour resolved from the current theme, passed with the bottom bar to the
        // navigation-bar listener.
        int navColorId = ThemeUtils.resolveThemeColor(this, 33620173);
        UiAdaptUtils.setNavigationBarListener(this, ResUpdateResources.IdRes.bottom_bar, navColorId);
        bindViews();
        // Callbacks are registered before initData, so results of a search started from
        // onIntentParsed reach this activity.
        registerCallbacks();
        initData();
        bindActionButton();

    }


    /**
     * Runs on a worker thread. It classifies versionIds into pending items, then builds display
     * items from their versions. An install that is recorded but not running is resumed and the
     * download check is skipped. Otherwise a download that is recorded but not running is resumed.
     * It always returns true.
     */
    private Boolean queryResultData() throws Exception {
        currentItems = ResUpdateUtils.classifyUpdateList(versionIds);
        displayItems = ResUpdateUtils.buildUpdateItems(currentItems.stream()
                .map(ResourceItemUiBean::getVersion).collect(Collectors.toList()));
        LogUtil.logInfo("RES_OUC", "checkResultInitView mUiCurrentBeanList=" + displayItems.size());
        if (ResAutoInstaller.isInstalling()) {
            if (!ResUpdateState.getInstance().isInstallRunning()) {
                ResAutoInstaller.resumeInstall();
            }
            return true;
        }
        if (ResDownloadManager.isResDownloading() && !ResUpdateState.getInstance().isDownloadRunning()) {
            ResDownloadManager.changeDownloadToResume();
        }
        return true;
    }

    /**
     * Shows the list when either list is non-empty; a toast says nothing is pending when only
     * display items exist. It then starts the task manager on the pending items. When both lists
     * are empty, only the empty view is shown.
     */
    private void onResultLoaded(Boolean loaded) {
        ResUeReporter.reportEvent830(source, currentItems);
        if (SystemInfoUtils.isListNotEmpty(currentItems) || SystemInfoUtils.isListNotEmpty(displayItems)) {
            if (!SystemInfoUtils.isListNotEmpty(currentItems) && SystemInfoUtils.isListNotEmpty(displayItems)) {
                ToastHelper.showTextToast(this, getString(ResUpdateResources.StringRes.no_pending_update), 1);
            }
            emptyLayout.setVisibility(View.GONE);
            setupAdapter(currentItems, displayItems);
            refreshBottomBar();
            UiTaskManager.getInstance().doStartTask("", currentItems);
        } else {
            showEmptyView();
        }
    }

    /**
     * Ignores the check result and only advances the task manager to its next item.
     */
    private static void onVersionsChecked(List checkResult) {
        UiTaskManager.getInstance().doExecuteTaskNextItem();
    }

    /**
     * A null intent leaves versionIds and source unchanged and only logs. When source is 1, the
     * calling process name is written into the version rows that match versionIds.
     */
    private Boolean parseIntent(Intent intent) throws Exception {
        if (intent != null) {
            versionIds = IntentExtras.getSafeStringArrayListExtra(intent, EXTRA_VERSION_IDS);
            if (versionIds != null && !versionIds.isEmpty()) {
                LogUtil.logInfo("RES_OUC", "initData" + versionIds);
            }
            source = IntentExtras.getSafeIntExtra(intent, EXTRA_SOURCE, 0);
            String action = IntentExtras.getSafeStringExtra(intent, EXTRA_ACTION);
            if (!TextUtils.isEmpty(action) && source == 3) {
                ResUeReporter.reportResNotifyAction(action);
            }

            LogUtil.logInfo("RES_OUC", "initData source = " + source);

            // Runs on the worker thread started by initData, so this database update stays off the
            // UI thread.
            if (source == 1) {
                ContentValues values = new ContentValues();
                values.put(VersionSQLiteHelper.CourseColumn.CALL_PROCESS_NAME.getValue(),
                        "com.hihonor.ouc");
                VersionDao.updateByVersionIds(values, versionIds);
            }
        } else {
            LogUtil.logInfo("RES_OUC", "initData intent == null");
        }
        return true;
    }

    /**
     * Offline: it registers the connectivity receiver and builds the list right away from local
     * data. Online: it starts the search, and reloadCallback rebuilds the list when the search
     * manager calls back.
     */
    private void onIntentParsed(Boolean parsed) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            LogUtil.logInfo("RES_OUC", "initData manualDownloadForResUpdate isNetworkAvailable false ");
            networkReceiver = new NetworkChangeReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // This action string equals ConnectivityManager.CONNECTIVITY_ACTION.
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(networkReceiver, intentFilter);
            initResultView();
        } else {
            beginCheck();
        }
    }

    /**
     * Does nothing until refreshBottomBar has set a string tag. The update path reports after
     * clickAllUpdate, so the event uses the freshly read pending list. Either way refreshBottomBar
     * then recomputes the label and tag.
     */
    private void onActionButtonClick(View v) {
        Object tag = actionButton.getTag();
        if (tag instanceof String) {
            if (STATUS_TAG_CANCEL_ALL.equals(tag)) {
                clickAllCancel();
            } else {
                clickAllUpdate();
                ResUeReporter.reportEvent831(1, currentItems);
            }
            refreshBottomBar();
        }
    }

    // EXTERNAL LISTENERS
    private View.OnClickListener settingsClickListener = v -> onSettingsClick(v);

    private void onSettingsClick(View v) {
        HighlightListLauncher.startActivity(this,
                new Intent(ResourceMainActivity.this, ResSettingsActivity.class));
    }

    private SearchCallback reloadCallback = this::postReloadCallback;

    /**
     * Hides the spinner shown by beginCheck before the list is rebuilt.
     */
    private void reloadAfterChange() {
        hideLoadingState();
        initResultView();
    }

    /**
     * Search callbacks may come from another thread, so the reload is posted to the main looper.
     */
    private void postReloadCallback() {
        mainHandler.post(this::reloadAfterChange);
    }

    private DownloadInfoListener downloadListener = this::postDownloadUpdate;

    private void onDownloadUpdateMain(DownloadTaskInfo info) {
        onDownloadStatusChanged(info);
    }

    /**
     * Each download update is posted to the main looper before the adapter is touched.
     */
    private void postDownloadUpdate(DownloadTaskInfo info) {
        mainHandler.post(() -> onDownloadUpdateMain(info));
    }

    private ResInstallCallback installListener = this::postInstallUpdate;

    private void onInstallUpdateMain(ResInstallResult result) {
        onInstallStatusChanged(result);
    }

    /**
     * Each install update is posted to the main looper before the adapter is touched.
     */
    private void postInstallUpdate(ResInstallResult result) {
        mainHandler.post(() -> onInstallUpdateMain(result));
    }

    private ItemIdListCallback refreshCallback = this::postRefreshList;

    /**
     * Task-manager callback with the ids of items to reset. It dismisses the cancel progress
     * dialog and sets status 0 on each pending item whose id is listed, then merges the pending
     * and current lists into the adapter. With no ids or no pending items it only redraws.
     * Example: ids [A] with A and B both at 200 leaves A at 0 and B at 200.
     */
    private void refreshAdapterList(List itemIds) {
        dismissProgressDialog();
        refreshBottomBar();
        if (adapter != null) {
            List<ResourceItemUiBean> resourceItemUiBeans = adapter.getPendingItems();
            if (!SystemInfoUtils.isListNotEmpty(itemIds) || !SystemInfoUtils.isListNotEmpty(resourceItemUiBeans)) {
                adapter.notifyDataSetChanged();
                return;
            }
            for (ResourceItemUiBean bean : resourceItemUiBeans) {
                if (itemIds.contains(bean.getItemId())) {
                    bean.setStatus(0);
                }
            }
            adapter.setItems(ResUpdateUtils.mergeDownloadLists(resourceItemUiBeans, adapter.getCurrentList()));
            // The reset items are selectable again, so the bar offers "update all" once more.
            refreshBottomBar();
        }
    }

    /**
     * The callback may arrive off the main thread, so the refresh is posted to it.
     */
    private void postRefreshList(List itemIds) {
        mainHandler.post(() -> refreshAdapterList(itemIds));
    }

    @Override
    protected void onHomeSelected() {
        super.finish();
    }

    /**
     * Unhooks every callback set in registerCallbacks, and the receiver when it was registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ResSearchManager.clearSearchCallback();
        ResDownloadManager.clearListener();
        ResAutoInstaller.clearCallback();
        UiTaskManager.getInstance().setUiCallback(null);
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removes any progress notification that handleStopStatus posted while the screen was in
        // the background.
        ResNotifyManager.getInstance().cancelNotification();
    }

    @Override
    protected void onStop() {
        super.onStop();
        handleStopStatus();
    }

    /**
     * 展示安装状态的dialog
     *
     * @param mCurrentBeanList  当前列表项
     * @param versions200To203 版本号集合
     */
    public void showInstallDialog(List<ResourceItemUiBean> mCurrentBeanList, List<String> versions200To203) {
        // Keeps only one confirmation on screen, and builds nothing once the activity is no longer
        // alive.
        dismissConfirmDialog();
        if (!SystemInfoUtils.isActivityAlive(this)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Creates a throwaway dialog from the builder only to get its context and set a theme on
        // it; the dialog shown below is created later from the same builder.
        Optional.ofNullable(builder.create())
                .map(Dialog::getContext)
                .ifPresent(ResourceMainActivity::applyDialogTheme);
        String desc = getResString(ResUpdateResources.StringRes.install_dialog_message);
        builder.setMessage(desc);
        String confirmText = getResString(ResUpdateResources.StringRes.install_dialog_confirm);
        builder.setPositiveButton(confirmText,
                (dialog, which) -> onConfirmInstall(mCurrentBeanList, dialog, which));
        String cancelText = getResString(ResUpdateResources.StringRes.install_dialog_cancel);
        builder.setNegativeButton(cancelText, (dialog, which) -> onConfirmCancel(versions200To203,
                mCurrentBeanList, dialog, which));
        confirmDialog = new DialogWrapper(builder.create());
        // Back and outside touches cannot close it, so the user must press one of the two buttons.
        confirmDialog.setCancelable(false);
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
    }

    private static void applyDialogTheme(Context c) {
        c.setTheme(33948078);
    }

    private static boolean isAwaitingConfirm(ResourceItemUiBean bean) {
        return bean.getStatus() == 201;
    }

    /**
     * If any item is at status 201, a manual download is triggered. Otherwise auto-install is
     * switched off and the paused install resumes. Example: items at 201 and 303 trigger the
     * download; items at 303 and 212 resume the install.
     */
    private static void onConfirmInstall(List<ResourceItemUiBean> items,
                                         DialogInterface d, int button) {
        d.dismiss();
        if (items.stream().anyMatch(ResourceMainActivity::isAwaitingConfirm)) {
            ResSearchManager.triggerManualDownload(false, true);
        } else {
            PreferenceUtils.putBoolean("RES_AUTO_INSTALL", false);
            ResAutoInstaller.resumeInstall();
        }
    }

    private static void onVersionsRechecked(List checkResult) {
        UiTaskManager.getInstance().doExecuteTaskNextItem();
    }

    /**
     * First drops the waiting versions from the task queue, then cancels every listed item by its
     * local version id; the callback advances the task manager to its next item.
     */
    private static void onConfirmCancel(List<String> cancelVersions,
                                        List<ResourceItemUiBean> items,
                                        DialogInterface d, int button) {
        d.dismiss();
        UiTaskManager.getInstance().removeItems(cancelVersions);
        List<String> versions200To203List = items.stream()
                .map(ResourceItemUiBean::getLocalVersionId).collect(Collectors.toList());
        UiTaskManager.getInstance().cancelAllUiTask(versions200To203List, ResourceMainActivity::onVersionsRechecked);
    }

    /**
     * Sets the same theme resource as applyDialogTheme, on the cancel dialog's context.
     */
    private static void applyAlertTheme(Context c) {
        c.setTheme(33948078);
    }

    /**
     * 展示取消更新的dialog
     *
     * @param status200To203List   状态为200的版本号集合
     * @param versions200To203List 正在处理中的版本号集合
     */
    public void showCancelDialog(List<String> status200To203List,
                                 List<String> versions200To203List) {
        // Same guard as showInstallDialog: any previous confirmation is closed first, and nothing
        // is built for a dead activity.
        dismissConfirmDialog();
        if (!SystemInfoUtils.isActivityAlive(this)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Optional.ofNullable(builder.create())
                .map(Dialog::getContext)
                .ifPresent(ResourceMainActivity::applyAlertTheme);
        String desc = getResString(ResUpdateResources.StringRes.cancel_update_message);
        builder.setMessage(desc);
        String continueText = getResString(ResUpdateResources.StringRes.continue_update);
        // "Continue" only closes the dialog and leaves every task as it was.
        builder.setPositiveButton(continueText, ResourceMainActivity::dismissDialog);
        String cancelText = getResString(ResUpdateResources.StringRes.cancel_update);
        builder.setNegativeButton(cancelText, (dialog, which) -> onCancelUpdate(versions200To203List,
                status200To203List, dialog, which));
        confirmDialog = new DialogWrapper(builder.create());
        confirmDialog.setCancelable(false);
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
    }

    private static void dismissDialog(DialogInterface i, int w) {
        i.dismiss();
    }

    /**
     * The waiting versions leave the queue first; startBatchCheck then cancels the status-200 ones
     * behind a progress dialog.
     */
    private void onCancelUpdate(List<String> versions200To203List,
                                List<String> status200To203List,
                                DialogInterface arg0, int arg1) {
        UiTaskManager.getInstance().removeItems(versions200To203List);
        startBatchCheck(status200To203List);
    }

    /**
     * 下载或者安装失败弹窗
     *
     * @param displayName 弹窗展示的应用名称
     * @param status      下载status 202，安装status 302
     */
    public void showFailDialog(String displayName, int status) {
        LogUtil.logInfo("RES_OUC", "showDialogDownloadOrInstallFail modelName= "
                + displayName + " status: " + status);
        if (!SystemInfoUtils.isActivityAlive(this)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Any status other than 202 or 302 leaves the message empty, and the dialog still shows
        // with only the close button.
        String desc = "";
        switch (status) {
            case 202:
                desc = getResources().getString(
                        AppResources.StringRes.download_failed_message, displayName);
                break;
            case 302:
                desc = getResources().getString(
                        AppResources.StringRes.install_failed_message, displayName);
                break;
            default:
                break;
        }

        builder.setMessage(desc);

        String closeText = getResString(AppResources.StringRes.close);
        builder.setPositiveButton(closeText, ResourceMainActivity::closeDialog);
        // Not kept in a field, so dismissConfirmDialog does not close it, and several failure
        // dialogs can be on screen at once.
        DialogWrapper dialog = new DialogWrapper(builder.create());
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private static void closeDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public void showEmptyView() {
        emptyLayout.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.GONE);
    }

    /**
     * Type 1 shows the "cancelling" text and any other value shows "loading". Each call builds a
     * new dialog and stores it in progressDialog.
     */
    public void showProgressDialog(int progressDialogType) {
        if (!SystemInfoUtils.isActivityAlive(this)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View inflate = LayoutInflater.from(this).inflate(ResUpdateResources.LayoutRes.dialog_progress, null);
        builder.setView(inflate);
        HwTextView viewById = inflate.findViewById(ResUpdateResources.IdRes.progress_text);
        if (progressDialogType == 1) {
            viewById.setText(ResUpdateResources.StringRes.progress_cancelling);
        } else {
            viewById.setText(ResUpdateResources.StringRes.progress_loading);
        }
        progressDialog = new DialogWrapper(builder.create());
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    private boolean isProgressShowing() {
        if (progressDialog != null) {
            return progressDialog.isShowing();
        }
        return false;
    }

    public void beginCheck() {
        // The flag is set before the search starts, so the network receiver cannot start a second
        // one.
        checkStarted = true;
        showLoadingState();
        ResSearchManager.startSearch(true, 0);
    }

    /**
     * Hides the bar when there is no adapter, no pending item or no selectable item. Otherwise it
     * sums the sizes of the selectable items and checks whether any of them is in the adapter's
     * current list. If allIdsInSet holds for the selectable items, the button becomes cancel-all;
     * otherwise it becomes update-all with the size, and hasUpdate picks the wording. Example:
     * sizes 1,048,576 and 2,097,152 add up to 3,145,728 bytes before formatting.
     */
    public void refreshBottomBar() {
        if (adapter == null) {
            bottomBar.setVisibility(View.GONE);
            return;
        }
        currentItems = adapter.getPendingItems();
        if (!SystemInfoUtils.isListNotEmpty(currentItems)) {
            bottomBar.setVisibility(View.GONE);
            return;
        }
        List<ResourceItemUiBean> beanList = currentItems.stream()
                .filter(ResourceMainActivity::isSelectable)
                .collect(Collectors.toList());
        if (!SystemInfoUtils.isListNotEmpty(beanList)) {
            bottomBar.setVisibility(View.GONE);
            return;
        }

        List<ResourceItemUiBean> adapterCurrentBeanList = adapter.getCurrentList();
        boolean hasUpdate = false;
        String sizeString;
        long size = 0;
        for (ResourceItemUiBean resourceItemUiBean : beanList) {
            size += resourceItemUiBean.getSize();
            // After the first match the inner scan is skipped, but the sizes of the remaining
            // items are still added.
            if (!hasUpdate) {
                for (ResourceItemUiBean itemUiBean : adapterCurrentBeanList) {
                    if (itemUiBean.getItemId().equals(resourceItemUiBean.getItemId())) {
                        hasUpdate = true;
                    }
                }
            }
        }
        sizeString = Formatter.formatFileSize(this, size);

        if (ResUpdateUtils.allIdsInSet(beanList)) {
            actionButton.setText(getString(ResUpdateResources.StringRes.cancel_all));
            actionButton.setTag(STATUS_TAG_CANCEL_ALL);
        } else {
            String str = hasUpdate
                    ? getString(ResUpdateResources.StringRes.update_all_listed_size, sizeString)
                    : getString(ResUpdateResources.StringRes.update_all_size, sizeString);
            actionButton.setText(str);
            actionButton.setTag(STATUS_TAG_UPDATE_ALL);
        }
        bottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * Selectable means status 0 or any status in PluginStatusCodes.UPDATABLE_STATUS.
     */
    private static boolean isSelectable(ResourceItemUiBean bean) {
        int status = bean.getStatus();
        return status == 0 || PluginStatusCodes.UPDATABLE_STATUS.contains(status);
    }

    /**
     * Updates are dropped while the cancel progress dialog shows. Each version that maps to an
     * item id becomes a partial bean carrying the state and progress. On 202, the confirmation is
     * closed, the item is removed and a failure dialog appears; any other state updates the
     * matching row. The bar is recomputed only while the button is tagged update-all.
     */
    public void onDownloadStatusChanged(DownloadTaskInfo info) {
        if (info == null || isProgressShowing()) {
            return;
        }
        for (String version : info.getVersionIds()) {
            String itemId = UiTaskManager.getInstance().getItemIdByVersionId(version);
            if (TextUtils.isEmpty(itemId)) {
                continue;
            }
            ResourceItemUiBean bean = new ResourceItemUiBean();
            bean.setViewType(1);
            bean.setStatus(info.getState());
            bean.setDownloadProgress(info.getProgress());
            bean.setItemId(itemId);
            if (bean.getStatus() == 202) {
                dismissConfirmDialog();
                if (adapter != null) {
                    ResourceItemUiBean foundBean = adapter.findMatchingItem(bean);
                    updateInstallFail(foundBean);
                    showFailDialog(foundBean.getModelName(), 202);
                }
            } else {
                if (adapter != null) {
                    adapter.updateItemAt(bean);
                }
            }
        }
        if (STATUS_TAG_UPDATE_ALL.equals(actionButton.getTag())) {
            refreshBottomBar();
        }
    }

    /**
     * Updates are dropped while the progress dialog shows. When no item is executing, this item is
     * recorded as the executing one, so a later onStop can find it. Status 301 shows a success
     * toast and rebuilds the list; 302 removes the item and shows a failure dialog. Any other
     * status queues the item id and updates its row.
     */
    public void onInstallStatusChanged(ResInstallResult result) {
        if (result == null || isProgressShowing()) {
            return;
        }
        for (String version : result.getFileNames()) {
            String itemId = UiTaskManager.getInstance().getItemIdByVersionId(version);
            if (TextUtils.isEmpty(itemId)) {
                continue;
            }
            ResourceItemUiBean bean = new ResourceItemUiBean();
            bean.setViewType(1);
            bean.setStatus(result.getStatus());
            bean.setInstallProgress(result.getProgress());
            bean.setItemId(itemId);
            if (TextUtils.isEmpty(UiTaskManager.getInstance().getDoingExecuteItemId())) {
                UiTaskManager.getInstance().setDoingExecuteItemId(itemId);
            }
            if (bean.getStatus() == 301) {
                if (adapter != null) {
                    ResourceItemUiBean foundBean = adapter.findMatchingItem(bean);
                    ResUpdateUtils.showFormattedToast(foundBean.getModelName(), this);
                    updateInstallSuccess(foundBean);
                }
            } else if (bean.getStatus() == 302) {
                if (adapter != null) {
                    ResourceItemUiBean foundBean = adapter.findMatchingItem(bean);
                    updateInstallFail(foundBean);
                    showFailDialog(foundBean.getModelName(), 302);
                }
            } else {
                UiTaskManager.getInstance().addUiTask(itemId);
                if (adapter != null) {
                    adapter.updateItemAt(bean);
                }
            }
        }
    }

    public void dismissConfirmDialog() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Runs on a worker thread and removes the item from a copy of the adapter's list before merging.
     */
    private List removeItemAndRebuild(ResourceItemUiBean foundBean) throws Exception {
        // Reads the adapter from the worker thread; the rest of the pending list is merged with
        // the adapter's current list.
        List<ResourceItemUiBean> items = adapter.getPendingItems();
        items.remove(foundBean);
        return ResUpdateUtils.mergeDownloadLists(items, adapter.getCurrentList());
    }

    /**
     * An empty result switches to the empty view, which also hides the bottom bar.
     */
    private void applyInstallList(List updated) {
        if (SystemInfoUtils.isListNotEmpty(updated)) {
            adapter.setItems(updated);
            refreshBottomBar();
        } else {
            showEmptyView();
        }
    }

    /**
     * Delegates the new list to ResUpdateUtils, passing the pending list, the current list and the
     * installed bean.
     */
    private List buildDownloadList(ResourceItemUiBean bean) throws Exception {
        return ResUpdateUtils.updateDownloadLists(adapter.getPendingItems(), adapter.getCurrentList(), bean);
    }

    /**
     * Unlike applyInstallList, an empty result is still set on the adapter, and refreshBottomBar
     * then hides the bar.
     */
    private void applyAdapterList(List updated) {
        adapter.setItems(updated);
        refreshBottomBar();
    }
}
