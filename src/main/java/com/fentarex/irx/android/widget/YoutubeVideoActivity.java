/*
 * Plays one YouTube video by loading its embed player, with autoplay, into a full-screen WebView.
 * getVideoId reduces the intent's link to an id, and onCreate builds the player address from it.
 * The lifecycle overrides pause, resume and destroy the WebView together with the activity.
 */
package com.fentarex.irx.android.widget;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Plays the YouTube video named by extra "feed_link" (a YouTube URL or a bare video id) in the
 * embedded web player.
 */
public class YoutubeVideoActivity extends AppCompatActivity {

    private static final String EMBED_URL = "https://www.youtube.com/embed/";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView.getSettings().setJavaScriptEnabled(true);
        // Lets the autoplay parameter start playback without a tap on the page.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());

        String videoId = getVideoId(getIntent().getStringExtra("feed_link"));
        // An empty id, from a null link or a URL with no path, loads nothing.
        if (videoId.length() > 0) webView.loadUrl(EMBED_URL + videoId + "?autoplay=1");
    }

    /**
     * The id from a watch, short (youtu.be) or embed URL; any other text is taken as the id.
     */
    static String getVideoId(String link) {
        if (link == null) return "";
        link = link.trim();
        // After trimming, text without the http prefix is passed back as is, e.g. a bare id.
        if (!link.startsWith("http")) return link;
        Uri uri = Uri.parse(link);
        // A watch URL carries the id in query parameter v, e.g. ...watch?v=abc gives abc.
        String v = uri.getQueryParameter("v");
        if (v != null && v.length() > 0) return v;
        // Short and embed URLs end in the id, e.g. .../embed/abc gives abc.
        String last = uri.getLastPathSegment();
        return last == null ? "" : last;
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
    protected void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onDestroy() {
        // The view is released before the activity itself is destroyed.
        webView.destroy();
        super.onDestroy();
    }
}
