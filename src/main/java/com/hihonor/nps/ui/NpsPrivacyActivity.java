/*
 * Shows a privacy consent screen for a survey, using three panels (privacy text, loading, failure)
 * that are switched by visibility. Tapping agree records consent in secure settings and checks the
 * network. It then starts an NpsChecker and posts a ten-second timeout on the shared Handler.
 * Whichever comes first, the check result or the timeout, decides what happens, and the timedOut
 * flag and removeCallbacksAndMessages keep the other from acting afterwards. A successful result
 * opens HelpCenterActivity and closes this screen. The privacy text's <b> and <a> markers become
 * bold and clickable spans, and clicking a link opens NpsPrivacyWebActivity.
 */
package com.hihonor.nps.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;

import androidx.annotation.NonNull;

import appcontext.AppContextHolder;
import com.hihonor.basemodule.grs.GrsUrlHelper;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.net.NetworkUtils;
import com.hihonor.basemodule.utils.ThemeUtils;
import com.hihonor.nps.bean.response.NpsInfo;
import com.hihonor.nps.question.NpsCallback;
import com.hihonor.nps.question.NpsChecker;
import com.hihonor.nps.util.NpsHelper;
import com.hihonor.uikit.hwbutton.widget.HwButton;
import com.hihonor.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;
import com.hihonor.uikit.hwcolumnlayout.widget.HwColumnRelativeLayout;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uimodule.utils.UiAdaptUtils;
import update.config.ResourceIds;

import java.util.ArrayList;

public class NpsPrivacyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Ten seconds, in milliseconds, before the survey check is abandoned and the failure panel is
     * shown.
     */
    private static final int NPS_CHECK_TIMEOUT_MS = 10000;

    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * the timeout runnable runs on the UI thread; that runnable is the only thing posted here,
     * which is why removeCallbacksAndMessages(null) can clear everything.
     */
    private final Handler handler = new Handler();

    private HwColumnLinearLayout privacyContentLayout;

    private HwColumnRelativeLayout failureLayout;

    private HwColumnLinearLayout loadingLayout;

    /**
     * Set only by the timeout runnable and never cleared, so once the timeout has fired every
     * later check result is ignored for the life of this activity.
     */
    private boolean timedOut;

    private final NpsCallback surveyCallback = new NpsCallback() {
        @Override
        public void onResult(boolean isSuccess, boolean isNeedSurvey, String surveyUrl,
            NpsInfo npsInfo, String batchCode) {
            // A result arriving after the timeout must not replace the failure panel or open the
            // help center.
            if (timedOut) {
                LogUtil.logInfo("NPS_OUC", "check nps timeout, return");
                return;
            }
            // Cancels the pending timeout so it cannot switch to the failure panel after a result
            // has already arrived.
            handler.removeCallbacksAndMessages(null);
            if (isSuccess) {
                LogUtil.logInfo("NPS_OUC", "check survey success");
                // Success alone is not enough: with neither a survey URL nor survey info there is
                // nothing to open.
                if (TextUtils.isEmpty(surveyUrl) && npsInfo == null) {
                    LogUtil.logInfo("NPS_OUC", "surveyUrl and npsInfo are null");
                    showFailureLayout();
                } else {
                    openHelpCenter(surveyUrl, npsInfo, batchCode);
                    finish();
                }
            } else {
                LogUtil.logInfo("NPS_OUC", "check survey failed");
                showFailureLayout();
            }
        }
    };

    @Override
    protected int getLayoutResId() {
        return ResourceIds.LayoutRes.activityNpsPrivacy;
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        if (view.getId() == ResourceIds.IdRes.NPS_AGREE_BTN_ID) {
            LogUtil.logInfo("NPS_OUC", "click agree button");
            // The loading panel goes up first, and the offline branch below then replaces it with
            // the failure panel.
            showLoadingLayout();
            // Consent is stored as 1 before the network check, so it stays recorded even when the
            // check never runs.
            Settings.Secure.putInt(AppContextHolder.getAppContext().getContentResolver(),
                "nps_survey_involved", 1);
            if (!NetworkUtils.isNetworkAvailable(this)) {
                LogUtil.logInfo("NPS_OUC", "network is not available, does not check nps");
                showFailureLayout();
                return;
            }
            // The check starts before the timeout is posted; if the callback answers in time it
            // removes the timeout, and if the timeout wins, timedOut turns the callback into a
            // no-op.
            NpsChecker npsChecker = new NpsChecker(this, surveyCallback);
            npsChecker.check();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.logInfo("NPS_OUC", "check nps timeout");
                    timedOut = true;
                    showFailureLayout();
                }
            }, NPS_CHECK_TIMEOUT_MS);
        } else if (view.getId() == ResourceIds.IdRes.NPS_DISAGREE_BTN_ID) {
            LogUtil.logInfo("NPS_OUC", "click disagree button");
            finish();
        } else if (view.getId() == ResourceIds.IdRes.NPS_KNOW_BTN_ID) {
            LogUtil.logInfo("NPS_OUC", "click know button");
            finish();
        } else {
            LogUtil.logInfo("NPS_OUC", "onclick else");
        }
    }

    @Override
    protected void onDestroy() {
        // Drops a pending timeout so it cannot touch this activity's views after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void initData() {}

    @Override
    protected void initListener() {}

    @Override
    protected void initView() {
        UiAdaptUtils.adaptSystemWindowEdge(this, false, false);
        // All three panels are looked up here, because setupPrivacyText and showPrivacyLayout at
        // the end of this method rely on these fields.
        privacyContentLayout = (HwColumnLinearLayout) findViewById(ResourceIds.IdRes.NPS_PRIVACY_CONTENT_ID);
        failureLayout = (HwColumnRelativeLayout) findViewById(ResourceIds.IdRes.NPS_FAILURE_LAYOUT_ID);
        loadingLayout = (HwColumnLinearLayout) findViewById(ResourceIds.IdRes.NPS_LOADING_LAYOUT_ID);
        HwButton agreeBtn = (HwButton) findViewById(ResourceIds.IdRes.NPS_AGREE_BTN_ID);
        agreeBtn.setOnClickListener(this);
        HwButton disagreeBtn = (HwButton) findViewById(ResourceIds.IdRes.NPS_DISAGREE_BTN_ID);
        disagreeBtn.setOnClickListener(this);
        HwButton knowBtn = (HwButton) findViewById(ResourceIds.IdRes.NPS_KNOW_BTN_ID);
        knowBtn.setOnClickListener(this);
        setupPrivacyText();
        showPrivacyLayout();
    }

    private void setupPrivacyText() {
        HwTextView privacyTextView = findViewById(
            ResourceIds.IdRes.privacyText);
        // A region code of DR3 selects the alternate privacy string; any other code, including
        // null, selects the default one.
        String text = "DR3".equals(GrsUrlHelper.getRegionCode(this))
            ? getResources().getString(ResourceIds.StringIds.privacyTextDr3)
            : getResources().getString(ResourceIds.StringIds.privacyText);
        privacyTextView.setText(formatPrivacyText(text));
        // Without LinkMovementMethod the clickable spans would be drawn but would not receive
        // taps.
        privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // Removes the <b> and <a> markers and styles the text they enclosed.
    private SpannableString formatPrivacyText(String text) {
        // Splitting on the bold markers alternates outside and inside text, so odd indices are
        // bold; each piece is measured with <a> markers removed so offsets match the final string.
        // Example: "Read <b>our <a>policy</a></b> now" splits into "Read ", "our <a>policy</a>"
        // and " now", and index 1 gives the bold range [5, 15].
        String[] boldArray = text.split("<b>|</b>");
        StringBuilder boldBuilder = new StringBuilder();
        int boldIndex = 0;
        ArrayList<int[]> boldStart = new ArrayList<>();
        for (int i = 0; i < boldArray.length; i++) {
            boldBuilder.append(boldArray[i]);
            if ((i & 1) != 0) {
                boldStart.add(new int[]{boldIndex,
                    boldArray[i].replaceAll("<a>|</a>", "").length() + boldIndex});
            }
            boldIndex += boldArray[i].replaceAll("<a>|</a>", "").length();
        }
        // Second pass over the text with the bold markers already gone, where odd pieces are link
        // text; continuing the example, "Read our <a>policy</a> now" yields link range [9, 15] in
        // the result "Read our policy now".
        boldArray = boldBuilder.toString().split("<a>|</a>");
        int startIndex = 0;
        ArrayList<int[]> start = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < boldArray.length; i++) {
            builder.append(boldArray[i]);
            if ((i & 1) != 0) {
                start.add(new int[]{startIndex, boldArray[i].length() + startIndex});
            }
            startIndex += boldArray[i].length();
        }
        SpannableString result = new SpannableString(builder);
        applyBoldSpans(result, boldStart);
        applyLinkSpans(result, start);
        return result;
    }

    private void applyBoldSpans(SpannableString result, ArrayList<int[]> boldStart) {
        for (int[] item : boldStart) {
            // Ranges from formatPrivacyText are two-element start/end arrays; anything else is
            // skipped rather than throwing.
            if (item == null || item.length < 2) {
                continue;
            }
            result.setSpan(
                new TextAppearanceSpan(this, ResourceIds.StyleRes.BOLD_TEXT_APPEARANCE),
                item[0], item[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void applyLinkSpans(SpannableString result, ArrayList<int[]> start) {
        PrivacyLinkSpan span = new PrivacyLinkSpan();
        for (int[] item : start) {
            if (item == null || item.length < 2) {
                continue;
            }
            result.setSpan(span, item[0], item[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * After each of the three show methods, exactly one panel is visible.
     */
    private void showLoadingLayout() {
        privacyContentLayout.setVisibility(View.GONE);
        failureLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void showFailureLayout() {
        privacyContentLayout.setVisibility(View.GONE);
        failureLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    private void showPrivacyLayout() {
        privacyContentLayout.setVisibility(View.VISIBLE);
        failureLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Uses the survey URL when it is non-empty and otherwise bundles npsInfo; the callback calls
     * this only when at least one of them is present. The batch code travels separately as the
     * extra named batch.
     */
    private void openHelpCenter(String surveyUrl, NpsInfo npsInfo, String batchCode) {
        LogUtil.logInfo("NPS_OUC", "startHelpCenterActivity");
        Intent intent = new Intent(this, HelpCenterActivity.class);
        intent.putExtra("batch", batchCode);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = !TextUtils.isEmpty(surveyUrl) ? NpsHelper.buildSurveyUrlBundle(surveyUrl)
            : NpsHelper.buildNpsInfoBundle(npsInfo);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openPrivacyWeb() {
        startActivity(new Intent(this, NpsPrivacyWebActivity.class));
    }

    private class PrivacyLinkSpan extends ClickableSpan {
        @Override
        public void onClick(@NonNull View view) {
            LogUtil.logInfo("NPS_OUC", "onClick");
            openPrivacyWeb();
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            // Link text takes the theme's link color and the bold font family named in resources,
            // and the underline is turned off after super applies its default styling.
            ds.setColor(ThemeUtils.resolveTextColor(
                NpsPrivacyActivity.this, android.R.attr.textColorLink));
            ds.setTypeface(Typeface
                .create(getResources().getString(ResourceIds.StringIds.boldFontFamily),
                    Typeface.NORMAL));
            ds.setUnderlineText(false);
        }
    }
}
