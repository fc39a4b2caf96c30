/*
 * Builds the full HTML document for a reflow page. The issue-wide head comes first, then the
 * page's head, then a body whose class is the colour name, holding the shared body start, the page
 * body and the shared body end. It also joins the HTML of a page's markers.
 */
package io.valralor.android.dev.reader;

import io.valralor.android.dev.models.reader.EntityIssuePage;
import io.valralor.android.dev.models.reader.EntityIssuePageMarker;

import java.util.ArrayList;

public class GeneratorReflowPage {

    private static final String TAG = "GenReflowPage";


    public static String getHTML(int page, String headPart, String bodyStart, String bodyEnd, EntityIssuePage pageObj, String color) {
        // A null part becomes empty, so the text null never lands in the page.
        if (bodyStart == null) bodyStart = "";
        if (bodyEnd == null) bodyEnd = "";

        return "<!DOCTYPE html><head>" + headPart + pageObj.head + "</head><body class=\"" + color + "\">" +
                bodyStart +
                pageObj.body +
                bodyEnd +
                "</body></html>";
    }


    /**
     * Markers are rendered in list order, each with its list index, which gallery clicks pass
     * back; a null list gives an empty string.
     */
    static String getAllMarkersHtml(int page, ArrayList<EntityIssuePageMarker> markers) {
        String markersHTML = "";

        if (markers != null) {
            int markerCount = markers.size();
            for (int i = 0; i <= markerCount -1; i++) {
                EntityIssuePageMarker marker = markers.get(i);
                markersHTML = markersHTML + GeneratorReplicaMarker.getHTMLmarker(page, i, marker);
            }
        }

        return markersHTML;
    }
}
