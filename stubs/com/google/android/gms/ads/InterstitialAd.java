// Stand-in for play-services-ads 19.x (com.google.android.gms.ads.InterstitialAd); the library is not served here.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Full-screen ad. Every load is answered with a test ad on the main looper; show() opens and
 * closes it at once (onAdOpened then onAdClosed, posted to the main looper and delivered to the
 * listener set at that time). A shown ad is used up: isLoaded() is false again until the next load.
 */
public final class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request) {
        loading = true;
        TestAds.post(() -> {
            loading = false;
            // A missing unit id fails through the listener here, whereas AdMob's InterstitialAd
            // throws IllegalStateException.
            if (adUnitId == null || adUnitId.isEmpty()) {
                if (adListener != null) adListener.onAdFailedToLoad(TestAds.missingUnitId());
                return;
            }
            loaded = true;
            Log.i("Ads", "Test interstitial loaded for " + adUnitId
                    + (request.isTestDevice(context) ? " (test device)" : ""));
            if (adListener != null) adListener.onAdLoaded();
        });
    }

    public void show() {
        if (!loaded) {
            Log.w("Ads", "The interstitial has not loaded.");
            return;
        }
        loaded = false;
        TestAds.post(() -> {
            if (adListener != null) adListener.onAdOpened();
            if (adListener != null) adListener.onAdClosed();
        });
    }
}
