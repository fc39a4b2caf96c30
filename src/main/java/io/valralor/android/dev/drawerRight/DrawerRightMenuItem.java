package io.valralor.android.dev.drawerRight;

/**
 * A row of the right drawer: a sub-category's id and title.
 */
public class DrawerRightMenuItem {
    public String id;
    public String title;

    public DrawerRightMenuItem(String categoryId, String title) {
        this.id = categoryId;
        this.title = title;
    }
}
