package io.valralor.android.dev.models.notificationCategories;

/**
 * A chosen push category as it is stored on the device.
 */
public class EntitySelectedNotificationCategory {
    public String id;
}
