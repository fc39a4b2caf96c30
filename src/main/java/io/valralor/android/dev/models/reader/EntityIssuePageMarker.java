/*
 * A marker of a replica page as read from the issue JSON: a box for the active area, a second box
 * for the icon of the hidden state, and targets such as links, files, pages and gallery images.
 */
package io.valralor.android.dev.models.reader;

import java.util.ArrayList;

/**
 * An active area on a replica page; geometry is in the issue's screen pixels.
 */
public class EntityIssuePageMarker {
    public String type;
    public int top;
    public int left;
    public int width;
    public int height;
    public int visible;
    public int hiddenIconTop;
    public int hiddenIconLeft;
    public int hiddenIconWidth;
    public int hiddenIconHeight;
    public String href;
    public String emailAddress;
    public String service;
    public String embed;
    public String thumbnail;
    public String thumbUrl;
    public int pageNumber;
    public String fileUrl;
    public String html;
    public String link;
    public String imageUrl;
    public ArrayList<EntityIssuePageMarkersGalleryImage> images;
}
