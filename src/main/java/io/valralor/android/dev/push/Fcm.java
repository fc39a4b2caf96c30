package io.valralor.android.dev.push;

import android.content.Context;

public class Fcm {
    public Fcm(Context context) {
    }

    public void appStart() {
    }
}
