/*
 * Stores the chosen team ids as one string set in a private SharedPreferences file. Each add or
 * remove reads a copy of the set, changes it and writes it back synchronously. A failed write
 * therefore surfaces at once, as an exception in the caller.
 */
package io.valralor.android.dev.push.CustomPush;

import android.content.Context;
import android.content.SharedPreferences;

import io.valralor.android.dev.models.notificationCategories.EntityNotificationCategory;
import io.valralor.android.dev.models.notificationCategories.EntitySelectedNotificationCategory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The chosen push categories (team ids), kept on the device.
 */
public class SelectedPushCategoriesRepository {
    private static final String TAG = "SelectedPushCatsRepo";
    private static final String KEY_SELECTED = "selected";

    private final SharedPreferences prefs;

    public SelectedPushCategoriesRepository(Context context) {
        prefs = context.getSharedPreferences("push_categories", Context.MODE_PRIVATE);
    }

    public void addItem(EntityNotificationCategory item) {
        Set<String> ids = getIds();
        // Because the ids form a set, adding an id that is already stored, or removing one that is
        // absent, leaves the stored set as it was.
        ids.add(item.id);
        save(ids);
    }

    public void removeItem(EntityNotificationCategory item) {
        Set<String> ids = getIds();
        ids.remove(item.id);
        save(ids);
    }

    public ArrayList<EntitySelectedNotificationCategory> getAll() {
        ArrayList<EntitySelectedNotificationCategory> all = new ArrayList<>();
        // The set is a HashSet, so getAll returns the ids in no fixed order.
        for (String id : getIds()) {
            EntitySelectedNotificationCategory item = new EntitySelectedNotificationCategory();
            item.id = id;
            all.add(item);
        }
        return all;
    }

    private Set<String> getIds() {
        // The set from getStringSet must not be modified in place, so a copy is edited and a new
        // set is written back.
        return new HashSet<>(prefs.getStringSet(KEY_SELECTED, new HashSet<String>()));
    }

    /**
     * Throws when the choice could not be written, so the caller can tell the user.
     */
    private void save(Set<String> ids) {
        // commit, unlike apply, writes synchronously and returns whether it succeeded, which this
        // check needs.
        if (!prefs.edit().putStringSet(KEY_SELECTED, ids).commit()) {
            throw new IllegalStateException("push categories not saved");
        }
    }
}
