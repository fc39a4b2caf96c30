package io.valralor.android.dev.push;

import android.content.Context;

public class NotificationChannels {
    public static void createNotificationChannels(Context context) {
    }
}
