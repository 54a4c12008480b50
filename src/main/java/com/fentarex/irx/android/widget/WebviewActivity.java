/*
 * Displays a web page from the launching intent in a full-screen WebView with JavaScript enabled;
 * the action bar's up arrow closes the screen, and Back walks the page's own history first.
 */
package com.fentarex.irx.android.widget;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page at extra "feed_link" in a WebView, titled with extra "webview_title".
 */
public class WebviewActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);

        String url = getIntent().getStringExtra("feed_link");
        String title = getIntent().getStringExtra("webview_title");
        // An absent or empty title keeps the activity's default title.
        if (title != null && title.length() > 0) setTitle(title);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView.getSettings().setJavaScriptEnabled(true);
        // links open inside this view rather than in another browser
        webView.setWebViewClient(new WebViewClient());
        // With no link the view stays blank instead of loading an empty address.
        if (url != null && url.length() > 0) webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the pages opened inside the view, and closes the activity only from
        // the first one.
        if (webView.canGoBack()) webView.goBack();
        else super.onBackPressed();
    }
}
