/*
 * Gson root for the getCategories result: the categories in JSON order.
 */
package io.valralor.android.dev.models.drawerRightFromAPI;

import java.util.ArrayList;

public class DrawerItems {
    public ArrayList<DrawerItem> items;

}
