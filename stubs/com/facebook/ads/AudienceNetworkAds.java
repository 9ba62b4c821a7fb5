// Stand-in for audience-network-sdk 5.x (com.facebook.ads.AudienceNetworkAds); the library is not served here.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public final class AudienceNetworkAds {
    private AudienceNetworkAds() {
    }

    /** Nothing to set up: this stand-in answers every request with a test ad. */
    public static void initialize(Context context) {
        Log.i("AudienceNetworkAds", "initialized (test ads only)");
    }
}
