package io.valralor.android.dev.reader;

import android.text.TextUtils;

import io.valralor.android.dev.models.reader.EntityIssuePage;

/**
 * HTML of a replica page: the page image fitted to the surface, with the page's markers over it.
 */
public class GeneratorReplicaPage {

    private static final String TAG = "GenReplicaPage";

    private static final String CSS = "<style>"
            + "html,body{margin:0;padding:0;background:#000;}"
            + "#page{position:relative;margin:0 auto;overflow:hidden;}"
            + "#page>img{display:block;width:100%;height:100%;}"
            + "#markers{position:absolute;left:0;top:0;transform-origin:0 0;-webkit-transform-origin:0 0;}"
            + ".marker{position:absolute;display:block;}"
            + ".marker img{position:absolute;}"
            + ".marker-visible{visibility:visible;}"
            + ".marker-background-visible{background-color:rgba(0,122,255,0.2);outline:2px solid rgba(0,122,255,0.6);}"
            + ".markerImg{opacity:0.9;}"
            + ".markerOverlay{opacity:0.85;}"
            + "</style>";

    /**
     * The page is laid out in surface pixels: the viewport is surfaceWidth wide, and the image keeps
     * the issue's screenWidth x screenHeight aspect ratio. The marker generator halves the marker
     * geometry, so the marker layer is half the issue's screen size, scaled to the fitted size.
     */
    public static String getHTML(String catalogID, int pageNumber, EntityIssuePage page, int screenWidth, int screenHeight, int surfaceWidth, int surfaceHeight) {
        float fit = Math.min((float) surfaceWidth / screenWidth, (float) surfaceHeight / screenHeight);
        int width = Math.round(screenWidth * fit);
        int height = Math.round(screenHeight * fit);
        float markerScale = fit * 2;

        return "<!DOCTYPE html><html><head>"
                + "<meta name=\"viewport\" content=\"width=" + surfaceWidth + "\" />"
                + CSS
                + "</head><body>"
                + "<div id=\"page\" data-catalog=\"" + TextUtils.htmlEncode(catalogID) + "\" data-page=\"" + pageNumber + "\""
                + " style=\"width:" + width + "px;height:" + height + "px;margin-top:" + (surfaceHeight - height) / 2 + "px;\">"
                + "<img src=\"" + TextUtils.htmlEncode(page.imageUrl) + "\" />"
                + "<div id=\"markers\" style=\"width:" + screenWidth / 2 + "px;height:" + screenHeight / 2 + "px;"
                + "transform:scale(" + markerScale + ");-webkit-transform:scale(" + markerScale + ");\">"
                + GeneratorReflowPage.getAllMarkersHtml(pageNumber, page.markers)
                + "</div></div></body></html>";
    }
}
