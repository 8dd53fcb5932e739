/*
 * Loads the URL from the nps_survey_url_key extra into a WebView with JavaScript enabled. Its
 * WebViewClient forwards each navigation to handleUrlOverride, which a subclass overrides to take
 * links over.
 */
package com.hihonor.nps.ui.h5;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hihonor.nps.ui.BaseActivity;
import com.hihonor.nps.util.DialogUtil;

import update.config.R;

/**
 * A web page screen: it loads the page named by the intent and lets the screen decide on each
 * link the page opens.
 */
public class CommonWebActivity extends BaseActivity {
    protected WebView webView;

    protected DialogUtil dialogUtil;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_nps_privacy_web;
    }

    @Override
    protected void initView() {
        webView = findViewById(R.id.nps_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true cancels the WebView's own load; the base version returns false,
                // so every link loads in place.
                return handleUrlOverride(request.getUrl().toString());
            }
        });
    }

    @Override
    protected void initData() {
        String url = getIntent().getStringExtra("nps_survey_url_key");
        // Without the extra the WebView stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void initListener() {
    }

    /**
     * Whether the screen handled a link itself; otherwise the page opens it.
     */
    public boolean handleUrlOverride(String url) {
        return false;
    }
}
