/*
 * Shows a storefront page whose HTML comes from the backend's "getWebStorefront" call, rendered in
 * a WebView against the app's base URL. Creating the view sets up the WebView and sends the
 * request right away. A result that parses is shown and cached; a network error or an unparseable
 * result shows the cached copy instead, when caching is supported. Links within the backend site
 * stay in the WebView, others open in the in-app browser activity, and page scripts can reach a
 * bridge object named "WAI".
 */
package io.valralor.android.dev.storefront;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import io.valralor.android.dev.App;
import io.valralor.android.dev.models.jsonRPC.EntityJsonRpcResponse;
import io.valralor.android.dev.models.strorefront.EntityWebStorefront;
import io.valralor.android.dev.offline.OfflineWorker;
import io.valralor.android.dev.webBrowser.ActWebBrowser;
import io.valralor.android.dev.workers.Downloader;
import io.valralor.android.dev.workers.ProtectedRequest;
import io.valralor.android.mwDev.R;

public class FragStorefrontWebview extends Fragment {
    private static final String TAG = "FragStorefrontWeb";
    private Downloader downloader;
    private WebView webView;

    public FragStorefrontWebview() {
    }

    public static FragStorefrontWebview newInstance() {
        return new FragStorefrontWebview();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Taken from the application context; it carries the single storefront request.
        downloader = Downloader.getInstance(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.storefront_webview, container, false);

        webView = view.findViewById(R.id.storefront_webview);
        // initWebView also starts the data load, so a request goes out every time the view is
        // created.
        initWebView();

        return view;
    }

    private void initWebView() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only backend pages stay here with WAI; other sites open in the in-app browser.
                if (url.startsWith(getString(R.string.base_url))) {
                    return false;
                }
                // Returning true stops the WebView from loading the URL itself.
                ActWebBrowser.start(getActivity(), url);
                return true;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Wide viewport plus overview mode fit the page width to the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Exposes JSInterfaceStorefront's methods to page scripts under the global name WAI.
        webView.addJavascriptInterface(new JSInterfaceStorefront(getActivity()), "WAI");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote WebView debugging is switched on only for debuggable builds; the setting
            // applies to every WebView in the process.
            if ((0 != (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        // Cookies are accepted only when the mobile ad flag is set, and third-party cookies only
        // on API 21 and up, where that method exists.
        if (getResources().getBoolean(R.bool.mobile_ad_active) == true) {
            CookieManager.getInstance().setAcceptCookie(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            }
        }

        loadWebStorefrontData();
    }

    private static final String STOREFRONT_WEB_METHOD = "getWebStorefront";

    public void loadWebStorefrontData() {

        String url = getResources().getString(R.string.url_backend) + STOREFRONT_WEB_METHOD;
        // App.screenURLparams is inserted as-is after "?", and the lang parameter follows it.
        url += "?" + App.screenURLparams + "&lang=" + App.getLocale();

        ProtectedRequest request = new ProtectedRequest<>(url, Request.Method.GET, null, null,
                new Response.Listener<EntityJsonRpcResponse>() {
                    @Override
                    public void onResponse(EntityJsonRpcResponse response) {

                        if (response.result != null) {
                            // Only a result that shows is cached. An error result leaves both the
                            // page and the cache untouched; one that does not parse shows the
                            // cache instead.
                            if (parseStorefrontData(response.result)) {
                                saveToCache(response.result.toString());
                            } else {
                                readFromCache();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "response error: " + error.toString());

                readFromCache();
            }
        }
        );
        downloader.add(request);
    }

    private static final String CACHE_FOLDER = "SFW";

    private boolean saveToCache(String content) {
        // Both cache methods do nothing and return false when App.saveSupport is off.
        if (App.saveSupport == false) return false;
        // The key is fixed, so a single copy is kept and each successful load overwrites it.
        OfflineWorker.saveStringToCache(CACHE_FOLDER, getKey(), content);
        return true;
    }

    private boolean readFromCache() {
        if (App.saveSupport == false) return false;

        String cache = OfflineWorker.readStringFromCache(CACHE_FOLDER, getKey());
        if (cache == null) {
            return false;
        }

        Gson gson = new Gson();
        JsonElement js = gson.fromJson(cache, JsonElement.class);

        parseStorefrontData(js);
        return true;
    }

    /**
     * Returns true only when Gson yields an object and its HTML is loaded. The base URL makes
     * relative links resolve against the backend site, so the client above keeps them in the
     * WebView.
     */
    private boolean parseStorefrontData(JsonElement js) {
        try {

            Gson gson = new Gson();
            EntityWebStorefront storefront = gson.fromJson(js, EntityWebStorefront.class);

            if (storefront != null) {
                webView.loadDataWithBaseURL(getString(R.string.base_url), storefront.html, "text/html", "UTF-8", null);
                return true;
            } else {
                Log.e(TAG, "webstorefront data IS NULL !");
            }

        } catch (Exception e) {
            Log.e(TAG, "parse error: " + e.toString());
        }
        return false;
    }

    private String getKey() {
        // The folder name doubles as the cache file name.
        return CACHE_FOLDER;
    }

}
