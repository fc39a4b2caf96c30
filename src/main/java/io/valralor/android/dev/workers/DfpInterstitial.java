/*
 * Wraps one publisher interstitial ad: setAdUnit sets the unit id and starts a load, and
 * showInterstitial shows the ad only once it has loaded.
 */
package io.valralor.android.dev.workers;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

/**
 * The interstitial ad of the ad unit set with setAdUnit: loaded ahead, shown when loaded.
 */
public class DfpInterstitial {
    private static final String TAG = "DfpInterstitial";

    private final PublisherInterstitialAd interstitialAd;

    public DfpInterstitial(Context context) {
        interstitialAd = new PublisherInterstitialAd(context);
    }

    public void setAdUnit(String adUnit) {
        interstitialAd.setAdUnitId(adUnit);
        interstitialAd.loadAd();
    }

    public void showInterstitial(Activity activity) {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        // Loads again after every call, so whether an ad was just shown or was not yet ready, a
        // fresh one is on its way for the next call.
        interstitialAd.loadAd();
    }
}
