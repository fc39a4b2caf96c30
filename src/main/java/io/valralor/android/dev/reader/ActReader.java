/*
 * Started with an issue id, fetches the issue and keeps it in public fields. It then builds an
 * AdapterReaderPages with one entry per page index, sized to the pager or to the screen. The issue
 * is fetched again after recreation instead of being restored, and only the current page index is
 * carried over and reapplied after the reload. Page taps come back through onWebviewInteraction,
 * and showPage turns to a given page. The pending request is cancelled in onDestroy.
 */
package io.valralor.android.dev.reader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import io.valralor.android.dev.App;
import io.valralor.android.dev.models.jsonRPC.EntityJsonRpcResponse;
import io.valralor.android.dev.models.reader.EntityIssue;
import io.valralor.android.dev.ui.CustomActivity;
import io.valralor.android.dev.workers.CommError;
import io.valralor.android.dev.workers.Downloader;
import io.valralor.android.dev.workers.ProtectedRequest;
import io.valralor.android.mwDev.R;

/**
 * The issue reader: loads an issue (getIssue) and pages through it, one FragReaderPage per page.
 * A failed load shows the error and closes the reader.
 */
public class ActReader extends CustomActivity implements FragReaderPage.OnFragmentInteractionListener {
    private static final String TAG = "ActReader";
    /**
     * The extra holds a long and is read back with getLongExtra.
     */
    public static final String ARG_ID = "issueId";
    private static final String STATE_PAGE = "page";

    public EntityIssue issue;
    /**
     * Set on success to the decimal text of the id that was requested.
     */
    public String catalogID;
    public String color;

    private ViewPager pager;
    private ProgressBar progressBar;
    /**
     * 0 on a fresh start, so the reader opens at the first page.
     */
    private int startPage;
    /**
     * Kept so that onDestroy can cancel the request.
     */
    private Request<EntityJsonRpcResponse> request;

    public static void start(Context context, long issueId) {
        Intent intent = new Intent(context, ActReader.class);
        intent.putExtra(ARG_ID, issueId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are rebuilt for the new surface once the issue is loaded again: restored page
        // fragments would find no issue yet, so the fragment and pager states are not restored.
        super.onCreate(null);
        setContentView(R.layout.activity_reader_web_page);

        pager = findViewById(R.id.pager);
        pager.setSaveEnabled(false);
        progressBar = findViewById(R.id.progressBar);
        // The saved page is the only state carried over: leaving at page 5 reopens at page 5 once
        // the pages are rebuilt.
        if (savedInstanceState != null) {
            startPage = savedInstanceState.getInt(STATE_PAGE);
        }

        loadIssue(getIntent().getLongExtra(ARG_ID, 0));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // getCurrentItem is 0 until the adapter is set, so saving before the issue has loaded
        // stores page 0.
        outState.putInt(STATE_PAGE, pager.getCurrentItem());
    }

    @Override
    protected void onDestroy() {
        // no answer is delivered to a closed reader
        request.cancel();
        super.onDestroy();
    }

    private void loadIssue(final long issueId) {
        progressBar.setVisibility(View.VISIBLE);
        // Id and locale go into the query string: id 42 with locale "de" gives
        // getIssue?id=42&lang=de after the backend URL.
        String url = getString(R.string.url_backend) + "getIssue?id=" + issueId + "&lang=" + App.getLocale();
        request = new ProtectedRequest<>(url, Request.Method.GET, null, null,
                new Response.Listener<EntityJsonRpcResponse>() {
                    @Override
                    public void onResponse(EntityJsonRpcResponse response) {
                        if (response.result == null) {
                            // Backend errors and network errors both end the reader after the
                            // toast.
                            showErrorAndFinish(CommError.errorCodeToString(response.error.code));
                            return;
                        }
                        issue = new Gson().fromJson(response.result, EntityIssue.class);
                        // Comes from the id that was requested, not from issue.id.
                        catalogID = String.valueOf(issueId);
                        color = issue.color;
                        showPages();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showErrorAndFinish(CommError.volleyErrorToString(error));
            }
        });
        Downloader.getInstance(this).add(request);
    }

    private void showErrorAndFinish(String message) {
        Toast.makeText(App.getContext(), message, Toast.LENGTH_LONG).show();
        finish();
    }

    private void showPages() {
        progressBar.setVisibility(View.GONE);

        AdapterReaderPages adapter = new AdapterReaderPages(getSupportFragmentManager());
        // Before layout the pager reports a size of 0, so the screen size is used instead.
        if (pager.getWidth() > 0 && pager.getHeight() > 0) {
            adapter.setSurfaceWidthAndHeight(pager.getWidth(), pager.getHeight());
        } else {
            adapter.setSurfaceWidthAndHeight(App.screenWidthPixels, App.screenHeightPixels);
        }
        // One entry per page index: an issue with 12 pages gives indices 0 to 11.
        for (int i = 0; i < issue.pages.size(); i++) {
            adapter.addPage(i);
        }
        pager.setAdapter(adapter);
        // false jumps without animation. Per ViewPager's own behavior, a saved index past the last
        // page is clamped to the last page.
        pager.setCurrentItem(startPage, false);
    }

    /**
     * Turns to page n (0-based), as a jump_to_page marker asks.
     */
    public void showPage(int n) {
        // Unlike the restore jump, this turn is animated.
        pager.setCurrentItem(n);
    }

    /**
     * A tap on a page shows or hides the action bar.
     */
    @Override
    public void onWebviewInteraction() {
        ActionBar actionBar = getSupportActionBar();
        // The action bar is null when the theme has none, and then taps do nothing.
        if (actionBar != null) {
            if (actionBar.isShowing()) {
                actionBar.hide();
            } else {
                actionBar.show();
            }
        }
    }
}
