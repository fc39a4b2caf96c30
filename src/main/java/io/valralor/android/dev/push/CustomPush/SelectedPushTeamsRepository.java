package io.valralor.android.dev.push.CustomPush;

import android.content.Context;

import io.valralor.android.dev.models.notificationCategories.EntityNotificationCategory;

import java.util.ArrayList;

public abstract class SelectedPushTeamsRepository {
    public SelectedPushTeamsRepository(Context context) {
    }

    protected abstract void onTopicsLoaded(ArrayList<EntityNotificationCategory> topics);

    public void subscribe(EntityNotificationCategory topic) {
    }

    public void unsubscribe(EntityNotificationCategory topic) {
    }

    public void subscribeAllSelectedTopics() {
    }

    public void unsubscribeAllSelectedTopics() {
    }

    public void subscribeAllSelectedLiveTopics() {
    }

    public void unsubscribeAllSelectedLiveTopics() {
    }
}
