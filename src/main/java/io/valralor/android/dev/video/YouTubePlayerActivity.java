package io.valralor.android.dev.video;

import android.content.Context;

import io.valralor.android.dev.ui.CustomActivity;

public class YouTubePlayerActivity extends CustomActivity {
    public static void start(Context context, String value) {
    }
}
