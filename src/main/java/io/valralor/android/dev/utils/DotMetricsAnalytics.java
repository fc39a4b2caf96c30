package io.valralor.android.dev.utils;

import android.content.Context;

import dotmetrics.analytics.Dotmetrics;

/**
 * Events for DotMetrics (Dotmetrics.init runs in App).
 */
public class DotMetricsAnalytics {
    private static final String TAG = "DotMetricsAnalytics";

    public static void send(Context context, String name) {
        Dotmetrics.sendEvent(name);
    }
}
