/*
 * Plain field holder for one drawer entry from the API; no logic.
 */
package io.valralor.android.dev.models.drawerFromAPI;

public class DrawerItem {
    public String type;
    public String icon;
    public String title;
    public String categoryId;
    public String css;
    public String url;
}
