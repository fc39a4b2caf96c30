/*
 * Fetches one article from the backend by page id, parses it into an EntityReaderWebPage and shows
 * its HTML, wrapped with the stored article css, in a WebView. After showing it, the fragment
 * reports the page to the listener and, for commentable articles, makes a second request whose
 * result is the comment count. page and numberOfComments are filled by these asynchronous
 * callbacks and replayed from onCreateOptionsMenu. The WebView must exist before loadPage runs,
 * because the response path writes into it. The font size item cycles the text zoom, and
 * FullscreenChromeClient swaps a video's full-screen view in for the page.
 */
package io.valralor.android.dev.readerWebPage;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import io.valralor.android.dev.App;
import io.valralor.android.dev.JSInterfaceBase;
import io.valralor.android.dev.events.EventFullscreenVideo;
import io.valralor.android.dev.models.comments.EntityComment;
import io.valralor.android.dev.models.jsonRPC.EntityJsonRpcResponse;
import io.valralor.android.dev.models.readerWebPage.EntityReaderWebPage;
import io.valralor.android.dev.mySaved.DBMyArticles;
import io.valralor.android.dev.workers.CommError;
import io.valralor.android.dev.workers.Downloader;
import io.valralor.android.dev.workers.ProtectedRequest;
import io.valralor.android.mwDev.R;

/**
 * One article of ActReaderWebPage: loads it from the backend, shows its HTML with the article css
 * and reports the page and its number of comments to the listener.
 */
public class FragReaderWebPage extends Fragment {
    private static final String TAG = "FragReaderWebPage";

    /**
     * The page id lives in the arguments Bundle, which is kept when the fragment is recreated;
     * getPageId reads it from there on each call.
     */
    private static final String ARG_PAGE_ID = "pageId";
    /** Text zoom steps of the font size item; after the last it goes back to 100. */
    private static final int[] TEXT_ZOOMS = {115, 130, 150};

    /**
     * Stays null until the getArticle response is parsed; onCreateOptionsMenu checks it before
     * replaying.
     */
    public EntityReaderWebPage page;
    private Listener listener;
    private WebView webView;
    private FrameLayout fullscreenContainer;
    /**
     * Stays 0 until getComments answers, and for articles that cannot be commented on.
     */
    private int numberOfComments;

    /**
     * Both callbacks carry the page id, so the receiver can tell which page the call is about.
     */
    public interface Listener {
        void onPageLoaded(int pageId, EntityReaderWebPage page);
        void onCommentsUpdated(int pageId, int numberOfComments);
    }

    /**
     * Creates the fragment the way getPageId expects: with its id stored in the arguments.
     */
    public static FragReaderWebPage getInstance(int pageId) {
        FragReaderWebPage fragment = new FragReaderWebPage();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE_ID, pageId);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public int getPageId() {
        // Requires the fragment to have been made by getInstance; otherwise getArguments returns
        // null.
        return getArguments().getInt(ARG_PAGE_ID);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reader_web_page, container, false);
        fullscreenContainer = view.findViewById(R.id.fullscreenContainer);
        webView = view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Gives the article's scripts the shared WAI interface; scripts can reach it only because
        // JavaScript was enabled on the line above.
        webView.addJavascriptInterface(new JSInterfaceBase(getActivity()), "WAI");
        webView.setWebChromeClient(new FullscreenChromeClient());
        // Runs after webView is assigned, because the response handler calls showPage, which loads
        // into it; each new view makes a new request.
        loadPage();
        return view;
    }

    private void loadPage() {
        // For example, page 42 in English gives the backend URL followed by
        // getArticle?id=42&lang=en.
        String url = getString(R.string.url_backend) + "getArticle?id=" + getPageId() + "&lang=" + App.getLocale();
        ProtectedRequest request = new ProtectedRequest<>(url, Request.Method.GET, null, null,
                new Response.Listener<EntityJsonRpcResponse>() {
                    @Override
                    public void onResponse(EntityJsonRpcResponse response) {
                        // A response arriving after the fragment was detached is dropped, since
                        // showPage needs the activity for preferences and resources.
                        if (getActivity() == null) return;
                        // A null result means the backend sent an error object; its code is turned
                        // into the message shown, and page stays null.
                        if (response.result == null) {
                            Toast.makeText(App.getContext(), CommError.errorCodeToString(response.error.code), Toast.LENGTH_LONG).show();
                            return;
                        }
                        page = new Gson().fromJson(response.result, EntityReaderWebPage.class);
                        showPage();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network failure only the message is shown; nothing retries the
                        // request.
                        Toast.makeText(App.getContext(), CommError.volleyErrorToString(error), Toast.LENGTH_LONG).show();
                    }
                });
        Downloader.getInstance(getActivity()).add(request);
    }

    private void showPage() {
        // When no article_css has been stored, the style element is left empty.
        String css = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("article_css", "");
        String html = "<html><head><style>" + css + "</style></head><body>" + page.html + "</body></html>";
        // Relative links and image paths in the article HTML resolve against the base URL given
        // here.
        webView.loadDataWithBaseURL(getString(R.string.base_url), html, "text/html", "UTF-8", null);

        if (listener != null) {
            listener.onPageLoaded(getPageId(), page);
        }
        // Commentable articles get a second request; for the rest the count is never fetched and
        // stays 0.
        if (page.canComment) {
            loadComments();
        }
    }

    private void loadComments() {
        String url = getString(R.string.url_backend) + "getComments?id=" + getPageId();
        ProtectedRequest request = new ProtectedRequest<>(url, Request.Method.GET, null, null,
                new Response.Listener<EntityJsonRpcResponse>() {
                    @Override
                    public void onResponse(EntityJsonRpcResponse response) {
                        // Only a non-null result with a listener set changes the count.
                        if (response.result != null && listener != null) {
                            // The count is the length of the parsed comment array: a result
                            // holding three comments gives 3.
                            numberOfComments = new Gson().fromJson(response.result, EntityComment[].class).length;
                            listener.onCommentsUpdated(getPageId(), numberOfComments);
                        }
                    }
                }, null);
        Downloader.getInstance(getActivity()).add(request);
    }

    /**
     * Pauses the page (and its videos) when it loses focus in the pager, resumes it when it gets
     * it. Called before the view exists too.
     */
    public void onFocus(boolean focus) {
        // The pager may call this before onCreateView; the call is then ignored.
        if (webView == null) return;
        if (focus) {
            webView.onResume();
        } else {
            webView.onPause();
        }
    }

    /**
     * Saves the article in my articles, or removes it when it was saved. Returns whether it is
     * saved now.
     */
    public boolean onMyIssuesClicked() {
        DBMyArticles db = DBMyArticles.getInstance(getActivity());
        // Saved articles are looked up and removed by the page id as a string.
        String id = String.valueOf(getPageId());
        if (db.getByID(id) != null) {
            db.remove(id);
            return false;
        }
        db.save(page);
        return true;
    }

    /**
     * Becoming the pager's current page re-creates the reader's menu (this fragment has a menu),
     * so a loaded page is reported again to fill the new menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Nothing is replayed before the article has loaded; the first report then comes from
        // showPage.
        if (page != null && listener != null) {
            listener.onPageLoaded(getPageId(), page);
            if (page.canComment) {
                listener.onCommentsUpdated(getPageId(), numberOfComments);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_font_size) {
            WebSettings settings = webView.getSettings();
            // Picks the first step above the current zoom: 100 gives 115, 115 gives 130, 130 gives
            // 150, and 150 finds no larger step, so it stays 100.
            int zoom = 100;
            for (int step : TEXT_ZOOMS) {
                if (step > settings.getTextZoom()) {
                    zoom = step;
                    break;
                }
            }
            settings.setTextZoom(zoom);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a video's full-screen view over the page and tells the activity to hide its action
     * bar; back from full screen undoes both.
     */
    private class FullscreenChromeClient extends WebChromeClient {
        /**
         * Kept so onHideCustomView can tell the WebView that the full-screen view is gone.
         */
        private CustomViewCallback callback;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            this.callback = callback;
            // The video's view is shown in the container while the page itself is hidden.
            fullscreenContainer.addView(view);
            fullscreenContainer.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            App.bus.post(new EventFullscreenVideo(EventFullscreenVideo.Type.ENTER_FULL_SCREEN));
        }

        @Override
        public void onHideCustomView() {
            fullscreenContainer.removeAllViews();
            fullscreenContainer.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            // Lets the WebView take back the video view it handed out.
            callback.onCustomViewHidden();
            App.bus.post(new EventFullscreenVideo(EventFullscreenVideo.Type.EXIT_FULL_SCREEN));
        }
    }
}
