/*
 * Stand-in for the DFP (Google Ad Manager) interstitial ad (no ad service here): it keeps its ad
 * unit and never has an ad loaded.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.Log;

public class PublisherInterstitialAd {
  private static final String TAG = "PublisherInterstitialAd";
  private String adUnitId;

  public PublisherInterstitialAd(Context context) {
  }

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public void loadAd() {
    Log.i(TAG, "no ad for " + adUnitId);
  }

  public boolean isLoaded() {
    return false;
  }

  public void show() {
  }
}
