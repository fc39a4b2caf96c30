/*
 * Fills one section tab lazily: its content is built once per view, the first time the tab is
 * selected or as soon as the view exists after selection. load chooses by type: a child fragment
 * in section_content, a WebView of a URL with injected css, or an article list fetched from the
 * backend and shown as a ListView. Tapping an article opens ActReaderWebPage with the tapped id
 * and the ids of the whole list. The selected and loaded flags coordinate onSelected,
 * onViewCreated and onDestroyView, since selection may come before or after the view is created.
 */
package io.valralor.android.dev.section;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import io.valralor.android.dev.App;
import io.valralor.android.dev.models.jsonRPC.EntityJsonRpcResponse;
import io.valralor.android.dev.models.readerWebPage.EntityReaderWebPage;
import io.valralor.android.dev.push.CustomPush.FragCustomPushSelect;
import io.valralor.android.dev.readerWebPage.ActReaderWebPage;
import io.valralor.android.dev.settings.FragTopicsTeamsCustom;
import io.valralor.android.dev.storefront.FragStorefrontIssues;
import io.valralor.android.dev.storefront.FragStorefrontWebview;
import io.valralor.android.dev.workers.CommError;
import io.valralor.android.dev.workers.Downloader;
import io.valralor.android.dev.workers.ProtectedRequest;
import io.valralor.android.mwDev.R;

/**
 * One storefront section (arguments title, id, type, url, css). Its content loads the first time
 * the tab is selected, or at once when the fragment is shown on its own. By type: a category's
 * article list (default), a web page ("url" set), the issue kiosk ("issues"), the web storefront
 * ("webstorefront"), push categories ("push") or teams ("teams").
 */
public class FragSectionTab extends Fragment {
    private static final String TAG = "FragSectionTab";

    /**
     * Once set it stays true, so a later recreated view loads at once in onViewCreated.
     */
    private boolean selected;
    /**
     * Keeps load from running twice for one view; it is reset when the view is destroyed and when
     * the article download fails, so the content can be built again.
     */
    private boolean loaded;
    private FrameLayout content;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        content = (FrameLayout) inflater.inflate(R.layout.fragment_section_tab, container, false);
        return content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // a pager page is visible only when it is its primary item; a fragment on its own always
        if (selected || getUserVisibleHint()) {
            load();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The old list or WebView went away with the old view, so the next view has to build its
        // content again.
        loaded = false;
    }

    /**
     * Called when the tab is selected, possibly before the view exists.
     */
    public void onSelected() {
        selected = true;
        // Before the view exists, the flag set above makes onViewCreated do the load instead.
        if (getView() != null) {
            load();
        }
    }

    private void load() {
        if (loaded) return;
        // Set before any request goes out, so a second selection while articles are still
        // downloading does not send another request.
        loaded = true;

        Bundle args = getArguments();
        String type = args.getString("type");
        String title = args.getString("title");
        // The type checks come first, so a "url" argument counts only for the other types; a null
        // type falls through to the url and article cases, since equals on a literal takes null.
        if ("issues".equals(type)) {
            showChild(new FragStorefrontIssues());
        } else if ("webstorefront".equals(type)) {
            showChild(FragStorefrontWebview.newInstance());
        } else if ("push".equals(type)) {
            showChild(FragCustomPushSelect.newInstance(title));
        } else if ("teams".equals(type)) {
            showChild(FragTopicsTeamsCustom.newInstance(title));
        } else if (!TextUtils.isEmpty(args.getString("url"))) {
            showWebPage(args.getString("url"), args.getString("css"));
        } else {
            loadArticles(args.getString("id"));
        }
    }

    private void showChild(Fragment fragment) {
        // Skips the transaction when section_content already holds a fragment, such as one the
        // child fragment manager restored, so no second child is added.
        if (getChildFragmentManager().findFragmentById(R.id.section_content) == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.section_content, fragment).commit();
        }
    }

    private void showWebPage(String url, final String css) {
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (!TextUtils.isEmpty(css)) {
                    // Gson turns the css into a quoted, escaped JavaScript string, so quotes in it
                    // do not end the script: a{color:"red"} becomes "a{color:\"red\"}". It runs
                    // after every finished page load, including later navigation.
                    view.evaluateJavascript("var s=document.createElement('style');s.innerHTML="
                            + new Gson().toJson(css) + ";document.head.appendChild(s);", null);
                }
            }
        });
        content.addView(webView);
        webView.loadUrl(url);
    }

    private void loadArticles(String categoryId) {
        // The category id goes into the URL as it is: id 7 gives getArticles?categoryId=7 followed
        // by the locale.
        String url = getString(R.string.url_backend) + "getArticles?categoryId=" + categoryId + "&lang=" + App.getLocale();
        ProtectedRequest<EntityJsonRpcResponse> request = new ProtectedRequest<>(url, Request.Method.GET, null, null,
                new Response.Listener<EntityJsonRpcResponse>() {
                    @Override
                    public void onResponse(EntityJsonRpcResponse response) {
                        if (response.result == null) {
                            Toast.makeText(App.getContext(), CommError.errorCodeToString(response.error.code), Toast.LENGTH_LONG).show();
                        } else if (content != null) {
                            showArticles(new Gson().fromJson(response.result, EntityReaderWebPage[].class));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "error DL articles: " + CommError.volleyErrorToString(error));
                Toast.makeText(App.getContext(), CommError.volleyErrorToString(error), Toast.LENGTH_LONG).show();
                // Lets the next selection or new view request the articles again.
                loaded = false;
            }
        });
        Downloader.getInstance(getActivity()).add(request);
    }

    private void showArticles(EntityReaderWebPage[] articles) {
        // Two parallel arrays: list position i shows titles[i] and opens ids[i].
        String[] titles = new String[articles.length];
        final int[] ids = new int[articles.length];
        for (int i = 0; i < articles.length; i++) {
            titles[i] = articles[i].title;
            ids[i] = articles[i].id;
        }
        ListView list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the tapped article's id as a string and all ids in list order.
                ActReaderWebPage.createInstance(getActivity(), String.valueOf(ids[position]), ids);
            }
        });
        content.addView(list);
    }
}
