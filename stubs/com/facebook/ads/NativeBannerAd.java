// Stand-in for audience-network-sdk 5.x (com.facebook.ads.NativeBannerAd); the library is not served here.
package com.facebook.ads;

import android.content.Context;

public final class NativeBannerAd extends NativeAdBase {
    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }
}
