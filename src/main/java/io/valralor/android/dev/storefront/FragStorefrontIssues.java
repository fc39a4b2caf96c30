/*
 * Shows the storefront issues in a list: onCreateView wires the tap and the filters button, then
 * fetches the issues once. The request sends the host's filterJSON as a URL-encoded query value,
 * and each response replaces the adapter with a new one. FragFiltersDialog is shown with this
 * fragment as its target, so its result comes back to onActivityResult, which fetches again with
 * whatever filterJSON then holds. The host activity must be an ActMain, because the URL is built
 * by casting to it.
 */
package io.valralor.android.dev.storefront;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import io.valralor.android.dev.ActMain;
import io.valralor.android.dev.App;
import io.valralor.android.dev.models.jsonRPC.EntityJsonRpcResponse;
import io.valralor.android.dev.models.strorefront.EntityStorefrontIssue;
import io.valralor.android.dev.reader.ActReader;
import io.valralor.android.dev.workers.CommError;
import io.valralor.android.dev.workers.Downloader;
import io.valralor.android.dev.workers.ProtectedRequest;
import io.valralor.android.mwDev.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The issue kiosk: the storefront issues, filtered by ActMain.filterJSON. The filters button opens
 * FragFiltersDialog, whose OK reloads the list; a tap opens the issue in ActReader.
 */
public class FragStorefrontIssues extends Fragment {
    private static final String TAG = "FragStorefrontIssues";
    /**
     * onActivityResult does not check this code or the result code, so any result delivered here
     * reloads the list.
     */
    private static final int REQUEST_FILTERS = 1;

    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.storefront_issues, container, false);
        listView = view.findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the adapter's item id is the issue's magazineIssueUDID
                ActReader.start(getActivity(), id);
            }
        });
        view.findViewById(R.id.button_filters).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragFiltersDialog dialog = FragFiltersDialog.newInstance();
                // Makes this fragment the receiver of the dialog's result through
                // onActivityResult.
                dialog.setTargetFragment(FragStorefrontIssues.this, REQUEST_FILTERS);
                dialog.show(getFragmentManager(), "filters");
            }
        });
        loadIssues();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads on every call, whatever the request and result codes.
        loadIssues();
    }

    private void loadIssues() {
        String url = getString(R.string.url_backend) + "getStorefrontIssues?filters="
                + Uri.encode(((ActMain) getActivity()).filterJSON) + "&lang=" + App.getLocale();
        ProtectedRequest<EntityJsonRpcResponse> request = new ProtectedRequest<>(url, Request.Method.GET, null, null,
                new Response.Listener<EntityJsonRpcResponse>() {
                    @Override
                    public void onResponse(EntityJsonRpcResponse response) {
                        if (response.result == null) {
                            Toast.makeText(App.getContext(), CommError.errorCodeToString(response.error.code), Toast.LENGTH_LONG).show();
                        } else if (getActivity() != null) {
                            EntityStorefrontIssue[] issues = new Gson().fromJson(response.result, EntityStorefrontIssue[].class);
                            // A fresh adapter replaces the old list; the issues are copied into an
                            // ArrayList because Arrays.asList gives a fixed-size list.
                            listView.setAdapter(new AdapterStorefrontIssues(getActivity(), new ArrayList<>(Arrays.asList(issues))));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "error DL issues: " + CommError.volleyErrorToString(error));
                // After a failure the list shown before stays in place.
                Toast.makeText(App.getContext(), CommError.volleyErrorToString(error), Toast.LENGTH_LONG).show();
            }
        });
        Downloader.getInstance(getActivity()).add(request);
    }
}
