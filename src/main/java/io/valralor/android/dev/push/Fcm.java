/*
 * At app start, the news topic follows the custom-notifications setting. Every stored team topic
 * follows the same setting, and every live topic follows the live setting. Running this on each
 * start brings FCM back in line with the stored choices and settings.
 */
package io.valralor.android.dev.push;

import android.content.Context;

import io.valralor.android.dev.push.CustomPush.SelectedPushTeamsRepository;
import io.valralor.android.dev.settings.FragSettings;

/**
 * Applies the stored push choices to FCM at each app start.
 */
public class Fcm {
    private static final String TAG = "Fcm";

    private final Context context;

    public Fcm(Context context) {
        this.context = context;
    }

    public void appStart() {
        boolean notifications = FragSettings.isCustomNotificationsSelected(context);
        if (notifications) {
            FcmTopicSubscriber.subscribeToNews();
        } else {
            FcmTopicSubscriber.unsubscribeFromNews();
        }
        SelectedPushTeamsRepository.setSelectedTopics(context, notifications, false);
        SelectedPushTeamsRepository.setSelectedTopics(context, FragSettings.isLiveNotificationsSelected(context), true);
    }
}
