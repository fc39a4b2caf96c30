/*
 * Opens the URL from its launching intent in a WebView with JavaScript enabled; start builds that
 * intent, and subclasses can launch this screen with their own URL under ARG_URL.
 */
package io.valralor.android.dev.webBrowser;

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
 * A web page inside the app; the links it follows open in the same view.
 */
public class ActWebBrowser extends CustomActivity {
    private static final String TAG = "ActWebBrowser";

    /**
     * Protected so subclasses' launchers fill the same extra that onCreate reads.
     */
    protected static final String ARG_URL = "url";

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, ActWebBrowser.class);
        intent.putExtra(ARG_URL, url);
        context.startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);

        WebView webView = findViewById(R.id.webView);
        // Setting a WebViewClient keeps followed links loading in this view rather than handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getStringExtra(ARG_URL));
    }
}
