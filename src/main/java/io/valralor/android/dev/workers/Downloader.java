package io.valralor.android.dev.workers;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley queue; answers are delivered on the main thread.
 */
public class Downloader {
    private static final String TAG = "Downloader";

    private static Downloader instance;

    private final Context context;
    private final RequestQueue queue;

    private Downloader(Context context) {
        this.context = context;
        queue = Volley.newRequestQueue(context);
    }

    /**
     * One queue per application context, whatever context is passed.
     */
    public static synchronized Downloader getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new Downloader(appContext);
        }
        return instance;
    }

    public <T> Request<T> add(Request<T> request) {
        return queue.add(request);
    }
}
