package io.valralor.android.dev.push;

public class FcmTopicSubscriber {
    public static void subscribeToNews() {
    }

    public static void unsubscribeFromNews() {
    }
}
