/*
 * Reports screen views and article reads to Firebase Analytics; each method fetches the library's
 * instance for the activity and sends at once, keeping no state here.
 */
package io.valralor.android.dev.utils;

import android.app.Activity;
import android.os.Bundle;

/**
 * Screen views and article reads for Firebase Analytics.
 */
public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";

    public static void sendScreen(Activity activity, String screenName) {
        com.google.firebase.analytics.FirebaseAnalytics.getInstance(activity).setCurrentScreen(activity, screenName, null);
    }

    public static void logArticle(Activity activity, String title) {
        Bundle params = new Bundle();
        // The title travels as the "article" event's only parameter, under the key "title".
        params.putString("title", title);
        com.google.firebase.analytics.FirebaseAnalytics.getInstance(activity).logEvent("article", params);
    }
}
