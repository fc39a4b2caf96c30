package io.valralor.android.dev.video;

import android.content.Context;
import android.content.Intent;

import io.valralor.android.dev.webBrowser.ActWebBrowser;

/**
 * Plays a YouTube video in the app, through the video's embed page.
 */
public class YouTubePlayerActivity extends ActWebBrowser {
    private static final String TAG = "YouTubePlayerActivity";

    public static void start(Context context, String videoId) {
        Intent intent = new Intent(context, YouTubePlayerActivity.class);
        intent.putExtra(ARG_URL, "https://www.youtube.com/embed/" + videoId);
        context.startActivity(intent);
    }
}
