/*
 * Stand-in for the DotMetrics analytics SDK (not to be had here): logs what the app reports.
 */
package dotmetrics.analytics;

import android.content.Context;
import android.util.Log;

public class Dotmetrics {
  private static final String TAG = "Dotmetrics";

  public static void init(Context context) {
    Log.i(TAG, "init");
  }

  public static void sendEvent(String name) {
    Log.i(TAG, "event " + name);
  }
}
