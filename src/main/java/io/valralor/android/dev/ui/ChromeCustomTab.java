package io.valralor.android.dev.ui;

import android.app.Activity;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;

/**
 * Opens a link in a Chrome custom tab (a plain browser where there is none).
 */
public class ChromeCustomTab {
    private static final String TAG = "ChromeCustomTab";

    public static void openTab(Activity activity, String url) {
        new CustomTabsIntent.Builder().build().launchUrl(activity, Uri.parse(url));
    }
}
