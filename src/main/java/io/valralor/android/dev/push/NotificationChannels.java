/*
 * Creates the news and live channels with localized names on Android 8.0 and later. Older versions
 * have no channels, so nothing happens there. Live uses high importance and news uses default
 * importance. The system keeps channels that already exist, so calling this again with the same
 * ids is harmless.
 */
package io.valralor.android.dev.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import io.valralor.android.mwDev.R;

/**
 * The app's notification channels: news and live (API 26+).
 */
public class NotificationChannels {
    private static final String TAG = "NotificationChannels";

    private static final String CHANNEL_NEWS = "news";
    private static final String CHANNEL_LIVE = "live";

    public static void createNotificationChannels(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channel ids and importance cannot be changed once created, so the ids here must stay
            // fixed.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_NEWS,
                    context.getString(R.string.notification_channel_news), NotificationManager.IMPORTANCE_DEFAULT));
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_LIVE,
                    context.getString(R.string.notification_channel_live), NotificationManager.IMPORTANCE_HIGH));
        }
    }
}
