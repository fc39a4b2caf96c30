package io.valralor.android.dev.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.valralor.android.dev.ui.CustomActivity;
import io.valralor.android.mwDev.R;

/**
 * Plays a YouTube video in the app, through the video's embed page.
 */
public class YouTubePlayerActivity extends CustomActivity {
    private static final String TAG = "YouTubePlayerActivity";

    private static final String ARG_VIDEO_ID = "videoId";

    public static void start(Context context, String videoId) {
        Intent intent = new Intent(context, YouTubePlayerActivity.class);
        intent.putExtra(ARG_VIDEO_ID, videoId);
        context.startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);

        WebView webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra(ARG_VIDEO_ID));
    }
}
