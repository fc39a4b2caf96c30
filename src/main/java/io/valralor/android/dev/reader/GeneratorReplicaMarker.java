/*
 * Turns one page marker into an absolutely placed HTML div whose onClick calls a WAI bridge
 * function. The type string maps to a number, and that number sets the click call, the icon for
 * hidden markers, the background or overlay image, or raw HTML. The second half builds the div
 * from these values. escapeJs keeps each value inside the single-quoted JavaScript arguments.
 */
package io.valralor.android.dev.reader;

import android.text.TextUtils;
import android.util.Log;

import io.valralor.android.dev.models.reader.EntityIssuePageMarker;

public class GeneratorReplicaMarker {

    private static final String TAG = "GenRepMarker";


    public static String getHTMLmarker(int page, int markerIndex, EntityIssuePageMarker marker) {

        String html = "";

        // marker positions and sizes are halved for display
        float top = (float) marker.top / 2;
        // Floats keep the halves: a left of 301 gives 150.5 px.
        float left = (float) marker.left / 2;
        float width = (float) marker.width / 2;
        float height = (float) marker.height / 2;
        float hiddenIconTop = (float) marker.hiddenIconTop / 2;
        float hiddenIconLeft = (float) marker.hiddenIconLeft / 2;
        float hiddenIconWidth = (float) marker.hiddenIconWidth / 2;
        float hiddenIconHeight = (float) marker.hiddenIconHeight / 2;

        String onClick = null;
        String htmlString = "";
        String backgroundImage = null;
        String hiddenIconImage = null;
        String overlayIconImage = null;
        Boolean addMarkerVisible = false;

        int markertype;

        // marker.type must be non-null, since a switch on a null String throws
        // NullPointerException; unknown strings map to -1.
        switch (marker.type) {
            case "link":
                markertype = 0;
                break;
            case "e_mail":
                markertype = 1;
                break;
            case "video":
                markertype = 2;
                break;
            case "gallery":
                markertype = 3;
                break;
            case "jump_to_page":
                markertype = 4;
                break;
            case "audio":
                markertype = 5;
                break;
            case "html_box":
                markertype = 6;
                break;
            case "live_ads":
                markertype = 7;
                break;
            case "banner":
                markertype = 8;
                break;
            default:
                markertype = -1;
        }

        switch (markertype) {
            case 0: // link
                // A hidden link shows only the link icon, and a visible one gets the
                // background-visible class instead.
                onClick = "url('" + escapeJs(marker.href) + "')";
                if (marker.visible == 0) {
                    hiddenIconImage = "file:///android_asset/mark_i_link.png";
                } else {
                    addMarkerVisible = true;
                }
                break;
            case 1: // e-mail
                onClick = "email('" + escapeJs(marker.emailAddress) + "')";
                addMarkerVisible = true;
                break;
            case 2: // video
                // A visible video shows its thumbnail with a play icon centred on it and does not
                // get the background-visible class.
                onClick = "video('" + escapeJs(marker.service) + "','" + escapeJs(marker.embed) + "')";
                if (marker.visible == 0) {
                    hiddenIconImage = "file:///android_asset/mark_i_video.png";
                } else {
                    backgroundImage = marker.thumbnail;
                    overlayIconImage = "file:///android_asset/play.png";
                }
                break;
            case 3: // gallery
                // Page and marker index let the handler find this marker again; the index matches
                // the loop order in getAllMarkersHtml.
                onClick = "gallery(" + page + "," + markerIndex + ")";
                if (marker.visible == 0) {
                    hiddenIconImage = "file:///android_asset/mark_i_photo.png";
                } else {
                    try {
                        backgroundImage = marker.thumbUrl;
                    } catch (Exception e) {
                    }
                    addMarkerVisible = true;
                }
                break;
            case 4: // jump_to_page
                onClick = "jumpToPage(" + marker.pageNumber + ")";
                addMarkerVisible = true;
                break;
            case 5: // audio
                // A visible audio marker gets no icon or image, only the clickable area.
                onClick = "url('" + escapeJs(marker.fileUrl) + "')";
                if (marker.visible == 0) {
                    hiddenIconImage = "file:///android_asset/mark_i_audio.png";
                }
                break;
            case 6: // html_box
                // An empty, non-null onClick still outputs a div, but without a handler, followed
                // by the marker's raw HTML.
                onClick = "";
                htmlString = marker.html;
                break;
            // onClick stays null, so a live ad, like an unknown type, gives an empty string.
            case 7: // live ad
                break;
            case 8: // banner -> link to another issue/catalog
                onClick = "url('" + escapeJs(marker.link) + "')";
                backgroundImage = marker.imageUrl;
                break;
            default: // unknown type: should never happen
                Log.e(TAG, "Unknown marker type: " + marker.type);
                break;
        }

        if (onClick != null) {
            String backgroundClass;
            if (onClick.equals("")) {
                html = html + "<div ";
            } else {
                // escapeJs has already quoted for JavaScript; htmlEncode then makes the call safe
                // inside a double-quoted attribute. For example, a'b becomes url('a\'b') and then
                // url(&#39;a\&#39;b&#39;), which the browser decodes before running it.
                html = html + "<div onClick=\"WAI." + TextUtils.htmlEncode(onClick) + ";\" ";
            }

            // set marker class
            backgroundClass = "class=\"marker";
            if (marker.visible == 1) {
                backgroundClass = backgroundClass + " marker-visible";
            }
            // A visible link gives class="marker marker-visible marker-background-visible"; a
            // hidden one gives just class="marker".
            html = html + (addMarkerVisible ? backgroundClass + " marker-background-visible" : backgroundClass) + "\" ";

            // marker location and size
            html = html + "style=\"left:" + left + "px;top:" + top + "px;width:" + width + "px;height:" + height + "px;\" />";

            // add background image
            if (backgroundImage != null) {
                html = html + "<img src=\"" + TextUtils.htmlEncode(backgroundImage) + "\" style=\"top:0;left:0;width:100%;height:100%;\" />";
            }

            // add HTML string
            html = html + htmlString;

            // incorporate the HTML of the hidden mark image (if the mark is hidden)
            if (marker.visible == 0 && hiddenIconImage != null) {
                // The icon sits inside the div, so it is placed relative to the marker's corner:
                // an icon left of 120 on a marker at 100 gives 20 px.
                html = html + "<img class=\"markerImg\" src=\"" + hiddenIconImage + "\" style=\"left:" + (hiddenIconLeft - left) + "px;top:" + (hiddenIconTop - top) + "px;width:" + hiddenIconWidth + "px;height:" + hiddenIconHeight + "px;\" />";
            } else if (hiddenIconImage != null) {
                html = html + "<img class=\"markerImg\" src=\"" + hiddenIconImage + "\" style=\"left:" + hiddenIconLeft + "px;top:" + hiddenIconTop + "px;width:" + hiddenIconWidth + "px;height:" + hiddenIconHeight + "px;\" />";
            }

            // incorporate the HTML of the overlay icon (if the mark is visible but has an overlay icon)
            if (marker.visible != 0 && overlayIconImage != null) {
                // Centres a square icon about 2/5 of the marker height. For a 200×100 marker:
                // halfWidth 100, halfHeight 50, overlayHalfSize 20, which places a 40×40 icon at
                // left 80, top 30.
                int halfWidth = Math.round(width / 2);
                int halfHeight = Math.round(height / 2);
                int overlayHalfSize = Math.round(height / 5);
                html = html + "<img class=\"markerOverlay\" src=\"" + overlayIconImage + "\" style=\"left:" + (halfWidth - overlayHalfSize) + "px;top:" + (halfHeight - overlayHalfSize) + "px;width:" + (overlayHalfSize * 2) + "px;height:" + (overlayHalfSize * 2) + "px;\" />";
            }
            // In HTML the trailing /> does not close a div, so the images and HTML added above are
            // its children until this tag.
            html = html + "</div>";
        }

        return html;
    }

    private static String escapeJs(String value) {
        // A null value becomes the text null rather than throwing.
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                // JavaScript treats U+2028 and U+2029 as line terminators, so they are escaped
                // like \n to keep the string literal on one line.
                case 0x2028: sb.append("\\u2028"); break;
                case 0x2029: sb.append("\\u2029"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }
}
