/*
 * Calls GeneratorReplicaMarker and GeneratorReplicaPage directly and checks the HTML strings they
 * return. The checks cover how each marker type is rendered, how quotes in a link are escaped, and
 * how a page image and its marker layer are sized to fit the surface.
 */
package io.valralor.android.dev.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.valralor.android.dev.models.reader.EntityIssuePage;
import io.valralor.android.dev.models.reader.EntityIssuePageMarker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The HTML rules of the replica page and its markers.
 */
@RunWith(RobolectricTestRunner.class)
public class GeneratorsTest {

    /**
     * Every marker gets left 100, width 400 and height 200, with top left at 0. The HTML shows
     * these values halved, for example left 50px and width 200px.
     */
    private static EntityIssuePageMarker marker(String type, int visible) {
        EntityIssuePageMarker m = new EntityIssuePageMarker();
        m.type = type;
        m.visible = visible;
        m.left = 100;
        m.width = 400;
        m.height = 200;
        return m;
    }

    @Test
    public void markerRules() {
        EntityIssuePageMarker link = marker("link", 0);
        // Both kinds of quote must come out as \&#39; and \&quot;, so the onClick attribute and
        // its quoted argument stay intact.
        link.href = "http://x/?q='a\"";
        String html = GeneratorReplicaMarker.getHTMLmarker(0, 0, link);
        assertTrue(html, html.startsWith("<div onClick=\"WAI.url(&#39;http://x/?q=\\&#39;a\\&quot;&#39;);\" class=\"marker\" "
                + "style=\"left:50.0px;top:0.0px;width:200.0px;height:100.0px;\" />"));
        assertTrue(html.contains("<img class=\"markerImg\" src=\"file:///android_asset/mark_i_link.png\""));

        EntityIssuePageMarker video = marker("video", 1);
        video.service = "youtube";
        video.embed = "id";
        video.thumbnail = "http://x/t.png";
        // The play overlay is centred in the 200 by 100 px box: left is (200 - 40) / 2 = 80 and
        // top is (100 - 40) / 2 = 30.
        html = GeneratorReplicaMarker.getHTMLmarker(0, 1, video);
        assertTrue(html.contains("class=\"marker marker-visible\""));
        assertTrue(html.contains("<img src=\"http://x/t.png\""));
        assertTrue(html.contains("<img class=\"markerOverlay\" src=\"file:///android_asset/play.png\" style=\"left:80px;top:30px;width:40px;height:40px;\""));

        // no onClick, and no hidden icon for a type that has none
        EntityIssuePageMarker box = marker("html_box", 0);
        box.html = "<b>Hi</b>";
        assertTrue(GeneratorReplicaMarker.getHTMLmarker(0, 2, box).matches("<div class=\"marker\" style=\"[^\"]*\" /><b>Hi</b></div>"));

        // A poll marker renders nothing at all.
        assertEquals("", GeneratorReplicaMarker.getHTMLmarker(0, 3, marker("poll", 1)));
    }

    @Test
    public void replicaPageFitsTheSurfaceAndScalesTheMarkerLayer() {
        EntityIssuePage page = new EntityIssuePage();
        page.imageUrl = "http://x/p.png";
        page.markers = new ArrayList<>();
        page.markers.add(marker("jump_to_page", 1));
        String html = GeneratorReplicaPage.getHTML("501", 0, page, 1536, 2048, 1000, 1000);
        // height limits: 1000 / 2048 of the screen; the half-size marker layer doubles that
        assertTrue(html.contains("style=\"width:750px;height:1000px;margin-top:0px;\"><img src=\"http://x/p.png\" />"));
        // The layer is half the image size, 768 by 1024, and is scaled by 1000 / 1024 = 0.9765625,
        // which gives the same 750 by 1000 px as the image.
        assertTrue(html.contains("<div id=\"markers\" style=\"width:768px;height:1024px;transform:scale(0.9765625);"));
        assertTrue(html.contains("WAI.jumpToPage(0)"));
    }
}
