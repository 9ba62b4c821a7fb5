// Stand-in for play-services-ads 19.x (com.google.android.gms.ads.AdListener); the library is not served here.
package com.google.android.gms.ads;

/** Ad events; every method does nothing unless overridden. Called on the main thread. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }

    public void onAdImpression() {
    }
}
