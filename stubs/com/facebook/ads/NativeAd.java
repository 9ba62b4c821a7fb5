// Stand-in for audience-network-sdk 5.x (com.facebook.ads.NativeAd); the library is not served here.
package com.facebook.ads;

import android.content.Context;

public final class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }
}
