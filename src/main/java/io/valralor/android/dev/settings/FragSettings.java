package io.valralor.android.dev.settings;

import android.content.Context;

public class FragSettings {
    public static boolean isCustomNotificationsSelected(Context context) {
        return false;
    }

    public static boolean isLiveNotificationsSelected(Context context) {
        return false;
    }

    public static void writeLiveNotificationState(Context context, boolean state) {
    }
}
