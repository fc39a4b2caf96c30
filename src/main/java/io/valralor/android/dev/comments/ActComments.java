package io.valralor.android.dev.comments;

import android.content.Context;

import io.valralor.android.dev.ui.CustomActivity;

public class ActComments extends CustomActivity {
    public static void start(Context context, int value) {
    }
}
