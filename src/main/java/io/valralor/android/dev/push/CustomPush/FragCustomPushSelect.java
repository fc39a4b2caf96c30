/*
 * Shows the notification categories fetched from the backend and marks the ones already stored in
 * the selection repository as checked. onCreate builds the repository, the downloader and an
 * adapter that shares the repository, then starts the request. The response is parsed with Gson,
 * each category whose id matches a stored selection is enabled, and the list goes to the
 * RecyclerView. The loaded list stays in shownItems, so a view created again shows it without
 * another request. The host activity must implement OnFragmentInteractionListener, or attaching
 * fails.
 */
package io.valralor.android.dev.push.CustomPush;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import io.valralor.android.dev.App;
import io.valralor.android.dev.models.jsonRPC.EntityJsonRpcResponse;
import io.valralor.android.dev.models.notificationCategories.EntityNotificationCategory;
import io.valralor.android.dev.models.notificationCategories.EntitySelectedNotificationCategory;
import io.valralor.android.dev.utils.FirebaseAnalytics;
import io.valralor.android.dev.workers.CommError;
import io.valralor.android.dev.workers.Downloader;
import io.valralor.android.dev.workers.ProtectedRequest;
import io.valralor.android.mwDev.R;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class FragCustomPushSelect extends Fragment {

    private static final String TAG = "FragCustomPushSelect";
    /**
     * Bundle key for the optional title, written by newInstance and read in onCreate.
     */
    private static final String ARG_TITLE = "param1";

    private String mTitle;
    private RecyclerView recyclerView;
    private AdapterCustomPushCategories adapter;

    private SelectedPushCategoriesRepository selectedItemsRepository;

    private ArrayList<EntitySelectedNotificationCategory> selectedItems;
    /**
     * Last list given to showItems; onCreateView reuses it when the view is built again.
     */
    private ArrayList<EntityNotificationCategory> shownItems;

    // Downloader
    private Downloader downloader;




    // Fragment Interaction
    // --------------------------------------------------------------------------

    private OnFragmentInteractionListener mListener;

    /**
     * The title goes into the arguments so that it survives when the system creates the fragment
     * again; onCreate reads it back.
     */
    public static FragCustomPushSelect newInstance(String title) {
        FragCustomPushSelect fragment = new FragCustomPushSelect();
        Bundle b = new Bundle();
        b.putString(ARG_TITLE, title);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTitle = getArguments().getString(ARG_TITLE);
            // The screen is reported to analytics only when arguments exist.
            FirebaseAnalytics.sendScreen(getActivity(), mTitle);
        }

        selectedItemsRepository = new SelectedPushCategoriesRepository(getContext());

        downloader = Downloader.getInstance(getActivity());

        // The adapter gets the same repository instance, so taps write to the store that
        // markSelectedAndShowItems reads.
        adapter = new AdapterCustomPushCategories(selectedItemsRepository);

        // The request runs once per fragment instance in onCreate, not again each time the view is
        // created.
        loadItemsFromAPI();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom_push_select, container, false);
        recyclerView = view.findViewById(R.id.notification_categories_list);

        // optional customisable list title
        if (!TextUtils.isEmpty(mTitle)) {
            // The title view is filled and shown only for a non-empty title; otherwise it keeps
            // the visibility set in the layout.
            TextView txtTitle = view.findViewById(R.id.txt_categories_title);
            txtTitle.setText(mTitle);
            txtTitle.setVisibility(View.VISIBLE);
        }

        // a view made again from the back stack shows the items loaded before
        if (shownItems != null) {
            showItems(shownItems);
        }
        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time with a RuntimeException if the host does not implement the
        // listener.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }





    // API methods
    // --------------------------------------------------------------------------

    private void loadItemsFromAPI() {
        // Backend base URL followed by getTeams and the app locale as the lang query parameter.
        String url = getResources().getString(R.string.url_backend) + "getTeams?lang=" + App.getLocale();

        ProtectedRequest<EntityJsonRpcResponse> jsObjRequest = new ProtectedRequest<>(
                url,
                Request.Method.GET,
                null,
                null,
                new Response.Listener<EntityJsonRpcResponse>() {
                    @Override
                    public void onResponse(EntityJsonRpcResponse response) {
                        // A null result is treated as a failure, and the error code is turned into
                        // a user message.
                        if (response.result == null) {
                            Toast.makeText(App.getContext(), CommError.errorCodeToString(response.error.code), Toast.LENGTH_LONG).show();
                        } else {
                            parseItemsFromAPI(response.result);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(App.getContext(), CommError.volleyErrorToString(error), Toast.LENGTH_LONG).show();
                    }
                }
        );
        // Volley's DefaultRetryPolicy: a first timeout of 7500 ms, up to 2 retries, and a 1.5
        // multiplier. Each retry adds timeout × 1.5, so 7500 → 18750 → 46875 ms.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(7500,2,1.5f));
        downloader.add(jsObjRequest);
    }

    private void parseItemsFromAPI(JsonElement teams) {
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<EntityNotificationCategory>>(){}.getType();
            // The JsonElement is turned back into text and parsed as a list of categories.
            ArrayList<EntityNotificationCategory> notificationCategories = gson.fromJson(teams.toString(), type);

            // populate
            if (notificationCategories != null && notificationCategories.size() > 0) {
                // A null or empty list shows nothing, and any list already shown stays.
                markSelectedAndShowItems(notificationCategories);
            }

        } catch (Exception e) {
            Log.e(TAG, "json error: " + e.toString() + " " + e.getLocalizedMessage() + " " + e.getStackTrace().toString());
            Toast.makeText(App.getContext(), R.string.error, Toast.LENGTH_LONG).show();
        }
    }

    private void markSelectedAndShowItems(ArrayList<EntityNotificationCategory> notificationCategories) {
        // get selected from repository to show in list as checked
        ArrayList<EntitySelectedNotificationCategory> selectedFromRepository = selectedItemsRepository.getAll();

        // mark selected categories in list
        for (int i = 0; i < notificationCategories.size(); i++) {
            // Compares every category with every stored selection by id and stops at the first
            // match. Categories with no match keep whatever enabled flag Gson gave them.
            for (int j = 0; j < selectedFromRepository.size(); j++) {
                if (notificationCategories.get(i).id.equals(selectedFromRepository.get(j).id)) {
                    notificationCategories.get(i).setEnabled(true);
                    break;
                }
            }
        }

        showItems(notificationCategories);
    }

    private void showItems(ArrayList<EntityNotificationCategory> notificationCategories) {
        // Stored before the list is shown, so a later onCreateView can show it again.
        shownItems = notificationCategories;
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llm);

        final int padding = getResources().getDimensionPixelOffset(R.dimen.listDivider);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // The first row gets no top gap and every later row gets the listDivider offset,
                // so the space appears only between rows.
                outRect.top = parent.getChildAdapterPosition(view) == 0 ? 0 : padding;
            }
        });

        // setData notifies the adapter after it is attached, so the rows draw with the marks
        // already applied.
        recyclerView.setAdapter(adapter);
        adapter.setData(notificationCategories);
    }
}
