/*
 * Shows the storefront's sections as swipeable pages under a tab strip. It loads the section list
 * from a file cache first, then from the backend "getMenuList" call. Both sources go through
 * parseSections, which swaps in a new list only when its lastModified differs, fills the pager
 * adapter, stores the CSS, restyles the tabs and reports page 0. Network data with a real
 * lastModified is written back to the cache. Failures show an indefinite snackbar whose RETRY
 * action repeats the whole load, and each page change reports analytics, notifies the host
 * activity and calls onSelected on the section fragment.
 */
package io.valralor.android.dev.storefront;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import io.valralor.android.dev.App;
import io.valralor.android.dev.models.jsonRPC.EntityJsonRpcResponse;
import io.valralor.android.dev.models.moments.Section;
import io.valralor.android.dev.models.moments.Sections;
import io.valralor.android.dev.offline.OfflineWorker;
import io.valralor.android.dev.section.FragSectionTab;
import io.valralor.android.dev.ui.ChromeCustomTab;
import io.valralor.android.dev.ui.LockableViewPager;
import io.valralor.android.dev.utils.FirebaseAnalytics;
import io.valralor.android.dev.workers.CommError;
import io.valralor.android.dev.workers.Downloader;
import io.valralor.android.dev.workers.ProtectedRequest;
import io.valralor.android.mwDev.R;

import java.io.File;
import java.lang.reflect.Field;

public class FragStorefrontTabs extends Fragment {

    private static final String TAG = "FragStorefrontTabs";

    /**
     * Current section list; null until a parse succeeds, and only ever replaced as a whole by
     * parseSections.
     */
    private Sections sections;
    private OnTabStorefrontInteractionListener mListener;
    private AdapterStorefrontTabs adapter;
    /**
     * Held as a ViewGroup and checked with instanceof TabLayout before any tab work, so any other
     * view type under R.id.tabs only gets its visibility toggled.
     */
    private ViewGroup tabLayout;
    /**
     * Starts true so the right menu item is hidden on the first menu build; enable/disable record
     * the wish here even when the menu does not exist yet.
     */
    private boolean rightMenuDisabled = true;
    /**
     * Null until onCreateOptionsMenu runs.
     */
    private MenuItem rightMenuButton;
    private ListView rightMenuListView;
    private View rootView;
    private LockableViewPager mViewPager;

    public FragStorefrontTabs() {
    }

    /**
     * Use this factory method to create instance of this fragment
     *
     * @return A new instance of fragment FragStorefrontTabs.
     */
    public static FragStorefrontTabs newInstance() {
        // Attaches an empty arguments bundle; nothing in this class reads arguments back.
        FragStorefrontTabs fragment = new FragStorefrontTabs();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the categoryId of the first section keyed "social-feed", or null when none matches;
     * needs sections to be loaded already.
     */
    public String getSocialCategory() {
        String result = null;
        for (Section section:sections.items) {
            if (section.key != null && section.key.equals("social-feed")) {
                result = section.categoryId;
                break;
            }
        }
        return result;
    }

    private Downloader downloader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The downloader and the adapter must exist before getSections, because cached data can be
        // parsed synchronously right here, before any view exists. That is why parseSections and
        // setCustomTabs check tabLayout for null.
        downloader = Downloader.getInstance(getActivity().getApplicationContext());
        adapter = new AdapterStorefrontTabs(getChildFragmentManager());
        getSections();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.storefront_tabs, menu);

        // Each optional toolbar item is hidden by a resource flag; an empty custom-link string
        // hides the link icon.
        if (!getContext().getResources().getBoolean(R.bool.actionbar_right_image)) {
            MenuItem rightImageItem = menu.findItem(R.id.action_right_image);
            rightImageItem.setVisible(false);
        }

        if (!getContext().getResources().getBoolean(R.bool.actionbar_middle_image)) {
            MenuItem middleImageItem = menu.findItem(R.id.action_middle_image);
            middleImageItem.setVisible(false);
        }

        if (getContext().getResources().getString(R.string.actionbar_right_icon_custom_link).equals("")) {
            MenuItem rightIconMenuItem = menu.findItem(R.id.action_right_icon_custom_link);
            rightIconMenuItem.setVisible(false);
        }

        rightMenuButton = menu.findItem(R.id.action_right_menu);

        // The item uses a custom action view, whose clicks do not reach onOptionsItemSelected on
        // their own, so they are forwarded to the activity by hand.
        rightMenuButton.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onOptionsItemSelected(rightMenuButton);
            }
        });

        // Applies a disable that was requested before the menu existed.
        if (rightMenuDisabled) {
            disableRightMenu();
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    public void enableRightMenu() {
        rightMenuDisabled = false;
        // If the menu is not built yet only the flag changes; the next menu build hides the item
        // only while the flag is true.
        if (rightMenuButton != null) {
            rightMenuButton.setVisible(true);
        }
    }

    public void disableRightMenu() {
        rightMenuDisabled = true;
        if (rightMenuButton != null) {
            rightMenuButton.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the custom-link icon is handled here. A failure to open the URL is logged and the
        // click still counts as handled.
        if (id == R.id.action_right_icon_custom_link) {
            String url = getContext().getResources().getString(R.string.actionbar_right_icon_custom_link);
            try {
                ChromeCustomTab.openTab(getActivity(), url);
            } catch (Exception e) {
                Log.e(TAG, "Error opening url - " + e.toString());
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host does not implement the listener, rather than later on
        // a tab change.
        if (context instanceof OnTabStorefrontInteractionListener) {
            mListener = (OnTabStorefrontInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement interaction listener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so onTabChanged drops tab events after detach.
        mListener = null;
    }

    /**
     * Cache first for an immediate display, then the network. Both go through the same
     * lastModified check, so an unchanged server reply does not rebuild the tabs. The RETRY action
     * calls this again, and nothing happens without an activity.
     */
    public void getSections() {
        if (getActivity() != null) {
            setFromCacheIfAvailable();
            getSectionsFromAPI();
        }
    }

    private void getSectionsFromAPI() {

        final String apiMethod = "getMenuList";

        // Backend base URL, then the method name, then the current locale as the lang query
        // parameter.
        final String url = getResources().getString(R.string.url_backend) + apiMethod + "?lang=" + App.getLocale();

        ProtectedRequest request = new ProtectedRequest<>(url, Request.Method.GET, null, null,
                new Response.Listener<EntityJsonRpcResponse>() {
                    @Override
                    public void onResponse(EntityJsonRpcResponse response) {
                        // A reply with no result is shown as a toast built from its error code;
                        // unlike transport errors, it offers no retry.
                        if (response.result == null) {
                            Toast.makeText(App.getContext(), CommError.errorCodeToString(response.error.code), Toast.LENGTH_LONG).show();
                        } else {
                            parseSections(response.result, false);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failures are logged and offered for retry, with the error text as the
                // snackbar message.
                Log.e(TAG, "error DL menuList: " + CommError.volleyErrorToString(error));
                retryDialog(CommError.volleyErrorToString(error));
            }
        }
        );

        downloader.add(request);
    }

    private static final String SAVE_DIR = "menu";
    private static final String SAVE_FILE = "menuList.json";

    private void setFromCacheIfAvailable() {
        // Null means nothing is stored. Cached data is parsed with readFromCache true, so it is
        // never written back.
        String cacheData = OfflineWorker.readStringFromCache(SAVE_DIR, SAVE_FILE);
        if (cacheData != null) {
            JsonElement cached = new Gson().fromJson(cacheData, JsonElement.class);
            parseSections(cached, true);
        }
    }

    public static void deleteMenuCache(Context c) {
        // Static so callers without this fragment can clear the cache; it removes the whole "menu"
        // directory under the app's files dir.
        OfflineWorker.deleteRecursive(new File(c.getFilesDir(), SAVE_DIR));
    }

    private void parseSections(JsonElement js, boolean readFromCache) {
        try {
            Gson gson = new Gson();
            Sections newSections = gson.fromJson(js, Sections.class);

            // A missing lastModified becomes "-". This keeps the comparison below from failing on
            // null and marks the data as not worth caching.
            if (newSections.lastModified == null) {
                newSections.lastModified = "-";
            }

            // only apply the sections when they differ from the ones already shown
            boolean oldNull = (sections == null || sections.lastModified == null);
            // Example: shown "2" and new "2" means nothing happens, while "2" and "3", or nothing
            // shown yet, means the new list is applied. Two replies both lacking lastModified both
            // become "-", so the second is ignored.
            boolean lastModifiedChanged = (oldNull) || (!newSections.lastModified.equals(sections.lastModified));

            if (lastModifiedChanged) {
                sections = newSections;
                // The adapter gets the list before the tabs are restyled and page 0 is reported,
                // since both steps read from it.
                adapter.setItems(sections.items);

                if (getActivity() != null) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    // Stores the section list's web view CSS under the key "article_css" in
                    // default shared preferences.
                    prefs.edit().putString("article_css", sections.webViewCss).apply();
                }

                setCustomTabs();
                onPagerPageChanged(0);

                // Only network data with a real lastModified is cached, as the raw JSON text that
                // setFromCacheIfAvailable parses back.
                if (readFromCache == false) {
                    if (!sections.lastModified.equals("-")) {
                        OfflineWorker.saveStringToCache(SAVE_DIR, SAVE_FILE, js.toString());
                    }
                }

                if (tabLayout != null) {
                    tabLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            // Any exception while applying the data is logged and turned into the generic retry
            // snackbar.
            Log.e(TAG, "parse sections error: " + e.toString() + " " + e.getLocalizedMessage() + " " + e.getStackTrace().toString());
            retryDialog(null);
        }
    }

    public String getFirstSectionId() {
        String result = null;
        // Null when nothing is loaded or the list is empty.
        if (sections != null && sections.items.size() > 0) {
            result = sections.items.get(0).categoryId;
        }
        return result;
    }

    private void setCustomTabs() {
        if (tabLayout == null) {
            return;
        }
        if (tabLayout instanceof TabLayout) {
            try {
                for (int i = 0; i < ((TabLayout) tabLayout).getTabCount(); i++) {
                    TabLayout.Tab tab = ((TabLayout) tabLayout).getTabAt(i);
                    // The tag marks a tab that already has its custom view. Repeated calls from
                    // initPager and from every parse then fill only new tabs, and any non-null
                    // value works as the mark.
                    if (tab.getTag() == null) {
                        tab.setCustomView(adapter.getTabView(i, getActivity()));
                        tab.setTag(1);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            // The handler is bound to the calling thread's looper, so the tinting runs there 50 ms
            // later.
            Handler h = new Handler();

            // tints the underline of each tab with its section color once the tab views exist
            Runnable r = new Runnable() {
                public void run() {
                    for (int i = 0; i < ((TabLayout) tabLayout).getTabCount(); i++) {
                        try {
                            // Tab views sit under the TabLayout's first child, in tab order. The
                            // same index i reads sections.items, so tab order must match the
                            // section list.
                            View v = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);
                            // A tab without a color keeps its default look. Color.parseColor
                            // throws on an unknown format, which the catch below turns into a
                            // skipped tab.
                            if (v == null || TextUtils.isEmpty(sections.items.get(i).color)) {
                                continue;
                            }
                            int color = Color.parseColor(sections.items.get(i).color);
                            // Tinting assumes a StateListDrawable background whose LayerDrawable
                            // states have a GradientDrawable at layer 0. Any mismatch throws and
                            // skips only that tab. mutate() gives this tab its own state, which the
                            // tabs' backgrounds from one resource would otherwise share.
                            StateListDrawable stateListDrawable = (StateListDrawable) v.getBackground().mutate();

                            DrawableContainer.DrawableContainerState drawableContainerState =
                                    (DrawableContainer.DrawableContainerState) stateListDrawable.getConstantState();

                            for (Drawable drawable : drawableContainerState.getChildren()) {
                                if (drawable != null && drawable instanceof LayerDrawable) {
                                    LayerDrawable layerDrawable = (LayerDrawable) drawable;
                                    GradientDrawable shapeDrawable = (GradientDrawable) layerDrawable.getDrawable(0);
                                    // The stroke width is the tabColorLineHeight dimension in
                                    // pixels, truncated to int.
                                    shapeDrawable.setStroke((int) getResources().getDimension(R.dimen.tabColorLineHeight), color);
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                }
            };
            h.postDelayed(r, 50);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tabs, container, false);
        mViewPager = rootView.findViewById(R.id.page_container);
        // Swiping between pages is locked when the storefront_swipe flag is false.
        mViewPager.setSwipeLocked(!getContext().getResources().getBoolean(R.bool.storefront_swipe));

        tabLayout = rootView.findViewById(R.id.tabs);

        // Sections taken from the cache in onCreate may already be in the adapter, so the strip
        // can show at once.
        if (adapter.hasItems()) {
            tabLayout.setVisibility(View.VISIBLE);
        }

        setIconClickScrollToFirstItem();

        // Checked after the hasItems test, so this flag wins when the view is created.
        if (App.getContext().getResources().getBoolean(R.bool.storefront_tabs_hide)) {
            tabLayout.setVisibility(View.GONE);
        }

        initPager();

        return rootView;
    }

    // the toolbar logo view is private, so it is reached through reflection
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setIconClickScrollToFirstItem() {
        View decorView = getActivity().getWindow().getDecorView();

        // Finds the action bar through the window's decor view, so the activity window must exist;
        // only a Toolbar is handled.
        final View v = decorView.findViewById(com.facebook.R.id.action_bar);

        if (v != null && v instanceof Toolbar) {
            try {
                Class<?> toolbarClass = v.getClass();

                // getDeclaredField looks only at the runtime class itself. A Toolbar subclass
                // makes this throw NoSuchFieldException, which is caught and printed.
                Field logoViewField = toolbarClass.getDeclaredField("mLogoView");
                logoViewField.setAccessible(true);

                ImageView logoView = (ImageView) logoViewField.get(v);

                // The field may hold null; then no listener is attached. Otherwise a logo tap
                // jumps to the first page.
                if (logoView != null) {
                    logoView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mViewPager.setCurrentItem(0);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initPager() {
        // Keeps one page on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(adapter);

        // Lets the TabLayout build its tabs from the adapter's pages and stay in sync with the
        // pager.
        if (tabLayout instanceof TabLayout) {
            ((TabLayout) tabLayout).setupWithViewPager(mViewPager);
        }

        // Only selection matters here; the other two callbacks are required by the interface.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPagerPageChanged(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }
        });

        // Gives custom views to the tabs just created, covering data that arrived before the view
        // existed.
        setCustomTabs();
    }

    /**
     * Order: analytics, then the host activity, then the section fragment; every adapter item is
     * assumed to be a FragSectionTab. Any exception stops the remaining steps and is logged. For
     * example, with no data yet, sendScreenView does nothing and sections.items then throws.
     */
    public void onPagerPageChanged(int position) {
        try {
            sendScreenView(position);
            onTabChanged(sections.items.get(position).categoryId);

            FragSectionTab fragSectionTab = (FragSectionTab) (adapter.getItem(position));
            fragSectionTab.onSelected();
        } catch (Exception e) {
            Log.e(TAG, "error onPagerPageChanged - " + e.getMessage());
        }
    }

    public void onTabChanged(String fragmentId) {
        if (mListener != null) {
            mListener.onStorefrontTabChangedInteraction(fragmentId);
        }
    }

    /**
     * Implemented by the host activity; it receives the categoryId of each newly selected section.
     */
    public interface OnTabStorefrontInteractionListener {
        void onStorefrontTabChangedInteraction(String fragmentId);
    }

    private void sendScreenView(int position) {
        if (adapter != null && adapter.hasItems()) {
            // The screen name is the adapter's page title at that position.
            String screenName = adapter.getPageTitle(position).toString();
            FirebaseAnalytics.sendScreen(getActivity(), screenName);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On resume the current page is reported again, but only once the pager has page views.
        if (mViewPager.getChildCount() > 0) {
            sendScreenView(mViewPager.getCurrentItem());
        }
    }

    private void retryDialog(String message) {
        try {
            if (message == null) {
                // A null message falls back to the generic error string.
                message = getString(R.string.error);
            }

            // The snackbar stays until acted on. If it cannot be built, for example with no root
            // view, the exception is only logged.
            Snackbar snackBar = Snackbar
                    .make(rootView, message, Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getSections();
                        }
                    });
            snackBar.show();
        } catch (Exception e) {
            Log.e(TAG, "error: " + e.getMessage());
        }
    }


}
