/*
 * Displays a privacy page in a WebView, loading a URL built from the app key plus a language code.
 * The page client swaps the web container for an error panel on main-frame load errors, HTTP
 * errors and any SSL error. The chrome client drives a progress bar that hides once loading
 * reaches 80 percent. The back key and every action bar item go through handleBackPressed, which
 * uses the error panel's visibility and the WebView history to decide between going back and
 * finishing.
 */
package com.hihonor.nps.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.nps.util.DeviceUtils2;
import com.hihonor.nps.util.LanguageUtils;
import com.hihonor.nps.webapi.WebApiBase;
import com.hihonor.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;
import com.hihonor.uikit.tv.hwprogressbar.widget.HwProgressBar;
import com.hihonor.uimodule.utils.UiAdaptUtils;
import update.config.ResourceIds;

public class NpsPrivacyWebActivity extends BaseActivity {

    /**
     * Progress percentage at or above which the bar is hidden instead of updated.
     */
    private static final int PROGRESS_COMPLETE_THRESHOLD = 80;

    private String privacyUrl;

    private WebView webView;

    private HwColumnLinearLayout errorLayout;

    private FrameLayout webContainer;

    private HwProgressBar progressBar;

    private final WebViewClient pageClient = new WebViewClient() {
        @Override
        public void onReceivedError(
            WebView view,
            WebResourceRequest request,
            WebResourceError error) {
            if (request == null || error == null) {
                return;
            }
            super.onReceivedError(view, request, error);
            // Only a main-frame failure shows the error panel; failed sub-resources leave the page
            // on screen.
            if (request.isForMainFrame()) {
                LogUtil.logInfo("NPS_OUC", "load nps privacy failed onReceivedError");
                showErrorState();
            }
        }

        @Override
        public void onReceivedHttpError(
            WebView view,
            WebResourceRequest request,
            WebResourceResponse errorResponse) {
            if (request == null || errorResponse == null) {
                return;
            }
            super.onReceivedHttpError(view, request, errorResponse);
            // Requests without a URL are ignored before the main-frame test.
            if (request.getUrl() == null) {
                return;
            }
            if (request.isForMainFrame()) {
                LogUtil.logInfo("NPS_OUC", "load nps privacy failed onReceivedHttpError");
                showErrorState();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default WebViewClient handling cancels the load, so the error panel replaces the
            // page rather than showing content over a failed SSL connection.
            super.onReceivedSslError(view, handler, error);
            LogUtil.logInfo("NPS_OUC", "load nps privacy failed onReceivedSslError");
            showErrorState();
        }
    };

    private final WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (progressBar != null) {
                // Example: progress 50 sets the bar to 50, while 80 or 100 hides it.
                if (newProgress >= PROGRESS_COMPLETE_THRESHOLD) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setProgress(newProgress);
                }
            }
        }
    };

    @Override
    protected int getLayoutResId() {
        return ResourceIds.LayoutRes.activityNpsPrivacyWeb;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is always routed to handleBackPressed, which consumes it.
            return handleBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Every menu item, including the home-as-up arrow, is treated as back.
        return handleBackPressed();
    }

    @Override
    protected void initData() {}

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView() {
        UiAdaptUtils.adaptSystemWindowEdge(this, true, true);
        setupActionBar();
        errorLayout = findViewById(ResourceIds.IdRes.NPS_ERROR_LAYOUT_ID);
        webContainer = findViewById(ResourceIds.IdRes.NPS_WEB_CONTAINER_ID);
        progressBar = findViewById(ResourceIds.IdRes.NPS_PROGRESS_BAR_ID);
        webView = findViewById(ResourceIds.IdRes.NPS_WEB_VIEW_ID);
        webView.setWebViewClient(pageClient);
        webView.setWebChromeClient(chromeClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        // Must run before loadUrl, since privacyUrl is only assigned there.
        buildPrivacyUrl();
        webView.loadUrl(privacyUrl);
    }

    @Override
    protected void initListener() {}

    private void buildPrivacyUrl() {
        String languageCode = LanguageUtils.getCurrentLanguageName(this);
        LogUtil.logInfo("NPS_OUC", "langCode:" + languageCode);
        // Falls back to the device default language code when the current one is empty or null.
        if (TextUtils.isEmpty(languageCode)) {
            languageCode = DeviceUtils2.getDefaultLangCode();
        }
        // The app key string from WebApiBase serves as the base, with the language code appended
        // as a query parameter.
        privacyUrl = WebApiBase.getAppKey() + "&langCode=" + languageCode;
        LogUtil.logInfo("NPS_OUC", "NPS privacy url: " + privacyUrl);
    }

    private boolean handleBackPressed() {
        // With the error panel up there is no page to navigate, so back leaves; otherwise it steps
        // back through web history and leaves once none remains.
        if (errorLayout.getVisibility() == View.VISIBLE) {
            finish();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
        return true;
    }

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // The XOR flips the home-as-up bit, and the next call sets it on regardless, so it
            // ends enabled whatever its starting value.
            actionBar.setDisplayOptions(
                actionBar.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(
                getDrawable(ResourceIds.ResDrawable.homeAsUpIndicator));
            actionBar.setTitle("");
        }
    }

    /**
     * handleBackPressed reads the error panel's visibility to decide whether back should finish
     * the screen.
     */
    private void showErrorState() {
        webContainer.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }
}
