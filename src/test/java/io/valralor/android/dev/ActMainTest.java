/*
 * Drives ActMain under Robolectric against a local backend stub that is restarted around each
 * test, and checks the storefront tabs and their section colours, article and link launches, the
 * menu cache, the retry snackbar, the right drawer of sub-categories, the web storefront with its
 * offline copy, and the issue kiosk with its filters. Helpers find views by class or by visible
 * text in the live hierarchy, advance the main looper, and render the window into a bitmap so
 * pixel colours can be asserted. Since backend answers arrive asynchronously, waits go through
 * Backend.waitFor with a condition.
 */
package io.valralor.android.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import io.valralor.android.dev.offline.OfflineWorker;
import io.valralor.android.dev.reader.ActReader;
import io.valralor.android.dev.section.FragSectionTab;
import io.valralor.android.dev.storefront.FragStorefrontTabs;
import io.valralor.android.dev.storefront.JSInterfaceStorefront;
import io.valralor.android.mwDev.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Jobs 2 to 5 through ActMain as the splash starts it: the storefront tabs, the right drawer, the
 * web storefront and the issue kiosk.
 */
@RunWith(RobolectricTestRunner.class)
public class ActMainTest {

  /**
   * The activity under test; tests that restart ActMain replace it, and every helper reads views
   * from whichever instance is current.
   */
  private ActMain main;

  @Before
  public void setUp() {
    Backend.start();
  }

  @After
  public void tearDown() {
    Backend.start();
  }

  /**
   * setup runs the activity through create, start and resume; waiting for the given tab count then
   * means the backend's menu has been applied before the test goes on.
   */
  private void startMain(int tabs) throws Exception {
    main = Robolectric.buildActivity(ActMain.class).setup().get();
    waitForTabs(tabs);
  }

  private void waitForTabs(final int tabs) throws Exception {
    Backend.waitFor(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return tabLayout().getTabCount() == tabs;
      }
    });
  }

  private TabLayout tabLayout() {
    return (TabLayout) main.findViewById(R.id.tabs);
  }

  private ViewPager pager() {
    return (ViewPager) main.findViewById(R.id.page_container);
  }

  private ListView drawer() {
    return (ListView) main.findViewById(R.id.right_drawer);
  }

  /** Selects a tab and waits until its page holds a view of the given class. */
  private <T extends View> T selectTab(int position, final Class<T> viewClass) throws Exception {
    pager().setCurrentItem(position);
    // instantiateItem hands back the fragment for that position, whose view is then polled until
    // it holds a visible match.
    final Fragment page = (Fragment) pager().getAdapter().instantiateItem(pager(), position);
    Backend.waitFor(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return page.getView() != null && find(page.getView(), viewClass) != null;
      }
    });
    return find(page.getView(), viewClass);
  }

  private static <T extends View> T find(View view, Class<T> viewClass) {
    // Searches depth first, parent before children, and returns the first visible match; a hidden
    // match is skipped but its children are still searched.
    if (viewClass.isInstance(view) && view.isShown()) return viewClass.cast(view);
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        T found = find(((ViewGroup) view).getChildAt(i), viewClass);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** The visible view that shows this text, or null. */
  private static View findText(View view, String text) {
    // Unlike find, a hidden view ends the search of its whole subtree, since a child can only be
    // shown when its parents are.
    if (!view.isShown()) return null;
    // contentEquals compares characters, so styled or spanned text still matches plain text.
    if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = findText(((ViewGroup) view).getChildAt(i), text);
        if (found != null) return found;
      }
    }
    return null;
  }

  private View rightMenuButton() {
    // Runs pending main-thread work first, so a menu change queued by the last tab switch has
    // taken effect before searching.
    shadowOf(Looper.getMainLooper()).idle();
    return findText(main.getWindow().getDecorView(), main.getString(R.string.menu));
  }

  /** Runs the drawer's slide: it moves as the window draws. */
  private void animate() {
    // Sixty steps of 20 ms advance the clock by 1.2 seconds in all, with a draw after each step.
    for (int i = 0; i < 60; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      draw();
    }
  }

  /** Draws the window as the screen would. */
  private Bitmap draw() {
    View decor = main.getWindow().getDecorView();
    // The bitmap has the decor view's laid-out size, so window coordinates from
    // getLocationInWindow index it directly.
    Bitmap window = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
    decor.draw(new Canvas(window));
    return window;
  }

  /** The colour of a tab's pixel in the given row, counted up from its bottom. */
  private int tabPixel(Bitmap window, int tab, int row) {
    // The TabLayout's first child holds one view per tab, so its child at the tab's index is that
    // tab's view.
    View view = ((ViewGroup) tabLayout().getChildAt(0)).getChildAt(tab);
    int[] at = new int[2];
    view.getLocationInWindow(at);
    // Samples the tab's horizontal centre; row 1 is its last pixel row, since at[1] plus the
    // height is one past the bottom. A tab at y 100 with height 48 gives y 147 for row 1 and 145
    // for row 3.
    return window.getPixel(at[0] + view.getWidth() / 2, at[1] + view.getHeight() - row);
  }

  private void assertUnderline(int tab, String color) {
    // Lets 100 ms of main-thread time pass before drawing, then requires each of the three bottom
    // rows under the tab to have exactly that colour.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    Bitmap window = draw();
    for (int row = 1; row <= 3; row++) {
      assertEquals(Color.parseColor(color), tabPixel(window, tab, row));
    }
  }

  private void waitForCount(final ListView list, final int count) throws Exception {
    Backend.waitFor(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        // The list has no adapter until its data arrives, so null is treated as not ready yet
        // rather than as a count of zero.
        return list.getAdapter() != null && list.getAdapter().getCount() == count;
      }
    });
  }

  @Test
  public void tabsComeFromTheBackendAndEachLoadsWhenSelected() throws Exception {
    // The stub's menu gives seven sections; tabs 0 and 6 check both ends of that order.
    startMain(7);
    assertEquals("News", tabLayout().getTabAt(0).getText());
    assertEquals("Teams", tabLayout().getTabAt(6).getText());
    // the selected tab's underline takes its section's colour, in all its rows
    assertUnderline(0, "#D32F2F");
    // Loading the menu also stores an article stylesheet in the default preferences and writes the
    // menu response, with its lastModified stamp, to the offline cache.
    assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getString("article_css", "").contains("font-family"));
    assertTrue(OfflineWorker.readStringFromCache("menu", "menuList.json").contains("2026-12-01T10:00:00"));

    selectTab(1, ListView.class);
    assertUnderline(1, "#388E3C");
    // News, no longer selected, shows the strip's own background
    assertEquals(Color.parseColor("#303030"), tabPixel(draw(), 0, 3));

    ListView articles = selectTab(0, ListView.class);
    // News, selected again, keeps its own colour
    assertUnderline(0, "#D32F2F");
    assertEquals("City council approves new tram line", articles.getAdapter().getItem(0));
    // Clicking position 1 starts the article screen with that article's udid and the ids of the
    // four pages it can move between.
    articles.performItemClick(null, 1, 0);
    Intent article = shadowOf(main).getNextStartedActivity();
    assertEquals("102", article.getStringExtra("udid"));
    assertEquals(4, article.getIntArrayExtra("pages_ids").length);

    WebView web = selectTab(2, WebView.class);
    // The third tab is a web page that loads its URL straight from the stub.
    assertEquals("http://localhost:18080/page/about.html", shadowOf(web).getLastLoadedUrl());

    // the logo goes back to the first tab
    Toolbar toolbar = (Toolbar) main.getWindow().getDecorView().findViewById(R.id.action_bar);
    // The toolbar keeps its logo view in a private field, so reflection is used to reach it and
    // click it.
    Field logo = Toolbar.class.getDeclaredField("mLogoView");
    logo.setAccessible(true);
    ((View) logo.get(toolbar)).performClick();
    assertEquals(0, pager().getCurrentItem());

    // The custom-link item opens its configured link through ACTION_VIEW, with the link string as
    // the intent's data.
    shadowOf(main).clickMenuItem(R.id.action_right_icon_custom_link);
    Intent link = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, link.getAction());
    assertEquals(main.getString(R.string.actionbar_right_icon_custom_link), link.getDataString());
  }

  @Test
  public void cachedTabsStayUnlessTheBackendHasANewerList() throws Exception {
    // A one-tab menu titled Cached, whose lastModified stamp is filled in differently for each
    // case below.
    String cached = "{\"items\":[{\"title\":\"Cached\",\"categoryId\":\"1\"}],\"lastModified\":\"%s\"}";
    OfflineWorker.saveStringToCache("menu", "menuList.json", String.format(cached, "2026-12-01T10:00:00"));
    // A cache stamped like the backend's list is shown at once, and after Backend.settle the
    // single cached tab is still in place.
    main = Robolectric.buildActivity(ActMain.class).setup().get();
    assertEquals(1, tabLayout().getTabCount());
    Backend.settle();
    assertEquals("Cached", tabLayout().getTabAt(0).getText());

    // a newer list from the backend replaces the cached page already shown
    OfflineWorker.saveStringToCache("menu", "menuList.json", String.format(cached, "older"));
    // With the stub stopped only the cached page can be shown; once the stub restarts, an explicit
    // getSections call brings in the seven-tab list, which replaces that page.
    backend.BackendStub.stop();
    main = Robolectric.buildActivity(ActMain.class).setup().get();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    assertEquals("Cached", firstPageTitle());
    Backend.start();
    ((FragStorefrontTabs) main.getSupportFragmentManager().findFragmentByTag("tabs")).getSections();
    waitForTabs(7);
    assertEquals("News", firstPageTitle());
  }

  private String firstPageTitle() {
    // Reads the title from the first page fragment's arguments, so the check covers the page
    // itself rather than the tab strip.
    return ((Fragment) pager().getAdapter().instantiateItem(pager(), 0)).getArguments().getString("title");
  }

  @Test
  public void networkErrorOffersRetry() throws Exception {
    // With no cached menu and the stub stopped, loading fails with a no-connection toast and a
    // snackbar offering RETRY.
    FragStorefrontTabs.deleteMenuCache(RuntimeEnvironment.getApplication());
    backend.BackendStub.stop();
    main = Robolectric.buildActivity(ActMain.class).setup().get();
    Backend.waitFor(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return findText(main.getWindow().getDecorView(), "RETRY") != null;
      }
    });
    assertEquals(main.getString(R.string.error_no_connection), ShadowToast.getTextOfLatestToast());
    Backend.start();
    // the snackbar's retry loads the tabs
    findText(main.getWindow().getDecorView(), "RETRY").performClick();
    Backend.waitFor(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return tabLayout().getTabCount() == 7;
      }
    });
  }

  @Test
  public void rightDrawerHoldsTheTabsSubCategories() throws Exception {
    startMain(7);
    // The first tab has two sub-categories, World first, and the button that opens the drawer is
    // shown for it.
    waitForCount(drawer(), 2);
    assertEquals("World", ((TextView) drawer().getAdapter().getView(0, null, drawer())).getText());
    assertNotNull(rightMenuButton());

    selectTab(1, ListView.class);
    // The second tab has none, so the drawer empties and the menu button disappears.
    assertEquals(0, drawer().getAdapter().getCount());
    assertNull(rightMenuButton());

    // Going back to the first tab brings the button back, and clicking it opens the drawer on the
    // end side.
    pager().setCurrentItem(0);
    rightMenuButton().performClick();
    DrawerLayout drawerLayout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
    animate();
    assertTrue(drawerLayout.isDrawerOpen(GravityCompat.END));

    // Choosing an entry closes the drawer and puts a FragSectionTab for that sub-category in the
    // content container, which then loads its own articles.
    drawer().performItemClick(null, 0, 0);
    animate();
    assertFalse(drawerLayout.isDrawerOpen(GravityCompat.END));
    final Fragment world = main.getSupportFragmentManager().findFragmentById(R.id.content);
    assertTrue(world instanceof FragSectionTab);
    Backend.waitFor(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return findText(world.getView(), "Summit ends without a joint statement") != null;
      }
    });
  }

  @Test
  public void webStorefrontShowsTheBackendPageAndItsOfflineCopy() throws Exception {
    startMain(7);
    // Tab 4 is a web storefront whose HTML arrives through loadDataWithBaseURL, filled in with the
    // app's screen size, density and language.
    final WebView shop = selectTab(4, WebView.class);
    Backend.waitFor(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return shadowOf(shop).getLastLoadDataWithBaseURL() != null;
      }
    });
    String html = shadowOf(shop).getLastLoadDataWithBaseURL().data;
    assertTrue(html, html.contains("Screen " + App.screenSize + " " + App.screenDensity) && html.contains("lang en"));
    // The page's scripts reach the app through a JSInterfaceStorefront registered as "WAI".
    assertTrue(shadowOf(shop).getJavascriptInterface("WAI") instanceof JSInterfaceStorefront);
    // backend links stay in the page, other sites open in the in-app browser
    WebViewClient client = shadowOf(shop).getWebViewClient();
    // false lets the WebView load the URL itself; true means the app handled it, here by starting
    // the in-app browser with the URL in the "url" extra that ActWebBrowser reads.
    assertFalse(client.shouldOverrideUrlLoading(shop, "http://localhost:18080/page/about.html"));
    assertTrue(client.shouldOverrideUrlLoading(shop, "https://example.org/"));
    assertEquals("https://example.org/", shadowOf(main).getNextStartedActivity().getStringExtra("url"));

    // Restarting with the stub stopped must show exactly the same HTML, so the page must have been
    // kept for offline use.
    backend.BackendStub.stop();
    main = Robolectric.buildActivity(ActMain.class).setup().get();
    final WebView offline = selectTab(4, WebView.class);
    Backend.waitFor(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return shadowOf(offline).getLastLoadDataWithBaseURL() != null;
      }
    });
    assertEquals(html, shadowOf(offline).getLastLoadDataWithBaseURL().data);
  }

  @Test
  public void kioskListsIssuesFiltersThemAndOpensOne() throws Exception {
    startMain(7);
    final ListView issues = selectTab(3, ListView.class);
    // The kiosk lists four issues, and the activity holds two filter definitions.
    waitForCount(issues, 4);
    View row = issues.getAdapter().getView(0, null, issues);
    assertEquals("Weekly", ((TextView) row.findViewById(R.id.txtTitle)).getText());
    assertEquals("No. 12", ((TextView) row.findViewById(R.id.txtIssueNumber)).getText());
    assertEquals(2, main.filters.length);

    findText(main.getWindow().getDecorView(), main.getString(R.string.filters)).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
    Spinner year = find(dialog, Spinner.class);
    // The year spinner has three entries; choosing the third writes a one-item filter JSON for
    // that year, and the refreshed list holds two issues.
    assertEquals(3, year.getAdapter().getCount());
    year.setSelection(2);
    dialog.findViewById(R.id.button_filter_ok).performClick();
    assertEquals("[{\"ident\":\"year\",\"value\":\"2026\"}]", main.filterJSON);
    waitForCount(issues, 2);

    // The clicked issue opens in ActReader, which receives 503 as its ARG_ID.
    issues.performItemClick(null, 1, issues.getItemIdAtPosition(1));
    Intent reader = shadowOf(main).getNextStartedActivity();
    assertEquals(ActReader.class.getName(), reader.getComponent().getClassName());
    assertEquals(503, reader.getLongExtra(ActReader.ARG_ID, 0));
  }
}
