/*
 * Fetches a category tree from the backend, parses it into DrawerItems and shows the subcategories
 * of one chosen category in the given ListView through AdapterRightDrawer. The constructor queues
 * the request and wires the list. When the response arrives, the data is parsed, the list is
 * cleared with loadSection(null), and onRightDrawerLoaded fires. Callers then switch lists with
 * loadSection(categoryId), and a row tap reports that row's category id through
 * onRightDrawerItemSelected. The listener is only read when events happen, so it must be set
 * before the response arrives to hear onRightDrawerLoaded.
 */
package io.valralor.android.dev.drawerRight;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import io.valralor.android.dev.App;
import io.valralor.android.dev.models.drawerRightFromAPI.DrawerItem;
import io.valralor.android.dev.models.drawerRightFromAPI.DrawerItems;
import io.valralor.android.dev.models.drawerRightFromAPI.DrawerSubItem;
import io.valralor.android.dev.models.jsonRPC.EntityJsonRpcResponse;
import io.valralor.android.dev.workers.CommError;
import io.valralor.android.dev.workers.Downloader;
import io.valralor.android.dev.workers.ProtectedRequest;
import io.valralor.android.mwDev.R;

public class DrawerRight {
    private DrawerItems drawerItems;

    private Downloader downloader;
    private Context context;
    private ListView listView;
    private AdapterRightDrawer rightDrawerAdapter;

    private static final String TAG = "DrawerRight";

    private IDrawerRightEventListener mEventListener;

    public interface IDrawerRightEventListener {
        void onRightDrawerItemSelected(String categoryId);
        void onRightDrawerLoaded();
    }

    public void setEventListener(IDrawerRightEventListener callback) {
        mEventListener = callback;
    }

    public DrawerRight(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
        this.downloader = Downloader.getInstance(context);
        // Only queues the request; the adapter it later fills is created on the next lines.
        this.getAllItemsFromAPI();

        this.rightDrawerAdapter = new AdapterRightDrawer(context);
        this.listView.setAdapter(this.rightDrawerAdapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(position);
            }
        });
    }

    /**
     * Returns how many rows are now shown. A null or unknown id, or a call before data has loaded,
     * empties the list and returns 0. Any exception, such as a category without subCategories, is
     * logged and also yields 0.
     */
    public int loadSection(String categoryId) {
        try {
            DrawerItem item = this.findCategory(categoryId);

            if (item == null) {
                rightDrawerAdapter.clear();
                rightDrawerAdapter.notifyDataSetChanged();
                return 0;
            }
            return this.showCategory(item);

        } catch (Exception ex) {
            Log.e(TAG, "error loadSection: " + ex.getMessage());
        }

        return 0;
    }

    private void onListItemClick(int position) {
        String stringId = rightDrawerAdapter.getItemStringId(position);

        if (mEventListener != null) {
            mEventListener.onRightDrawerItemSelected(stringId);
        }
        // Clears the checked state and refreshes so the tapped row does not stay highlighted after
        // the selection is reported.
        this.listView.clearChoices();
        rightDrawerAdapter.notifyDataSetChanged();
    }

    private void getAllItemsFromAPI() {
        // Example: with url_backend "…/api/" and locale "en" the request goes to
        // "…/api/getCategories?lang=en".
        String url = this.context.getResources().getString(R.string.url_backend) + "getCategories?lang=" + App.getLocale();
        ProtectedRequest jsObjRequest = new ProtectedRequest(url, Request.Method.GET, null, null,

                new Response.Listener<EntityJsonRpcResponse>() {

                    @Override
                    public void onResponse(EntityJsonRpcResponse response) {
                        // A null result means the backend answered with an error object; its code
                        // is turned into a message and no data is stored.
                        if (response.result == null) {
                            Toast.makeText(App.getContext(), CommError.errorCodeToString(response.error.code), Toast.LENGTH_LONG).show();
                            return;
                        }

                        parseItemsFromAPI(response.result);
                    }

                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(App.getContext(), CommError.volleyErrorToString(volleyError), Toast.LENGTH_LONG).show();
                    }
                }
        );

        int socketTimeout = 7500;
        // With Volley's DefaultRetryPolicy each retry grows the timeout by itself times 1.5. Up to
        // 3 attempts are made with timeouts of 7500, 18750 and 46875 ms before the error listener
        // runs.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 2, 1.5f);
        jsObjRequest.setRetryPolicy(policy);

        this.downloader.add(jsObjRequest);
    }

    private void parseItemsFromAPI(JsonElement result) {
        try {

            Gson gson = new Gson();
            // Gson fills the public fields of DrawerItems, DrawerItem and DrawerSubItem by
            // matching JSON key names.
            this.drawerItems = gson.fromJson(result, DrawerItems.class);

            // Passing null matches no category, so the list starts empty until a caller picks a
            // section.
            this.loadSection(null);
            if (this.mEventListener != null) {
                this.mEventListener.onRightDrawerLoaded();
            }

        } catch (Exception ex) {
            // On a parse failure drawerItems may stay null, and onRightDrawerLoaded is not called.
            Log.e(TAG, "json parse error: " + ex.toString() + " " + ex.getLocalizedMessage() + " " + ex.getStackTrace().toString());
        }
    }

    /**
     * Linear scan where the first match wins, so duplicate ids resolve to the earliest entry. An
     * item whose categoryId is null throws here, and that exception is caught in loadSection.
     */
    private DrawerItem findCategory(String categoryId) {
        if (this.drawerItems == null) return null;

        for (int i=0,len=this.drawerItems.items.size();i<len;i++) {
            DrawerItem item = this.drawerItems.items.get(i);
            if (item.categoryId.equals(categoryId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Replaces the adapter rows with the category's subcategories in their JSON order, refreshes
     * the list, and returns the row count. An empty subcategory list gives 0.
     */
    private int showCategory(DrawerItem item) {
        rightDrawerAdapter.clear();

        int subCount = item.subCategories.size();
        for (int i=0;i<subCount;i++) {
            DrawerSubItem subItem = item.subCategories.get(i);

            rightDrawerAdapter.addItem(subItem.categoryId, subItem.title);
        }
        rightDrawerAdapter.notifyDataSetChanged();

        return subCount;
    }
}
