package io.valralor.android.dev.models.moments;

/**
 * One storefront tab; public fields are filled by name from the getMenuList JSON.
 */
public class Section {
    public String title;
    public String categoryId;
    public String type;
    public String url;
    public String css;
    public String key;
    public String color;
}
