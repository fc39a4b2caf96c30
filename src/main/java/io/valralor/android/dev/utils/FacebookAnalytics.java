/*
 * Logs a named app event to Facebook's analytics, building a fresh AppEventsLogger from the given
 * context on each call.
 */
package io.valralor.android.dev.utils;

import android.content.Context;

import com.facebook.appevents.AppEventsLogger;

/**
 * App events for Facebook.
 */
public class FacebookAnalytics {
    private static final String TAG = "FacebookAnalytics";

    public static void sendEvent(Context context, String eventName) {
        AppEventsLogger.newLogger(context).logEvent(eventName);
    }
}
