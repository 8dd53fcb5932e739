/*
 * Wraps a library progress button with localized download status text. Update methods take one of
 * the STATE constants. updateProgressWithPercent and updateProgress show the bar and formatted
 * percentage for downloading, paused and waiting. showState hides the percentage and shows a
 * status label with the bar full or, for failure, empty. showProgressText shows a fixed text with
 * the bar. The text color is set for paused and waiting and by setClickable, and no other path
 * resets it.
 */
package com.hihonor.uimodule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.ThemeUtils;
import com.hihonor.uikit.hwprogressbutton.widget.HwProgressButton;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uimodule.AppResources;

import java.text.NumberFormat;

/**
 * HnProgressButton
 *
 */
public class HnProgressButton extends RelativeLayout {

    /**
     * State codes passed by callers: downloading, paused and waiting go to the percentage methods;
     * installing, complete, retry and failed go to showState. Any other value produces empty text.
     */
    public static final int STATE_DOWNLOADING = 1;

    public static final int STATE_PAUSED = 2;

    public static final int STATE_INSTALLING = 3;

    public static final int STATE_COMPLETE = 4;

    public static final int STATE_RETRY = 5;

    public static final int STATE_WAITING = 6;

    public static final int STATE_FAILED = 7;

    /**
     * Full progress value; percentages are divided by it before being formatted as percent
     * strings.
     */
    public static final int MAX_PROGRESS = 100;

    /**
     * 大于该阈值展示小数点后1位
     */
    private static final int PERCENT_DECIMAL_THRESHOLD = 90;

    /**
     * 进度条
     */
    private HwProgressButton progressButton;

    /**
     * 状态布局
     */
    private LinearLayout statusLayout;

    /**
     * Label inside statusLayout, used only by showState.
     */
    private HwTextView statusText;

    /**
     * 上下文
     */
    private Context context;

    public HnProgressButton (@NonNull Context context) {
        super(context);
        initView(context);
    }

    public HnProgressButton (@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public HnProgressButton (@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * HnProgressButton
     * 初始化View
     *
     * @param context 上下文
     */
    private void initView (@NonNull Context context) {
        // Inflation must come before the findViewById calls, and progressButton must be found
        // before configurePercentage uses it.
        this.context = context;
        LayoutInflater.from(context).inflate(AppResources.LayoutRes.hn_progress_button, this, true);
        progressButton = findViewById(AppResources.IdRes.progress_button);
        configurePercentage();
        statusLayout = findViewById(AppResources.IdRes.progress_status_layout);
        statusText = findViewById(AppResources.IdRes.progress_status_text);
    }

    /**
     * 设置百分比样式
     */
    private void configurePercentage () {
        // Fixes the percentage text at 16 sp using the library's auto text size call.
        progressButton.getPercentage().setAutoTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
    }

    /**
     * 根据进度保留百分比 和 状态 更新进度条
     *
     * @param state 下载的状态
     * @param percent 百分比点
     */
    public void updateProgressWithPercent (int state, float percent) {
        // Switches from the status label to the percentage text, the reverse of showState.
        statusLayout.setVisibility(GONE);
        progressButton.getPercentage().setVisibility(VISIBLE);
        progressButton.incrementProgressBy(1);
        // The bar gets the whole percent rounded down, while the text is formatted from the exact
        // value.
        int floorPercent = (int) Math.floor(percent);
        progressButton.setProgress(floorPercent);
        String progressString;
        // Below 90 the default percent format has no decimals. Example: 42.6 gives bar 42 and text
        // from 0.426, which rounds to 43%.
        if (floorPercent < PERCENT_DECIMAL_THRESHOLD) {
            progressString = NumberFormat.getPercentInstance().format((double) percent / MAX_PROGRESS);
        } else {
            // At 90 and above one decimal is forced. Example: 95.47 gives bar 95 and text from
            // 0.9547, shown as 95.5%.
            NumberFormat numberFormat = NumberFormat.getPercentInstance();
            numberFormat.setMinimumFractionDigits(1);
            numberFormat.setMaximumFractionDigits(1);
            progressString = numberFormat.format((double) percent / MAX_PROGRESS);
        }
        String statusString;
        switch (state) {
            case STATE_DOWNLOADING:
                // The formatted percentage fills the placeholder in the localized downloading
                // string.
                statusString = context.getString(AppResources.StringRes.progress_downloading, progressString);
                break;
            case STATE_PAUSED:
                statusString = context.getString(AppResources.StringRes.progress_paused, progressString);
                // Paused and waiting dim the text to the tertiary color; the downloading branch
                // keeps whatever color is set.
                setProgressTextColor(context, android.R.attr.textColorTertiary);
                break;
            case STATE_WAITING:
                statusString = context.getString(AppResources.StringRes.progress_waiting, progressString);
                setProgressTextColor(context, android.R.attr.textColorTertiary);
                break;
            // States outside the three percentage states clear the text while leaving the bar at
            // the new value.
            default:
                statusString = "";
                break;
        }
        progressButton.getPercentage().setText(statusString);
    }

    /**
     * 更新进度条
     *
     * @param state 状态
     * @param progress 进度
     */
    public void updateProgress (int state, int progress) {
        // Same flow as updateProgressWithPercent, but takes a whole number and never shows
        // decimals.
        statusLayout.setVisibility(GONE);
        progressButton.getPercentage().setVisibility(VISIBLE);
        progressButton.incrementProgressBy(1);
        progressButton.setProgress(progress);
        // Divides by 100.0 to get a fraction for the percent format. Example: 37 gives 0.37, shown
        // as 37%.
        String progressString = NumberFormat.getPercentInstance().format(progress / 100.0);
        String statusString;
        switch (state) {
            case STATE_DOWNLOADING:
                statusString = context.getString(AppResources.StringRes.progress_downloading, progressString);
                break;
            case STATE_PAUSED:
                statusString = context.getString(AppResources.StringRes.progress_paused, progressString);
                setProgressTextColor(context, android.R.attr.textColorTertiary);
                break;
            case STATE_WAITING:
                statusString = context.getString(AppResources.StringRes.progress_waiting, progressString);
                setProgressTextColor(context, android.R.attr.textColorTertiary);
                break;
            default:
                statusString = "";
                break;
        }
        progressButton.getPercentage().setText(statusString);
    }

    /**
     * 设置下载状态的进度条颜色
     *
     * @param context 上下文
     * @param resId 资源id
     */
    public void setProgressTextColor (Context context, int resId) {
        // A null context logs and leaves the color unchanged.
        if (context == null) {
            LogUtil.logError("HnUpdateService", "setProgressTextColor context is null");
            return;
        }
        progressButton.getPercentage().setTextColor(ThemeUtils.resolveTextColor(context, resId));
    }

    /**
     * 根据状态展示不同的状态文字
     *
     * @param state 状态
     */
    public void showState (int state) {
        // Shows the status label and hides the percentage, so percentage text set earlier stays
        // but is not visible.
        statusLayout.setVisibility(VISIBLE);
        progressButton.getPercentage().setVisibility(GONE);
        String statusString;
        // Failure empties the bar; every other state, including unknown ones, fills it to
        // MAX_PROGRESS.
        if (state == STATE_FAILED) {
            progressButton.incrementProgressBy(0);
            progressButton.setProgress(0);
        } else {
            progressButton.incrementProgressBy(1);
            progressButton.setProgress(MAX_PROGRESS);
        }
        switch (state) {
            case STATE_COMPLETE:
                statusString = context.getString(AppResources.StringRes.progress_complete);
                break;
            case STATE_INSTALLING:
                statusString = context.getString(AppResources.StringRes.progress_installing);
                break;
            case STATE_FAILED:
                statusString = context.getString(AppResources.StringRes.progress_failed);
                progressButton.setProgress(0);
                break;
            case STATE_RETRY:
                statusString = context.getString(AppResources.StringRes.progress_retry);
                break;
            // Unknown states show an empty label over the full bar.
            default:
                statusString = "";
                break;
        }
        statusText.setText(statusString);
    }

    /**
     * 更新进度条并展示进度文字
     *
     * @param progress 进度
     */
    public void showProgressText (int progress) {
        // The percentage text is made visible here, since the status layout is hidden.
        statusLayout.setVisibility(GONE);
        progressButton.getPercentage().setVisibility(VISIBLE);
        progressButton.incrementProgressBy(1);
        progressButton.setProgress(progress);
        String progressString = context.getString(AppResources.StringRes.progress_text);
        progressButton.getPercentage().setText(progressString);
    }

    /**
     * setClickable
     *
     * @param clickable 字体颜色切换
     */
    @Override
    public void setClickable (boolean clickable) {
        // Besides clickability, recolors the percentage text: primary when clickable, tertiary
        // when not.
        super.setClickable(clickable);
        int resId;
        if (clickable) {
            resId = android.R.attr.textColorPrimary;
        } else {
            resId = android.R.attr.textColorTertiary;
        }
        // Runs after initView has stored the context.
        setProgressTextColor(context, resId);
    }
}
