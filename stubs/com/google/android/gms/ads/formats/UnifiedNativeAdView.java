// Stand-in for play-services-ads 19.x (com.google.android.gms.ads.formats.UnifiedNativeAdView); the library is not served here.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root view of a native ad layout. The app fills the layout's views with the ad's assets, then
 * hands the ad over with setNativeAd, which counts the impression.
 */
public class UnifiedNativeAdView extends FrameLayout {

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(UnifiedNativeAd ad) {
        // Counted at once; AdMob waits until shown.
        ad.recordImpression(null);
    }
}
