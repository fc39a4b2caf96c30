/*
 * Stand-in for the Gemius audience SDK (not to be had here): logs the script identifier it gets.
 */
package com.gemius.sdk.audience;

import android.util.Log;

public class AudienceConfig {
  private static final String TAG = "AudienceConfig";
  private static final AudienceConfig singleton = new AudienceConfig();

  public static AudienceConfig getSingleton() {
    return singleton;
  }

  public void setScriptIdentifier(String scriptIdentifier) {
    Log.i(TAG, "script identifier " + scriptIdentifier);
  }
}
