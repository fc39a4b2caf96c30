package io.valralor.android.dev.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import io.valralor.android.dev.models.readerWebPage.EntityReaderWebPage;
import io.valralor.android.mwDev.R;

/**
 * Intents the screens share.
 */
public class IntentUtil {
    private static final String TAG = "IntentUtil";

    /**
     * Shares the page's title and link. A page without its own web URL is shared as the app's deep
     * link (base_url + "news?param=" + id), which ActReaderWebPage opens.
     */
    public static void shareWebPage(Activity activity, String pageId, EntityReaderWebPage page) {
        String link = page.webUrl;
        if (TextUtils.isEmpty(link)) {
            link = activity.getString(R.string.base_url) + "news?param=" + pageId;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, page.title);
        intent.putExtra(Intent.EXTRA_TEXT, page.title + "\n" + link);
        activity.startActivity(Intent.createChooser(intent, page.title));
    }
}
