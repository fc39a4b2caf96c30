/*
 * Opens the issue reader for an issue id, waits until the current page's WebView has received its
 * HTML, and checks that HTML. Issue 501 is a replica issue of three pages whose markers emit WAI
 * calls. The test calls the registered WAI object directly to check the browser, gallery and
 * page-jump actions, plus the action bar toggle. Issue 502 is a reflow issue whose HTML is checked
 * at both ends. Issue 999 is unknown, so the reader shows an error toast and finishes.
 */
package io.valralor.android.dev.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import io.valralor.android.dev.Backend;
import io.valralor.android.dev.gallery.ActGallery;
import io.valralor.android.dev.models.reader.EntityIssuePageMarkersGalleryImage;
import io.valralor.android.dev.webBrowser.ActWebBrowser;
import io.valralor.android.mwDev.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Job 6: the issue reader loads an issue, shows its replica or reflow pages, and the markers' WAI
 * calls act.
 */
@RunWith(RobolectricTestRunner.class)
public class ActReaderTest {

    private ActReader reader;
    private ViewPager pager;

    /**
     * Sets the shared reader and pager fields, so every test calls this first; the id is passed as
     * a long under ActReader.ARG_ID.
     */
    private ActReader open(long id) {
        Backend.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActReader.class).putExtra(ActReader.ARG_ID, id);
        reader = Robolectric.buildActivity(ActReader.class, intent).setup().get();
        pager = (ViewPager) reader.findViewById(R.id.pager);
        return reader;
    }

    /** Waits for the current page's WebView to get its HTML. */
    private WebView currentPage() throws Exception {
        // The anonymous callback can only capture final locals, so a one-element array carries the
        // WebView out of it.
        final WebView[] web = new WebView[1];
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is not set until the issue has arrived; returning false keeps
                // waitFor looping.
                if (pager.getAdapter() == null) return false;
                web[0] = (WebView) ((AdapterReaderPages) pager.getAdapter()).getItem(pager.getCurrentItem()).getView().findViewById(R.id.webView);
                // A page counts as loaded once a loadDataWithBaseURL call has been recorded on its
                // WebView.
                return shadowOf(web[0]).getLastLoadDataWithBaseURL() != null;
            }
        });
        return web[0];
    }

    /**
     * Throws if the WebView has not been loaded yet, so callers pass a WebView obtained from
     * currentPage().
     */
    private static String html(WebView web) {
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void replicaIssueShowsItsPagesAndMarkersAct() throws Exception {
        open(501);
        WebView web = currentPage();
        assertEquals(3, pager.getAdapter().getCount());
        // catalogID holds the long id as a string.
        assertEquals("501", reader.catalogID);
        String html = html(web);
        assertTrue(html.contains("<img src=\"http://localhost:18080/images/page1.png\""));
        // Each expected call is also the assertion message, so a failure names the call that is
        // missing.
        for (String call : new String[] {"WAI.url(", "WAI.email(", "WAI.video(", "WAI.gallery(0,3)", "WAI.jumpToPage(2)"}) {
            assertTrue(call, html.contains(call));
        }

        JSInterfaceReader wai = (JSInterfaceReader) shadowOf(web).getJavascriptInterface("WAI");
        // Each WAI action is checked through the next started activity, and these are consumed in
        // order.
        wai.url("http://localhost:18080/page/about.html");
        assertEquals(ActWebBrowser.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());

        wai.gallery(0, 3);
        Intent gallery = shadowOf(reader).getNextStartedActivity();
        assertEquals(ActGallery.class.getName(), gallery.getComponent().getClassName());
        ArrayList<EntityIssuePageMarkersGalleryImage> images = (ArrayList<EntityIssuePageMarkersGalleryImage>) gallery.getSerializableExtra("images");
        assertEquals(2, images.size());
        assertEquals("Second", images.get(1).caption);

        // Index 2 is the third page, hence page3.png once currentPage() sees that page loaded.
        wai.jumpToPage(2);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(html(currentPage()).contains("page3.png"));

        // a tap on a page hides the action bar, the next shows it
        reader.onWebviewInteraction();
        // Hiding happens at once; showing again is only checked after one second of looper time.
        assertFalse(reader.getSupportActionBar().isShowing());
        reader.onWebviewInteraction();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(reader.getSupportActionBar().isShowing());
    }

    @Test
    public void reflowIssuePageHasTheIssueAndPageParts() throws Exception {
        open(502);
        String html = html(currentPage());
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(html, html.startsWith("<!DOCTYPE html><head><style>body{font-family:serif}</style><style>p{font-size:1em}</style></head>"
                + "<body class=\"green\"><div class=\"issue\"><h1>Autumn in the hills</h1>"));
        assertTrue(html.endsWith("</p></div></body></html>"));

        // a link to another site opens in the in-app browser, not in the page with the token
        reader.getSharedPreferences("", Context.MODE_PRIVATE).edit().putString("token", "secret").commit();
        WebView web = currentPage();
        // A return value of true means the WebView does not load the link itself. With a token
        // stored beforehand, the reader instead starts an activity carrying the link in its "url"
        // extra.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/"));
        assertEquals("https://example.org/", shadowOf(reader).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void unknownIssueShowsTheErrorAndCloses() throws Exception {
        open(999);
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reader.isFinishing();
            }
        });
        assertEquals("Not found", ShadowToast.getTextOfLatestToast());
        // The adapter stays unset for an issue the backend does not know.
        assertEquals(null, pager.getAdapter());
    }
}
