/*
 * Reads and writes two boolean push flags in the default shared preferences, with keys from string
 * resources, so the reader and the writer of the live flag use the same key.
 */
package io.valralor.android.dev.settings;

import android.content.Context;
import android.preference.PreferenceManager;

import io.valralor.android.mwDev.R;

/**
 * The stored push settings: all notifications (on by default) and live notifications (off by
 * default).
 */
public class FragSettings {
    private static final String TAG = "FragSettings";

    public static boolean isCustomNotificationsSelected(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_notification_topics), true);
    }

    public static boolean isLiveNotificationsSelected(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_notification_live), false);
    }

    public static void writeLiveNotificationState(Context context, boolean state) {
        // apply changes the in-memory preferences at once and writes to disk in the background, so
        // a following isLiveNotificationsSelected already sees the new state.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.pref_notification_live), state).apply();
    }
}
