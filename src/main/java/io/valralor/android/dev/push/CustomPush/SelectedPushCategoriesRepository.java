package io.valralor.android.dev.push.CustomPush;

import android.content.Context;

import io.valralor.android.dev.models.notificationCategories.EntityNotificationCategory;
import io.valralor.android.dev.models.notificationCategories.EntitySelectedNotificationCategory;

import java.util.ArrayList;

public class SelectedPushCategoriesRepository {
    public SelectedPushCategoriesRepository(Context context) {
    }

    public void addItem(EntityNotificationCategory item) {
    }

    public void removeItem(EntityNotificationCategory item) {
    }

    public ArrayList<EntitySelectedNotificationCategory> getAll() {
        return new ArrayList<>();
    }
}
