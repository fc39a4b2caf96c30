/*
 * Gson target for one subcategory row: id reported on tap, title shown.
 */
package io.valralor.android.dev.models.drawerRightFromAPI;

public class DrawerSubItem {
    public String categoryId;
    public String title;
}
