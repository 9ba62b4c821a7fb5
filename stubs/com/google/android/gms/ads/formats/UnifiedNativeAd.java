// Stand-in for play-services-ads 19.x (com.google.android.gms.ads.formats.UnifiedNativeAd); the library is not served here.
package com.google.android.gms.ads.formats;

import android.os.Bundle;

/** A loaded native ad: its text and image assets, bound by the app into a UnifiedNativeAdView. */
public abstract class UnifiedNativeAd {
    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract NativeAd.Image getIcon();

    public abstract String getAdvertiser();

    /** Counts one impression of this ad (UnifiedNativeAdView.setNativeAd calls it). */
    public abstract void recordImpression(Bundle data);

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
