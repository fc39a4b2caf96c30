package io.valralor.android.dev.webBrowser;

import android.content.Context;

import io.valralor.android.dev.ui.CustomActivity;

public class ActWebBrowser extends CustomActivity {
    public static void start(Context context, String value) {
    }
}
