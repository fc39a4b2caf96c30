/*
 * Shows reader articles as swipeable pages in a ViewPager. The starting article comes from an id
 * extra, a numeric "param" in a deep link, or a backend lookup of the deep link URL. onCreate
 * resolves an id and, unless a lookup is pending, calls loadPages, which builds the page id array
 * and the adapter; the lookup callback calls loadPages itself or opens the link in ActWebBrowser
 * and finishes. Each FragReaderWebPage reports loading and comment counts through the Listener
 * methods, and only reports for the page on screen update the action bar. The fullscreen-video bus
 * subscription is active only between onResume and onPause.
 */
package io.valralor.android.dev.readerWebPage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.squareup.otto.Subscribe;

import io.valralor.android.dev.App;
import io.valralor.android.dev.comments.ActComments;
import io.valralor.android.dev.events.EventFullscreenVideo;
import io.valralor.android.dev.models.jsonRPC.EntityJsonRpcResponse;
import io.valralor.android.dev.models.readerWebPage.EntityReaderWebPage;
import io.valralor.android.dev.models.search.EntityDeeplinkItem;
import io.valralor.android.dev.mySaved.DBMyArticles;
import io.valralor.android.dev.ui.CustomActivity;
import io.valralor.android.dev.utils.DotMetricsAnalytics;
import io.valralor.android.dev.utils.FacebookAnalytics;
import io.valralor.android.dev.utils.FirebaseAnalytics;
import io.valralor.android.dev.utils.IntentUtil;
import io.valralor.android.dev.webBrowser.ActWebBrowser;
import io.valralor.android.dev.workers.Downloader;
import io.valralor.android.dev.workers.ProtectedRequest;
import io.valralor.android.mwDev.R;

import java.util.HashMap;

public class ActReaderWebPage extends CustomActivity implements ViewPager.OnPageChangeListener, FragReaderWebPage.Listener {

    /**
     * Extra key carrying the article id as a String; onCreate parses it with Integer.parseInt, so
     * a non-numeric value throws.
     */
    public static final String ARG_ID = "udid";
    /**
     * Extra key for an int array of page ids that become the pager's pages, in the same order.
     */
    public static final String ARG_PAGES = "pages_ids";

    private ViewPager pager;
    private ReaderWebPageAdapter pagerAdapter;
    private TextView numberOfCommentsView;
    private MenuItem menuShareItem;
    private MenuItem menuItemComments;
    private MenuItem menuFontSize;
    private MenuItem menuItemMyIssues;
    /**
     * Store of saved articles, queried with the page id as a String key to choose the star icon.
     */
    private DBMyArticles dbMyMomentsArticles;

    private static final String TAG = "ActReaderWebPage";
    /**
     * Page ids backing the adapter, one per pager position; it must be set before the adapter is
     * created, since getCount reads its length.
     */
    private int[] pages;

    /**
     * Opens the reader on a single article; loadPages turns the id into a one-element page array.
     */
    public static void createInstance(Context from, String udid) {
        Intent intent = new Intent(from, ActReaderWebPage.class);
        intent.putExtra(ARG_ID, udid);
        from.startActivity(intent);
    }

    /**
     * Opens the reader on extraPages, positioned at udid if it is in the array and otherwise at
     * the first position.
     */
    public static void createInstance(Context from, String udid, int[] extraPages) {
        Intent intent = new Intent(from, ActReaderWebPage.class);
        intent.putExtra(ARG_ID, udid);
        intent.putExtra(ARG_PAGES, extraPages);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader_web_page);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (!getResources().getBoolean(R.bool.header_app_name)) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        setupLogo();

        // -1 means no article chosen; loadPages then falls back to the first extra page.
        int articleId = -1;

        dbMyMomentsArticles = DBMyArticles.getInstance(this);

        if (getIntent().hasExtra(ARG_ID)) {
            // The extra takes priority over any deep link data on the same intent.
            articleId = Integer.parseInt(getIntent().getStringExtra(ARG_ID));
        } else if (getIntent().getData() != null && getIntent().getData().isHierarchical()) {
            if (!TextUtils.isEmpty(getIntent().getDataString())) {
                Uri u = Uri.parse(getIntent().getDataString());
                // A deep link without a decimal "param" query value is resolved by the backend.
                // The early return skips loadPages here, because loadPages then runs from the
                // response callback instead.
                if (TextUtils.isEmpty(u.getQueryParameter("param"))) {
                    loadPageId(getIntent().getData().toString());
                    return;
                } else {
                    try {
                        articleId = Integer.parseInt(u.getQueryParameter("param"));
                    } catch (NumberFormatException e) {
                        // A "param" that is not an integer, for example "abc", is treated like a
                        // missing one and sent to the backend.
                        loadPageId(getIntent().getData().toString());
                        return;
                    }
                }
            }
        }
        // Reached with -1 when the intent has neither the extra nor hierarchical data, or when the
        // data string is empty.
        loadPages(articleId);

    }

    /**
     * Asks the backend for the article id behind a deep link URL, showing the progress bar until
     * loadPages hides it. A null result and a request error both open the URL in ActWebBrowser and
     * finish this activity.
     */
    private void loadPageId(final String url) {
        String requestURL = getResources().getString(R.string.url_backend) + "getArticleId";
        HashMap<String, String> params = new HashMap<>();
        params.put("url", url);

        //show loading indicator
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

        ProtectedRequest jsObjRequest = new ProtectedRequest<>(requestURL, Request.Method.POST, null, params, new Response.Listener<EntityJsonRpcResponse>() {
            @Override
            public void onResponse(EntityJsonRpcResponse response) {
                if (response.result == null) {
                    ActWebBrowser.start(ActReaderWebPage.this, url);
                    finish();
                } else {
                    parseResult(response.result);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ActWebBrowser.start(ActReaderWebPage.this, url);
                finish();
            }
        });
        Downloader.getInstance(getApplicationContext()).add(jsObjRequest);
    }

    /**
     * Converts the JSON-RPC result into an EntityDeeplinkItem; a found item has its articleId
     * string parsed as an int and loaded, otherwise the deep link opens in ActWebBrowser.
     */
    private void parseResult(JsonElement result) {
        Gson gson = new Gson();
        EntityDeeplinkItem deeplinkItem = gson.fromJson(result, EntityDeeplinkItem.class);

        if (deeplinkItem.isFound()) {
            loadPages(Integer.parseInt(deeplinkItem.articleId));
        } else {
            ActWebBrowser.start(this, getIntent().getData().toString());
            finish();
        }
    }

    /**
     * Reconciles the article id with the ARG_PAGES array: with id -1 and pages {12, 34} the id
     * becomes 12; with id 34 and no pages the array becomes {34}.
     */
    private void loadPages(int articleId) {
        //hide progressbar
        findViewById(R.id.progressBar).setVisibility(View.GONE);

        //fetch the pages
        if (getIntent().hasExtra(ARG_PAGES) && getIntent().getExtras() != null) {
            pages = getIntent().getExtras().getIntArray(ARG_PAGES);
        }

        //initially, if no article id is set, fetch the first page.
        if (articleId <= 0 && pages != null && pages.length > 0) {
            articleId = pages[0];
        }
        //If only articleId is set, construct the array
        if ((pages == null || pages.length == 0) && articleId > 0) {
            pages = new int[]{articleId};
        }

        //If still no pages are set, then load error and close the activity
        if (pages == null) {
            Toast.makeText(this, getString(R.string.page_not_found), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The pager and adapter exist only from here on, so getPageFragment cannot be used before
        // this point.
        pager = findViewById(R.id.pager);
        pager.addOnPageChangeListener(this);
        pagerAdapter = new ReaderWebPageAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

        //set the page
        int selectedPage = 0;
        // Finds the position of articleId, defaulting to 0 when it is absent. Example: pages {12,
        // 34, 56} with id 56 gives position 2.
        for (int i = 0; i < pages.length; i++) {
            int page = pages[i];
            if (page == articleId) {
                selectedPage = i;
                break;
            }
        }
        pager.setCurrentItem(selectedPage);
        // Called directly because setCurrentItem raises no selection callback when the position
        // does not change, as for position 0, and focus and menu state must still be set.
        onPageSelected(selectedPage);

    }

    /**
     * The fragment's page field can be null until it finishes loading, which onPageSelected checks
     * for.
     */
    public EntityReaderWebPage getPage() {
        return getPageFragment().page;
    }

    private int getPageId() {
        return getPageFragment().getPageId();
    }

    public FragReaderWebPage getPageFragment() {
        // Reads the adapter's reference map, so this is null for a position whose fragment is not
        // instantiated.
        return pagerAdapter.getFragment(pager.getCurrentItem());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.reader_webpage, menu);
        menuShareItem = menu.findItem(R.id.action_share);
        menuItemMyIssues = menu.findItem(R.id.action_my_issues);

        menuItemComments = menu.findItem(R.id.action_comments);
        //hide it, until something loads
        menuItemComments.setVisible(false);
        // The badge gets its own click listener because taps on a custom action view do not reach
        // onOptionsItemSelected.
        numberOfCommentsView = menuItemComments.getActionView().findViewById(R.id.badge_counter);

        numberOfCommentsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openComments();
            }
        });
        setCommentNumber(0);

        //font menu
        menuFontSize = menu.findItem(R.id.action_font_size);
        return super.onCreateOptionsMenu(menu);
    }

    @SuppressLint("SetTextI18n")
    private void setCommentNumber(int number) {
        if (numberOfCommentsView != null) {
            if (number == 0) {
                numberOfCommentsView.setText("   ");
            } else {
                numberOfCommentsView.setText(Integer.toString(number));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        //Hide comment icon based on value from config
        try {
            // The catch only logs, so a missing flag leaves the comment item as it is.
            if (!getResources().getBoolean(R.bool.comments_allowed)) {
                menu.findItem(R.id.action_comments).setVisible(false);
            }
        } catch (Exception e) {
            Log.e(TAG, "error preparing menu");
        }
        return true;
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Hides every page-specific action first so a page that is still loading shows none;
     * onPageLoaded turns them back on once the current page reports.
     */
    @Override
    public void onPageSelected(int position) {

        //hide all icons. They will only be active when a page is finished loading
        if (menuShareItem != null)
            menuShareItem.setVisible(false);
        if (menuItemComments != null)
            menuItemComments.setVisible(false);
        if (menuFontSize != null)
            menuFontSize.setVisible(false);
        if (menuItemMyIssues != null)
            menuItemMyIssues.setVisible(false);

        //update icons
        FragReaderWebPage page = getPageFragment();
        if (page != null && getPage() != null)
            fillControls(getPageId(), getPage());

        //pause all videos by telling every fragment it lost focus, then focus the current one
        pagerAdapter.deselectAll();

        // getItem returns the tracked fragment or creates and registers one for this position.
        // Focusing after deselectAll leaves the current page as the only focused one.
        FragReaderWebPage item = (FragReaderWebPage) pagerAdapter.getItem(pager.getCurrentItem());
        //select current page
        item.onFocus(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageLoaded(int pageId, EntityReaderWebPage page) {
        // A restored page can load before the menu exists; the page reports again to the new menu.
        if (menuShareItem == null)
            return;
        // Ignores pages that finish loading off-screen, such as neighbours the pager preloads, so
        // the menu reflects only the visible article.
        if (getPageId() != pageId)
            return;
        fillControls(pageId, page);
    }

    @Override
    public void onCommentsUpdated(int pageId, int numberOfComments) {
        // Counts from pages other than the one on screen are dropped.
        if (menuItemComments == null)
            return;
        if (getPageId() != pageId)
            return;

        // Shown regardless of canComment or commentUrl once a count arrives for the current page.
        menuItemComments.setVisible(true);
        setCommentNumber(numberOfComments);
    }

    /**
     * Share appears when the config flag is on or the page has a web URL, comments when the page
     * allows them or has a comment URL, and font size unconditionally. Analytics and the save star
     * are also updated here, so each call counts as one article view.
     */
    private void fillControls(int pageId, EntityReaderWebPage page) {
        menuShareItem.setVisible(getResources().getBoolean(R.bool.reader_share_option_active) || !TextUtils.isEmpty(page.webUrl));
        //hide comments if the current page does not need them
        menuItemComments.setVisible(page.canComment || !TextUtils.isEmpty(page.commentUrl));

        // Blanks the badge; the actual count arrives later through onCommentsUpdated.
        if (page.canComment)
            setCommentNumber(0);

        menuFontSize.setVisible(true);

        //Track pageView
        sendScreenView(page.title);

        checkMyArticles(pageId);
    }

    private void checkMyArticles(int pageId) {
        //check if on my moments
        drawMyArticleIcon(dbMyMomentsArticles.getByID(String.valueOf(pageId)) != null && menuItemMyIssues != null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_share:
                // Shares the current page model with its id as a String.
                IntentUtil.shareWebPage(this, String.valueOf(getPageId()), getPage());
                return true;
            case R.id.action_comments:
                openComments();
                return true;
            case R.id.action_my_issues:
                myIssuesOnClick();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * An external comment URL takes precedence; otherwise the in-app comment screen opens for the
     * page id.
     */
    private void openComments() {
        if (!TextUtils.isEmpty(getPage().commentUrl)) {
            ActWebBrowser.start(this, getPage().commentUrl);
        } else {
            ActComments.start(this, getPageId());
        }
    }

    /**
     * OnClick method for "Save" button
     */
    private void myIssuesOnClick() {
        // The star is redrawn from the boolean the fragment returns after handling the click.
        drawMyArticleIcon(getPageFragment().onMyIssuesClicked());
    }

    private void drawMyArticleIcon(boolean saved) {
        // With save support off the item keeps the hidden state set in onPageSelected.
        if (!App.saveSupport) return;
        menuItemMyIssues.setVisible(true);
        menuItemMyIssues.setIcon(ContextCompat.getDrawable(this, saved ? R.drawable.ic_star_24dp : R.drawable.ic_star_border_24dp));
    }


    /**
     * The Facebook event is sent for every article, the Firebase and DotMetrics events only when
     * the title is non-empty.
     */
    private void sendScreenView(String title) {
        FacebookAnalytics.sendEvent(this, "Article");
        if (!TextUtils.isEmpty(title)) {
            FirebaseAnalytics.sendScreen(this, title);
            FirebaseAnalytics.logArticle(this, title);
            DotMetricsAnalytics.send(this, title);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, so fullscreen events posted while the activity is paused
        // are not received.
        App.bus.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        App.bus.unregister(this);
    }

    @Subscribe
    public void handleCustomEvent(final EventFullscreenVideo event) {
        ActionBar supportActionBar = getSupportActionBar();
        if (event.type == EventFullscreenVideo.Type.ENTER_FULL_SCREEN) {
            supportActionBar.hide();
        } else {
            supportActionBar.show();
        }
    }

    /**
     * Keeps its own position-to-fragment map, since FragmentStatePagerAdapter offers no public
     * lookup of live fragments; entries are added in getItem and instantiateItem and removed in
     * destroyItem.
     */
    private class ReaderWebPageAdapter extends FragmentStatePagerAdapter {

        /**
         * Keyed by pager position, holding only fragments that are currently instantiated.
         */
        private SparseArray<FragReaderWebPage> pageReferenceMap = new SparseArray<>();

        private ReaderWebPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            FragReaderWebPage frag = getFragment(position);
            if (frag == null) {
                // New fragment for the page id at this position, recorded immediately so
                // getFragment finds it before instantiateItem records it again.
                frag = FragReaderWebPage.getInstance(pages[position]);
                pageReferenceMap.put(position, frag);
                frag.setListener(ActReaderWebPage.this);
            }
            return frag;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a restart the adapter hands back the restored fragment without getItem, so it
            // is tracked and listened to here.
            FragReaderWebPage frag = (FragReaderWebPage) super.instantiateItem(container, position);
            pageReferenceMap.put(position, frag);
            frag.setListener(ActReaderWebPage.this);
            return frag;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Drops the reference so getPageFragment returns null for positions the pager has
            // released.
            pageReferenceMap.remove(position);
        }

        private FragReaderWebPage getFragment(int pos) {
            return pageReferenceMap.get(pos);
        }


        @Override
        public int getCount() {
            // Relies on pages being non-null, which loadPages guarantees before setting the
            // adapter.
            return pages.length;
        }

        /**
         * Tells every tracked fragment it lost focus; onPageSelected then refocuses the current
         * one.
         */
        public void deselectAll() {
            for (int i = 0; i < pageReferenceMap.size(); i++) {
                FragReaderWebPage item = pageReferenceMap.get(pageReferenceMap.keyAt(i));
                if (item != null) {
                    item.onFocus(false);
                }
            }
        }
    }

}
