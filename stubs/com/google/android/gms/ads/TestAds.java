// Part of the stand-in for play-services-ads 19.x (not served): no ad server is reached; every
// request is answered with a test ad on the main looper.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class TestAds {
    static final String HEADLINE = "Test Ad: AdMob native";
    static final String BODY = "This is a test ad. No real ad is served by this build.";
    static final String CALL_TO_ACTION = "Open";
    static final String ADVERTISER = "Test advertiser";
    static final String BANNER = "Test Ad: AdMob banner";

    private TestAds() {
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** The error a request gets when no ad unit id was given. */
    static LoadAdError missingUnitId() {
        return new LoadAdError(1, "Invalid request: the ad unit id is empty");
    }
}
