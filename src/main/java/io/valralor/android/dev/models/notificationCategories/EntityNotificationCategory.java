package io.valralor.android.dev.models.notificationCategories;

/**
 * Push category or team from getTeams; enabled is the local choice, not part of the JSON.
 */
public class EntityNotificationCategory {
    public String id;
    public String name;
    public String image;
    private transient boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }
}
