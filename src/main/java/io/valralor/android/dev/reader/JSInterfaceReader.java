package io.valralor.android.dev.reader;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import io.valralor.android.dev.JSInterfaceBase;
import io.valralor.android.dev.gallery.ActGallery;
import io.valralor.android.dev.webBrowser.ActWebBrowser;

/**
 * The WAI interface of the reader's pages: the marker calls url, gallery and jumpToPage (email and
 * video are JSInterfaceBase's). Page scripts call in on a background thread, so each call is
 * carried out on the UI thread.
 */
public class JSInterfaceReader extends JSInterfaceBase {
    private static final String TAG = "JSInterfaceReader";

    private final Activity activity;

    public JSInterfaceReader(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Opens a link or audio file in the in-app browser.
     */
    @JavascriptInterface
    public void url(final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActWebBrowser.start(activity, url);
            }
        });
    }

    /**
     * Opens the images of marker markerIndex of page (0-based) in ActGallery.
     */
    @JavascriptInterface
    public void gallery(final int page, final int markerIndex) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, ActGallery.class);
                intent.putExtra("images", ((ActReader) activity).issue.pages.get(page).markers.get(markerIndex).images);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Turns the reader to page n (0-based).
     */
    @JavascriptInterface
    public void jumpToPage(final int n) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ActReader) activity).showPage(n);
            }
        });
    }
}
