/*
 * A full-screen firmware download page. onCreate reads the download type and package size from the
 * launching intent, builds the views, registers a local receiver for completion and error
 * broadcasts, starts the manual download when the network is connected, and registers a progress
 * receiver with FirmwareDownloadHelper2. Progress intents reach updateDownloadProgress, which
 * redraws the ring, the percentage and the size text. On completion the page shows the finished
 * state and starts installation 3 or 6 seconds later. On an error it stops listening and shows the
 * firmware error dialog. Download type 0 is the setup (oobe) path.
 */
package com.hihonor.tallavex.tv.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.download.newdownload.FirmwareDownloadHelper2;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.CotaUiHelper;
import com.hihonor.android.tallavex.util.config.ConfigStore;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.tallavex.tv.config.HomeKeyManager;
import com.hihonor.tallavex.tv.manager.AutoUpdateManager;
import com.hihonor.tallavex.tv.manager.InstallManager;
import com.hihonor.tallavex.tv.util.ConfigUtils;
import com.hihonor.tallavex.tv.util.SystemPropertiesUtils;
import com.hihonor.tallavex.tv.util.UpdateConstants;
import com.hihonor.tallavex.tv.util.UpdateDialogManager;
import com.hihonor.tallavex.tv.util.UpdateUtils;
import com.hihonor.tallavex.tv.view.MarginImageSpan;
import com.hihonor.ouc.R;
import com.hihonor.uikit.hnprogresschart.widget.HnCircleProgressChart;
import com.hihonor.uikit.watch.hwtextview.widget.HwTextView;
import com.hihonor.uimodule.dialog.DialogUtils;

public class DownloadActivity extends BaseActivity {
    private static final String TAG = "HnUpdateService";

    /**
     * 空格
     */
    private static final String SPACE_SEPARATOR = " ";

    /**
     * 1024
     */
    private static final int BYTES_PER_KB = 1024;

    /**
     * 百分比最大数字
     */
    private static final int PERCENT_MAX = 100;

    /**
     * 0
     */
    private static final int ZERO_VALUE = 0;

    /**
     * numeric value for zero
     */
    private static final int ZERO_VALUE_ALT = 0;

    /**
     * 默认安装包大小 500
     */
    private static final int DEFAULT_PACKAGE_SIZE = 500;

    /**
     * the string length, default 4.
     */
    private static final int PLACEHOLDER_LENGTH = 4;

    /**
     * the MB string
     */
    private static final String UNIT_MB = "MB";

    /**
     * the '/' string separator.
     */
    private static final String SEPARATOR_SLASH = "/";

    /**
     * the # first string
     */
    private static final String PLACEHOLDER_FIRST = "%1$s";

    /**
     * the # second string
     */
    private static final String PLACEHOLDER_SECOND = "%2$s";

    /* 环形下载进度 */
    private HnCircleProgressChart progressChart;

    /* 进度百分比 */
    private HwTextView percentText;

    /* 百分号 */
    private HwTextView presentSymbolText;

    /* 下载包容量内容 */
    private HwTextView sizeText;

    /* 提示文字内容 */
    private HwTextView descText;

    /* 副标题内容 */
    private HwTextView subtitleText;

    /* 提示标识内容描述 */
    private HwTextView noticeKeyText;

    /* 下载页面布局 */
    private RelativeLayout downloadPage;

    /* 当前进度 */
    private int progressPercent;

    /* 下载进度显示的文字 */
    private String progressSizeText;

    /* 提示信息 */
    private String successDescText;

    /* 下载成功后的提示 */
    private String rebootText;
    /* 软件包安装包尺寸 */
    private long packageSize;

    /**
     * Shown in descText once progress reaches 100, while the package is checked. It is loaded in
     * initViews.
     */
    private String hashCheckText;

    private LocalBroadcastManager broadcastManager;

    /**
     * Set only when a forced completion arrives while the screen is off during setup. When set,
     * scheduleExitAfterDelay waits 6 s instead of 3 s.
     */
    private boolean autoRebootPending;

    /**
     * Read from the launching intent. 0 is the setup flow: it hides the key hints and clears
     * is.first.boot.download on completion or failure. Only 1 lets onKeyDown pass keys on.
     */
    private int downloadType = 0;

    private int placeholderCounter = 0;

    private Context appContext = TallaVexApplication.getInstance();

    /**
     * onResume and onPause use this to record whether this activity is on top.
     */
    private ConfigStore appConfig = TallaVexApplication.getConfig();

    /**
     * Converts packageSize to whole megabytes and shows value percent of it. Example: a
     * 1,572,864,000-byte package is 1500 MB, so a value of 40 gives "600MB / 1500MB". Below 1 MB
     * the integer division yields 0, and the method returns after logging without touching the
     * views. The 500-byte default from onCreate falls into that case.
     */
    private void updateProgress(long value) {
        StringBuffer sb = new StringBuffer(10);
        int packageSizeNum = (int) (packageSize / BYTES_PER_KB / BYTES_PER_KB);
        // Because value is a long, the product is computed in long and does not overflow before
        // the division.
        int alreadyDoneNum = (int) (packageSizeNum * value / PERCENT_MAX);
        sb.append(alreadyDoneNum).append(UNIT_MB).append(SPACE_SEPARATOR)
            .append(SEPARATOR_SLASH).append(SPACE_SEPARATOR).append(packageSizeNum).append(UNIT_MB);
        String sizeDesc = sb.toString();
        LogUtil.logInfo(TAG, "The init download size : " + sizeDesc);
        if (packageSizeNum == ZERO_VALUE) {
            return;
        }
        /* 进度数字显示 */
        percentText.setText(String.valueOf(value));
        /* 进度条内容显示 */
        sizeText.setText(sizeDesc);
        /* 进度条显示 */
        progressChart.setProgress(value, false);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        progressChart = findViewById(R.id.download_rotate_view);
        percentText = findViewById(R.id.download_percent_desc);
        presentSymbolText = findViewById(R.id.present_symbol);
        sizeText = findViewById(R.id.download_size_desc);
        descText = findViewById(R.id.download_desc);
        subtitleText = findViewById(R.id.download_subtitle);
        downloadPage = findViewById(R.id.download_page);
        noticeKeyText = findViewById(R.id.notice_key);
        // This must come after noticeKeyText is looked up, because setNoticeIcons writes into it.
        setNoticeIcons(R.drawable.icon_home);
        hashCheckText = getApplicationContext().getString(R.string.verify_hota_download_package);
        successDescText = getApplicationContext().getString(R.string.download_success_desc);
        rebootText = getApplicationContext().getString(R.string.download_reboot);
        // registerReceivers and onDownloadFailed depend on this being set, which is why onCreate
        // calls initViews first.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        if (downloadType == 0) {
            noticeKeyText.setVisibility(View.GONE);
        }
        // Draws the initial state from CotaUiHelper.getDownloadSize, which updateProgress reads as
        // a percentage of packageSize.
        updateProgress(CotaUiHelper.getDownloadSize());
    }

    /**
     * Dispatches the broadcasts registered in registerReceivers. The redownload and percent
     * actions are in the filter but reach the last branch, where they are only logged.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((intent == null) || (context == null)) {
                LogUtil.logWarn(TAG, "The parameter is null");
                return;
            }
            final String action = intent.getAction();
            LogUtil.logInfo(TAG, "mDownloadReceiver action=" + action);
            if (TextUtils.isEmpty(action)) {
                LogUtil.logWarn(TAG, "The action is null.");
                return;
            }

            if ("hwtv.update.download_complete_force".equals(action)) {
                /* 下载完成（强制） */
                showCompletedUi();
                // When the screen is off during setup, it is woken up and the longer 6 s exit delay
                // applies.
                if (!UpdateUtils.isScreenOn(context) && HomeKeyManager.getInstance().isUserSetupIncomplete()) {
                    // 屏幕关闭时唤醒屏幕，并设置息屏模式
                    autoRebootPending = true;
                    UpdateUtils.wakeScreenOn(context);
                    // Stores the screenOff model and the auto-execute flag, so the update carries
                    // on with the screen off after setup.
                    setScreenOffAfterOobe();
                }
                // Uses the 6 s delay here because autoRebootPending may have just been set.
                scheduleExitAfterDelay();
            } else if ("hwtv.update.download_complete".equals(action)) {
                showCompletedUi();
                // Normal completion shows the same state and waits 3 s, unless an earlier forced
                // completion already set autoRebootPending.
                scheduleExitAfterDelay();
            } else if ("action_enterprise_download_complete".equals(action)) {
                /* 下载完成 */
                showDownloadDone();
            } else if ("hwtv.update.error".equals(action)) { /* 下载失败 */
                // If the intent has no error_code, the code is 0.
                int errorCode = intent.getIntExtra("error_code", 0);
                // This unregisters the receiver, so no later broadcast reaches this page after a
                // failure.
                onDownloadFailed(errorCode);
                // An error code of 1 with "str" suspend mode during setup closes the page once the
                // failure has been handled.
                String suspendMode = SystemPropertiesUtils.getSystemProperty("sys.hw_mc.tvpower.suspend_mode", "");
                boolean isUnusual = 1 == errorCode
                        && HomeKeyManager.getInstance().isUserSetupIncomplete()
                        && "str".equalsIgnoreCase(suspendMode);
                if (isUnusual) {
                    /* str 待机模式下网络错误，退出页面 */
                    finish();
                }
            } else {
                // The redownload and percent actions arrive here as well.
                LogUtil.logWarn(TAG, "The broadcast is invalid, ignore it");
            }
        }
    };

    /**
     * Forwards each progress intent to updateDownloadProgress. A negative value makes that method
     * ask FirmwareDownloadHelper2 for the current progress instead.
     */
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int progress = FirmwareDownloadHelper2.getProgressFromIntent(intent);
            DownloadActivity.this.updateDownloadProgress(progress);
        }
    };

    /**
     * 注册相关广播
     */
    private void registerReceivers() {
        IntentFilter downloadIntentFilter = new IntentFilter();
        downloadIntentFilter.addAction("hwtv.update.download_complete");
        downloadIntentFilter.addAction("hwtv.update.download_complete_force");
        downloadIntentFilter.addAction("hwtv.update.error");
        downloadIntentFilter.addAction("hwtv.update.redownload");
        downloadIntentFilter.addAction("hwtv.update.percent");
        downloadIntentFilter.addAction("action_enterprise_download_complete");
        // broadcastManager must not be null here, which means initViews must already have run.
        broadcastManager.registerReceiver(downloadReceiver, downloadIntentFilter);
    }

    private void setScreenOffAfterOobe() {
        LogUtil.logInfo(TAG, "set screen off after oobe update");
        // Records the screenOff model with AutoUpdateManager and stores auto.execute.update.action
        // as true.
        AutoUpdateManager.getInstance().saveModel("screenOff");
        UpdateConstants.saveBoolean(TallaVexApplication.getInstance(), "auto.execute.update.action", true);
    }

    /**
     * 失败的处理
     */
    private void onDownloadFailed(int errCode) {
        // Stops listening first, so later completion or error broadcasts do not update a page that
        // is failing.
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(downloadReceiver);
        }
        if (downloadType == 0) {
            LogUtil.logInfo(TAG, "This is oobe update type, download failure, exit oobe.");
            UpdateConstants.saveBoolean(this, "is.first.boot.download", false);
        }

        // Error code 9 ends here without a dialog. Any other code shows the firmware error dialog
        // with a callback that finishes this activity.
        if (errCode == 9) {
            return;
        }

        UpdateDialogManager.getInstance().showFirmwareErrorDialog(this, () -> this.finish(), errCode);
    }

    /**
     * 设置新的下载标识包,默认为首页标识
     *
     * @param deviceIconId: 下载标识包的图片资源ID
     */
    private void setNoticeIcons(int deviceIconId) {
        // Puts inline icons over the two placeholders in the notice string: the given drawable
        // over %1$s and icon_back over %2$s. Each span covers PLACEHOLDER_LENGTH (4) characters,
        // which is exactly the length of a placeholder such as %1$s, so the image hides the
        // placeholder text.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        StringBuilder showStringBuilder = new StringBuilder();
        String inputString = getResources().getString(R.string.download_notice_key_detail_3);
        spannableStringBuilder.append(inputString);
        showStringBuilder.append(inputString);

        // 获取到 %1$s , %2$s 的位置
        int firstFlag = showStringBuilder.indexOf(PLACEHOLDER_FIRST);
        // The string resource must contain both placeholders. Otherwise indexOf returns -1 and
        // setSpan gets a range it rejects.
        int secondFlag = showStringBuilder.indexOf(PLACEHOLDER_SECOND);

        // 更换新图片
        Drawable d = getResources().getDrawable(deviceIconId, null);
        int sizeImg = getApplicationContext().getResources().getDimensionPixelSize(R.dimen.download_notice_key_font_size);
        int iconWidth = getApplicationContext().getResources().getDimensionPixelOffset(R.dimen.download_notice_key_font_size);
        // Both sides come from the same font-size dimen (rounded for one, truncated for the
        // other), so the icon is roughly a square matching the text size.
        d.setBounds(ZERO_VALUE, ZERO_VALUE, sizeImg, iconWidth);
        int paddingStart = (int) getResources().getDimension(R.dimen.magic_dimens_element_horizontal_xsmall);
        // 使用自定义的ImageSpan
        MarginImageSpan imageSpan1 = new MarginImageSpan(d, paddingStart, paddingStart);
        spannableStringBuilder
                .setSpan(imageSpan1, firstFlag, firstFlag + PLACEHOLDER_LENGTH, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // 更换下一项图片[返回]
        Drawable d2 = getResources().getDrawable(R.drawable.icon_back, null);
        d2.setBounds(ZERO_VALUE, ZERO_VALUE, sizeImg, iconWidth);
        // 使用自定义的ImageSpan
        MarginImageSpan imageSpan2 = new MarginImageSpan(d2, paddingStart, paddingStart);
        spannableStringBuilder
                .setSpan(imageSpan2, secondFlag, secondFlag + PLACEHOLDER_LENGTH, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        noticeKeyText.setText(spannableStringBuilder);
    }

    /**
     * 展示下载完成和安装
     */
    private void showDownloadDone() {
        // Enterprise completion installs right away, without the delay and home-key handling of
        // scheduleExitAfterDelay.
        showCompletedUi();
        InstallManager.getInstance().startInstall(this, true);
    }

    /**
     *更新进度条UI
     */
    private void showCompletedUi() {
        // This fills the percentage and size text, but skips them if the package is under 1 MB.
        // The setProgress call at the end makes the ring show 100 in that case too.
        updateProgress(PERCENT_MAX);
        descText.setText(successDescText);
        // Without auto reboot, a bold subtitle tells the user to reboot.
        if (!CommonUtils.isAutoRebootSupported()) {
            subtitleText.setText(rebootText);
            subtitleText.setVisibility(View.VISIBLE);
            subtitleText.setTypeface(ConfigUtils.boldTypeface1());
        }
        progressChart.setProgress(PERCENT_MAX, false);
    }

    /**
     * 延时执行安装
     */
    private void scheduleExitAfterDelay() {
        LogUtil.logInfo(TAG, "The download type :" + downloadType);
        // The setup flow clears the first-boot download flag and enables setup again through
        // UpdateUtils.enableOobe before the exit is scheduled.
        if (downloadType == 0) {
            LogUtil.logInfo(TAG, "This is oobe update type.");
            UpdateConstants.saveBoolean(this, "is.first.boot.download", false);
            UpdateUtils.enableOobe();
        }
        // The home key stays disabled until exitToMain runs, 3 s later or 6 s when
        // autoRebootPending is set.
        HomeKeyManager.getInstance().disableHomeKey();
        if (autoRebootPending) {
            new Handler().postDelayed(() -> exitToMain(), 6000L);
        } else {
            new Handler().postDelayed(() -> exitToMain(), 3000L);
        }
    }

    private void exitToMain() {
        // Undoes the disableHomeKey from scheduleExitAfterDelay, then starts installation.
        HomeKeyManager.getInstance().enableHomeKey();
        InstallManager.getInstance().startInstall(this, true);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        LogUtil.logInfo(TAG, "onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_layout);

        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras default to type 0, the setup flow, and a size of 500 bytes, which
            // updateProgress rounds down to 0 MB.
            downloadType = intent.getIntExtra("com.hihonor.ouc.download.intent",
                    0);
            packageSize = intent.getLongExtra("com.hihonor.ouc.download.size",
                    DEFAULT_PACKAGE_SIZE);

        }
        LogUtil.logInfo(TAG, "The download type is " + downloadType + ", the package size : "
                + packageSize);
        // Must run before registerReceivers and the failure path below, because both use
        // broadcastManager.
        initViews();
        registerReceivers();
        if (UpdateUtils.isNetworkConnected(TallaVexApplication.getInstance().getApplicationContext())) {
            UpdateUtils.startManualDownloadTask(this);
        } else {
            // Without a network the page goes through the same failure path with error code 1.
            // Because this is not the broadcast path, the suspend-mode finish does not apply.
            onDownloadFailed(1);
        }
        // Pairs with the unregister in onStop and the new registration in onRestart.
        FirmwareDownloadHelper2.registerProgressReceiver(progressReceiver);
    }

    @Override
    protected void onDestroy() {
        LogUtil.logInfo(TAG, "onDestroy");
        if (broadcastManager != null) {
            LogUtil.logInfo(TAG, "Release the broadcast.");
            broadcastManager.unregisterReceiver(downloadReceiver);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Every key is consumed unless downloadType is 1, so in the setup flow and any other type
        // the user cannot leave the page with the remote.
        if (downloadType != 1) {
            LogUtil.logInfo(TAG, "The action id " + keyCode + ", disable the key.");
            return true;
        } else {
            return super.onKeyDown(keyCode, keyEvent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        appConfig.setTopActivity(DownloadActivity.class.getName(), false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.logInfo(TAG, "onResume");
        appConfig.setTopActivity(DownloadActivity.class.getName(), true);
        /* 设置副标题版本号 */
        String dispVersion = CommonUtils.getDisplayVersion(TallaVexApplication.getInstance());
        // Each resume puts the display version in the subtitle, replacing any reboot text that
        // showCompletedUi set.
        subtitleText.setText(dispVersion);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.logInfo(TAG, "onStop");
        // Undoes the keep-screen-on flag that onResume added.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The error dialog and the clear-cache dialog are closed whenever the page stops.
        DialogUtils.dismissWrapper(UpdateDialogManager.getInstance().getFirmwareErrorDialog());
        DialogUtils.dismissWrapper(UpdateDialogManager.getInstance().getClearCacheDialog());
        // Once setup is complete, leaving the screen ends the activity and its download
        // listener; before, the activity stays and takes the progress again in onRestart.
        if (!HomeKeyManager.getInstance().isUserSetupIncomplete()) {
            if (broadcastManager != null) {
                broadcastManager.unregisterReceiver(downloadReceiver);
            }
            finish();
        }
        // Progress listening stops on every stop, whether or not the activity finishes.
        FirmwareDownloadHelper2.unregisterProgressReceiver(progressReceiver);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        FirmwareDownloadHelper2.registerProgressReceiver(progressReceiver);
    }

    /**
     * 更新下载进度
     *
     * @param percent 下载进度百分比，小于0时重新获取
     */
    public void updateDownloadProgress(int percent) {
        // The total in MB comes from CommonUtils, not from packageSize. When that total is 0,
        // progressPercent keeps its previous value but the views are still redrawn. Example: a
        // 2048 MB total and percent 25 give progressPercent 25 and the text "512MB / 2048MB".
        int packageSizeNum = (int) (CommonUtils.getTotalDownloadSizeBytes() / BYTES_PER_KB / BYTES_PER_KB);
        if (packageSizeNum > ZERO_VALUE_ALT) {
            progressPercent = percent < ZERO_VALUE_ALT
                    ? FirmwareDownloadHelper2.getDownloadProgress()
                    : percent;
        }

        // Uses int arithmetic, so percent times the total in MB must stay within int range.
        int numerator = percent * packageSizeNum;
        int currentSize = numerator / PERCENT_MAX;

        StringBuilder sb = new StringBuilder(ZERO_VALUE_ALT);
        sb.append(currentSize).append(UNIT_MB).append(SPACE_SEPARATOR)
                .append(SEPARATOR_SLASH).append(SPACE_SEPARATOR).append(packageSizeNum).append(UNIT_MB);
        progressSizeText = sb.toString();

        if (TextUtils.isEmpty(progressSizeText)) {
            LogUtil.logWarn(TAG, "The download size is empty, skip to update progress.");
            return;
        }

        /* 进度条显示 */
        progressChart.setProgress(progressPercent, false);
        // Reaching exactly 100 switches the description to the package check text and hides the
        // subtitle and the key hints.
        if (progressPercent == (float) PERCENT_MAX) {
            /* 显示校验安装包的提示信息 */
            LogUtil.logInfo(TAG, "show the hash check package.");
            descText.setText(hashCheckText);
            subtitleText.setVisibility(View.GONE);
            noticeKeyText.setVisibility(View.GONE);
        }
        /* 进度数字显示 */
        percentText.setText(String.valueOf(progressPercent));
        /* 进度条内容显示 */
        sizeText.setText(progressSizeText);
    }

}
