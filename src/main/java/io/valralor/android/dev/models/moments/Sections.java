package io.valralor.android.dev.models.moments;

import java.util.ArrayList;

/**
 * Root of the getMenuList result.
 */
public class Sections {
    public ArrayList<Section> items;
    public String lastModified;
    public String webViewCss;
}
