package io.valralor.android.dev.models.reader;

import java.util.ArrayList;

/**
 * A replica page (imageUrl and markers) or a reflow page (head and body).
 */
public class EntityIssuePage {
    public String imageUrl;
    public String head;
    public String body;
    public ArrayList<EntityIssuePageMarker> markers;
}
