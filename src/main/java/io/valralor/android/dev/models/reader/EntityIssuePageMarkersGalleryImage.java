package io.valralor.android.dev.models.reader;

import java.io.Serializable;

/**
 * One image of a gallery marker; Serializable so a list travels as an intent extra.
 */
public class EntityIssuePageMarkersGalleryImage implements Serializable {
    public String imageUrl;
    public String caption;
}
