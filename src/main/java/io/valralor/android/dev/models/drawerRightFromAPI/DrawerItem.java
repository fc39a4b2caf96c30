/*
 * Gson target for one category and its subcategories, looked up by categoryId.
 */
package io.valralor.android.dev.models.drawerRightFromAPI;

import java.util.ArrayList;

public class DrawerItem {
    public String categoryId;
    public String title;

    public ArrayList<DrawerSubItem> subCategories;
}
