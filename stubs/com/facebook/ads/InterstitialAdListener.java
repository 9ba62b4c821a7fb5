// Stand-in for audience-network-sdk 5.x (com.facebook.ads.InterstitialAdListener); the library is not served here.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
