/*
 * Opens from start with an article id, fetches that article's comments from the backend, and shows
 * them in a ListView built in code rather than from a layout. The request is sent once in
 * onCreate. On success the JSON result becomes EntityComment objects that showComments turns into
 * two-line rows. A backend error code or a network error is shown as a long toast, and the list
 * stays empty.
 */
package io.valralor.android.dev.comments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import io.valralor.android.dev.App;
import io.valralor.android.dev.models.comments.EntityComment;
import io.valralor.android.dev.models.jsonRPC.EntityJsonRpcResponse;
import io.valralor.android.dev.ui.CustomActivity;
import io.valralor.android.dev.workers.CommError;
import io.valralor.android.dev.workers.Downloader;
import io.valralor.android.dev.workers.ProtectedRequest;
import io.valralor.android.mwDev.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The comments of one article: author and date above the text, in the backend's order.
 */
public class ActComments extends CustomActivity {
    private static final String TAG = "ActComments";

    private static final String ARG_ARTICLE_ID = "articleId";

    private ListView listView;

    public static void start(Context context, int articleId) {
        Intent intent = new Intent(context, ActComments.class);
        intent.putExtra(ARG_ARTICLE_ID, articleId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        setContentView(listView);
        setTitle(R.string.comments);

        // Without the extra the id defaults to 0, and that 0 is still sent to the backend.
        String url = getString(R.string.url_backend) + "getComments?id=" + getIntent().getIntExtra(ARG_ARTICLE_ID, 0);
        ProtectedRequest request = new ProtectedRequest<>(url, Request.Method.GET, null, null,
                new Response.Listener<EntityJsonRpcResponse>() {
                    @Override
                    public void onResponse(EntityJsonRpcResponse response) {
                        if (response.result == null) {
                            // The toast uses the application context, so it can still be shown
                            // after this activity has finished.
                            Toast.makeText(App.getContext(), CommError.errorCodeToString(response.error.code), Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The result array is parsed into EntityComment objects by field name.
                        showComments(new Gson().fromJson(response.result, EntityComment[].class));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(App.getContext(), CommError.volleyErrorToString(error), Toast.LENGTH_LONG).show();
                    }
                });
        Downloader.getInstance(this).add(request);
    }

    private void showComments(EntityComment[] comments) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (EntityComment comment : comments) {
            Map<String, String> row = new HashMap<>();
            // The head is author and date joined by a comma: author "x" and date "y" give "x, y".
            row.put("head", comment.author + ", " + comment.date);
            row.put("text", comment.text);
            rows.add(row);
        }
        // The key array and the id array are paired by position, so "head" fills text1 and "text"
        // fills text2 of the platform's two-line row layout.
        listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"head", "text"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }
}
