/*
 * Starts ActReaderWebPage against the local backend in the ways the app does: by article id, by a
 * list of page ids, by a deep link, and through a recreate. open() waits until the pager has an
 * adapter and both the current page fragment and the page exist; after that, webView() finds the
 * shown WebView. The tests check the loaded HTML, the menu actions and the intents they start,
 * full-screen video, the not-found path, and the WAI calls for video and e-mail. Started
 * activities are read in order with getNextStartedActivity, and some are then built to check what
 * they show.
 */
package io.valralor.android.dev.readerWebPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import io.valralor.android.dev.Backend;
import io.valralor.android.dev.JSInterfaceBase;
import io.valralor.android.dev.comments.ActComments;
import io.valralor.android.dev.mySaved.DBMyArticles;
import io.valralor.android.dev.video.YouTubePlayerActivity;
import io.valralor.android.dev.webBrowser.ActWebBrowser;
import io.valralor.android.mwDev.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Job 8: the article reader as the app starts it, against the backend stand-in; job 11: the
 * scripts of its pages.
 */
@RunWith(RobolectricTestRunner.class)
public class ActReaderWebPageTest {
    /**
     * Written to the default preferences before each test; the reader must inline it in a style
     * tag of the page HTML.
     */
    private static final String CSS = "body{color:#123456}";

    @Before
    public void setUp() {
        Backend.start();
        // commit() is synchronous, so the value is in place before any reader starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("article_css", CSS).commit();
    }

    /**
     * A bare intent; each test adds the id, the page list or the deep link it needs.
     */
    static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), ActReaderWebPage.class);
    }

    /** Starts the reader and waits until its current page is loaded. */
    static ActReaderWebPage open(Intent intent) throws Exception {
        final ActReaderWebPage activity = Robolectric.buildActivity(ActReaderWebPage.class, intent).setup().get();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // a deep link has no pager until the backend has answered
                return ((ViewPager) activity.findViewById(R.id.pager)).getAdapter() != null
                        && activity.getPageFragment() != null && activity.getPage() != null;
            }
        });
        return activity;
    }

    /**
     * Only works after open() or another wait has made the page fragment and its view exist.
     */
    static WebView webView(ActReaderWebPage activity) {
        return (WebView) activity.getPageFragment().getView().findViewById(R.id.webView);
    }

    @Test
    public void openedByIdShowsArticleAndMenuActions() throws Exception {
        // ARG_ID takes the article id as a string.
        final ActReaderWebPage activity = open(intent().putExtra(ActReaderWebPage.ARG_ID, "101"));
        final Menu menu = shadowOf(activity).getOptionsMenu();
        final TextView badge = (TextView) menu.findItem(R.id.action_comments).getActionView().findViewById(R.id.badge_counter);
        // The badge is filled separately from the page, so it is polled until it reads 2.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return badge.getText().toString().equals("2");
            }
        });
        assertEquals("City council approves new tram line", activity.getPage().title);
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(webView(activity)).getLastLoadDataWithBaseURL();
        // The base URL is the backend root, so relative links in the article resolve against it.
        assertEquals("http://localhost:18080/", data.baseUrl);
        assertTrue(data.data.contains("<style>" + CSS + "</style>"));
        assertTrue(data.data.contains("six-kilometre tram line"));
        // All four actions are visible once an article has loaded; unknownArticleShowsNotFound
        // checks the opposite case.
        for (int id : new int[]{R.id.action_share, R.id.action_comments, R.id.action_my_issues, R.id.action_font_size}) {
            assertTrue(menu.findItem(id).isVisible());
        }

        shadowOf(activity).clickMenuItem(R.id.action_share);
        // Sharing goes through a chooser, so the actual send intent is the chooser's EXTRA_INTENT,
        // and its text ends with the article URL.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://localhost:18080/news/101-council-approves-tram-line"));

        // the star saves the article and a second tap removes it
        DBMyArticles db = DBMyArticles.getInstance(activity);
        shadowOf(activity).clickMenuItem(R.id.action_my_issues);
        assertEquals("City council approves new tram line", db.getByID("101").title);
        assertEquals(R.drawable.ic_star_24dp, shadowOf(menu.findItem(R.id.action_my_issues).getIcon()).getCreatedFromResId());
        shadowOf(activity).clickMenuItem(R.id.action_my_issues);
        assertNull(db.getByID("101"));
        assertEquals(R.drawable.ic_star_border_24dp, shadowOf(menu.findItem(R.id.action_my_issues).getIcon()).getCreatedFromResId());

        // font size steps up and back to normal
        for (int zoom : new int[]{115, 130, 150, 100}) {
            // Each tap moves the text zoom one step along 115, 130 and 150, then wraps back to
            // 100.
            shadowOf(activity).clickMenuItem(R.id.action_font_size);
            assertEquals(zoom, webView(activity).getSettings().getTextZoom());
        }

        // comments open in ActComments, which lists them
        badge.performClick();
        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActComments.class.getName(), comments.getComponent().getClassName());
        ViewGroup content = (ViewGroup) Robolectric.buildActivity(ActComments.class, comments).setup().get().findViewById(android.R.id.content);
        // The ListView is the first child of the activity's content view.
        final ListView list = (ListView) content.getChildAt(0);
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The adapter appears when the comments arrive, so it is polled.
                return list.getAdapter() != null;
            }
        });
        assertEquals(2, list.getAdapter().getCount());
        // Each list item is a map whose "text" key holds the comment body.
        assertEquals("Who pays for it, though?", ((Map<?, ?>) list.getAdapter().getItem(1)).get("text"));
    }

    @Test
    public void swipingLoadsNextPageWhoseCommentsAreOnTheWeb() throws Exception {
        // ARG_PAGES gives the pager the ids 101 and 102, and it opens on the first.
        final ActReaderWebPage activity = open(intent().putExtra(ActReaderWebPage.ARG_PAGES, new int[]{101, 102}));
        WebView first = webView(activity);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        // Moving to index 1 loads page 102 asynchronously, so getPage() is polled for that id.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getPage() != null && activity.getPage().id == 102;
            }
        });
        assertTrue(shadowOf(webView(activity)).getLastLoadDataWithBaseURL().data.contains("Storm warning"));
        // The WebView of the page that was left must have been paused.
        assertTrue(shadowOf(first).wasOnPauseCalled());
        // the menu, re-created for the new page, shows its web comments
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_comments).isVisible());
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(0);
        // Going back to page 0 and idling rebuilds the menu for article 101, whose Share, Save and
        // Font size actions must show.
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[]{R.id.action_share, R.id.action_my_issues, R.id.action_font_size}) {
            assertTrue(shadowOf(activity).getOptionsMenu().findItem(id).isVisible());
        }
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);

        // For page 102 the comments action opens ActWebBrowser on the page's web comments URL
        // instead of ActComments.
        shadowOf(activity).clickMenuItem(R.id.action_comments);
        ActWebBrowser browser = Robolectric.buildActivity(ActWebBrowser.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("http://localhost:18080/page/comments-102.html", shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void deepLinkOpensKnownArticleAndOtherLinksInBrowser() throws Exception {
        // The number at the start of the last path segment, 103, is the article id the deep link
        // resolves to.
        ActReaderWebPage known = open(intent().setData(Uri.parse("http://localhost:18080/news/103-derby-highlights")));
        assertEquals(103, known.getPage().id);

        // a link the backend does not know, also one whose param is no number, opens in the browser
        for (String other : new String[]{"http://localhost:18080/news/999-no-such-article", "http://localhost:18080/news?param=tram"}) {
            // An unknown id, or a link without a numeric id, makes the reader finish and pass the
            // original URL to ActWebBrowser in its "url" extra.
            final ActReaderWebPage unknown = Robolectric.buildActivity(ActReaderWebPage.class, intent().setData(Uri.parse(other))).setup().get();
            Backend.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return unknown.isFinishing();
                }
            });
            Intent browser = shadowOf(unknown).getNextStartedActivity();
            assertEquals(ActWebBrowser.class.getName(), browser.getComponent().getClassName());
            assertEquals(other, browser.getStringExtra("url"));
        }
    }

    @Test
    public void restartedReaderActsOnTheShownPage() throws Exception {
        // recreate() rebuilds the activity while it may still be loading. The wait checks that the
        // new instance ends up with the fragment added, a page loaded and the Share action
        // visible.
        final ActReaderWebPage activity = Robolectric.buildActivity(ActReaderWebPage.class, intent().putExtra(ActReaderWebPage.ARG_ID, "101")).setup().recreate().get();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getPageFragment() != null && activity.getPageFragment().isAdded() && activity.getPage() != null
                        && shadowOf(activity).getOptionsMenu().findItem(R.id.action_share).isVisible();
            }
        });
    }

    @Test
    public void fullScreenVideoHidesActionBar() throws Exception {
        ActReaderWebPage activity = open(intent().putExtra(ActReaderWebPage.ARG_ID, "103"));
        WebChromeClient chrome = shadowOf(webView(activity)).getWebChromeClient();
        View video = new View(activity);
        // Showing the custom view hides the action bar and attaches the view to a visible
        // container; the callback does nothing here.
        chrome.onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
            public void onCustomViewHidden() {
            }
        });
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, ((View) video.getParent()).getVisibility());
        // The action bar returns only after one second of looper time, and the video view is
        // detached.
        chrome.onHideCustomView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.getSupportActionBar().isShowing());
        assertNull(video.getParent());
    }

    @Test
    public void unknownArticleShowsNotFound() throws Exception {
        // Built without open(), which would wait for a page that never arrives.
        final ActReaderWebPage activity = Robolectric.buildActivity(ActReaderWebPage.class, intent().putExtra(ActReaderWebPage.ARG_ID, "999")).setup().get();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("Not found", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getPage());
        // nothing loaded: no Save, Share or Font size to tap
        for (int id : new int[]{R.id.action_share, R.id.action_my_issues, R.id.action_font_size}) {
            assertFalse(shadowOf(activity).getOptionsMenu().findItem(id).isVisible());
        }
    }

    @Test
    public void pageScriptsOpenMailAndVideos() throws Exception {
        ActReaderWebPage activity = open(intent().putExtra(ActReaderWebPage.ARG_ID, "103"));
        // This is the WAI object the page's JavaScript calls, used here through the
        // JSInterfaceBase type.
        JSInterfaceBase wai = (JSInterfaceBase) shadowOf(webView(activity)).getJavascriptInterface("WAI");

        wai.video("youtube", "dQw4w9WgXcQ");
        Intent youtube = shadowOf(activity).getNextStartedActivity();
        // The player activity is built from the started intent and must load the YouTube embed URL
        // with JavaScript enabled.
        YouTubePlayerActivity player = Robolectric.buildActivity(YouTubePlayerActivity.class, youtube).setup().get();
        WebView playerView = (WebView) player.findViewById(R.id.webView);
        assertEquals("https://www.youtube.com/embed/dQw4w9WgXcQ", shadowOf(playerView).getLastLoadedUrl());
        assertTrue(playerView.getSettings().getJavaScriptEnabled());

        // An mp4 video is handed on as ACTION_VIEW with its URL as the data.
        wai.video("mp4", "http://localhost:18080/media/clip.mp4");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost:18080/media/clip.mp4", view.getDataString());

        // e-mail: a toast without a mail app, the mail intent with one
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        wai.email("desk@example.com");
        assertEquals("No e-mail app found", ShadowToast.getTextOfLatestToast());
        // Registers an activity for ACTION_SEND with the default category and the message/rfc822
        // type, so the e-mail intent now resolves.
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("message/rfc822");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mail, filter);
        wai.email("desk@example.com");
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The address is the first entry of the EXTRA_EMAIL array.
        assertEquals("desk@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
