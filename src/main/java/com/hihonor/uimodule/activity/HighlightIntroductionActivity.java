/*
 * Shows one highlight's page full screen in a WebView created in code, titled from the intent. An
 * intent without a URL closes the screen at once. The up button closes it too, and the WebView is
 * destroyed along with the activity.
 */
package com.hihonor.uimodule.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebView;

/**
 * Introduction page of one highlight card: the card's web page under the card's title. Opened by
 * HighlightAdapter with the extras html_url and title.
 */
public class HighlightIntroductionActivity extends Activity {
    static final String EXTRA_URL = "html_url";

    static final String EXTRA_TITLE = "title";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (TextUtils.isEmpty(url)) {
            // Without a page there is nothing to show.
            finish();
            return;
        }
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // With no title extra, the screen keeps its default title.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Returning true marks the up press as handled.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate returned early for a missing URL, since onDestroy still runs in that
        // case.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
