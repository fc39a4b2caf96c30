/*
 * Renders one page of the issue held by the ActReader host in a WebView. AdapterReaderPages
 * supplies the page number and surface size as arguments, which onCreate reads. onActivityCreated
 * sets up the WebView and builds the HTML with GeneratorReplicaPage for fixed layouts or
 * GeneratorReflowPage for reflow. The HTML loads under the backend base URL. MyBrowser handles
 * link taps inside the page, and the host activity must also implement
 * OnFragmentInteractionListener.
 */
package io.valralor.android.dev.reader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.valralor.android.dev.models.reader.EntityIssue;
import io.valralor.android.dev.models.reader.EntityIssuePage;
import io.valralor.android.dev.user.UserAuth;
import io.valralor.android.dev.webBrowser.ActWebBrowser;
import io.valralor.android.mwDev.R;

public class FragReaderPage extends Fragment {
    private static final String TAG = "FragReaderPage";

    private ActReader activity;
    private int pageNumber;
    private int surfaceWidth;
    private int surfaceHeight;

    // Views
    private WebView webView;




    // Fragment Lifecycle
    // --------------------------------------------------------------------------

    @Override
    public void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);
        // Only pageNumber is saved here; onCreate reads all three values from the arguments, which
        // are restored with the fragment.
        b.putInt("pageNumber", this.pageNumber);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host must be an ActReader, or this cast throws ClassCastException.
        activity = (ActReader) getActivity();

        if (getArguments() != null) {
            Bundle b = getArguments();
            this.pageNumber = b.getInt("pageNumber");
            this.surfaceWidth = b.getInt("surfaceWidth");
            this.surfaceHeight = b.getInt("surfaceHeight");
        }
    }

    private void initWebview() {
        // getView is non-null only after onCreateView, so this runs from onActivityCreated.
        webView = getView().findViewById(R.id.webView);
        webView.setWebViewClient(new MyBrowser());
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);

        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);      // LocalStorage
        // Page script reaches JSInterfaceReader under the name WAI; the marker HTML's onClick
        // handlers call WAI functions.
        webView.addJavascriptInterface(new JSInterfaceReader(getActivity()), "WAI");

        // allow chrome debug (i.e. right click -> inspect element)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && 0 != (this.getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            // Remote debugging turns on only for debuggable builds on API 19 and up, where this
            // method exists.
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initialise and configure webview
        initWebview();

        // get issue
        EntityIssue issue = activity.issue;
        // Without an issue the WebView stays empty. pageNumber is a zero-based index into
        // issue.pages, so an out-of-range value throws.
        if (issue != null) {
            // get page
            EntityIssuePage page = issue.pages.get(pageNumber);

            // reader settings
            final String html;
            // isReflow 0 selects the fixed layout, and any other value selects reflow.
            if (issue.isReflow == 0) {
                // fixed layout
                html = GeneratorReplicaPage.getHTML(activity.catalogID, pageNumber, page, issue.screenWidth, issue.screenHeight, surfaceWidth, surfaceHeight);
            } else {
                // reflow
                html = GeneratorReflowPage.getHTML(pageNumber, activity.issue.head, issue.bodyStart, issue.bodyEnd, page, activity.color);
            }

            // With the backend base URL as the base, relative resources resolve against the
            // backend, and MyBrowser treats links under that prefix as backend links.
            webView.loadDataWithBaseURL(getString(R.string.base_url), html, "text/html", "UTF-8", "");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.webview, container, false);
    }

    public void onButtonPressed() {
        if (mListener != null) {
            mListener.onWebviewInteraction();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that is not the listener fails here with a message naming it.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links away from the backend open in the in-app browser, without WAI and the token.
            if (!url.startsWith(getString(R.string.base_url))) {
                ActWebBrowser.start(getActivity(), url);
                return true;
            }
            // For backend links, a stored token is sent as the body of a POST; without a token the
            // URL loads with a plain GET.
            String token = UserAuth.getToken(getContext());
            if (!TextUtils.isEmpty(token)) {
                view.postUrl(url, token.getBytes());
            } else {
                view.loadUrl(url);
            }

            // Returning true tells the WebView not to load the URL itself, since it was handled
            // above.
            return true;
        }
    }




    // Listener
    // --------------------------------------------------------------------------

    public interface OnFragmentInteractionListener {
        void onWebviewInteraction();
    }

    private OnFragmentInteractionListener mListener;
}
