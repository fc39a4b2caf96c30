package io.valralor.android.dev.push;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * FCM topic names: "news" for all news, a team's id for its topic and id + "_live" for its live
 * topic.
 */
public class FcmTopicSubscriber {
    private static final String TAG = "FcmTopicSubscriber";

    private static final String TOPIC_NEWS = "news";
    private static final String LIVE_SUFFIX = "_live";

    public static void subscribeToNews() {
        FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_NEWS);
    }

    public static void unsubscribeFromNews() {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC_NEWS);
    }

    /**
     * Subscribes or unsubscribes a team's topic, or its live topic.
     */
    public static void setTopic(String id, boolean live, boolean subscribed) {
        String topic = live ? id + LIVE_SUFFIX : id;
        if (subscribed) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }
    }
}
