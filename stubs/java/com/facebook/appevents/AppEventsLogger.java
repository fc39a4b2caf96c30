/*
 * Stand-in for Facebook app events (not to be had here): logs what the app reports.
 */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
  private static final String TAG = "AppEventsLogger";

  public static AppEventsLogger newLogger(Context context) {
    return new AppEventsLogger();
  }

  public void logEvent(String eventName) {
    Log.i(TAG, "event " + eventName);
  }
}
