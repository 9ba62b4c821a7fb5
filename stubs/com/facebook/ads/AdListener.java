// Stand-in for audience-network-sdk 5.x (com.facebook.ads.AdListener); the library is not served here.
package com.facebook.ads;

/** Ad events, called on the main thread. */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
