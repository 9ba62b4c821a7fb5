// Part of the stand-in for audience-network-sdk 5.x (not served): no ad server is reached; every
// request is answered with a test ad on the main looper.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

final class TestAds {
    static final String ADVERTISER = "Test Ad: Audience Network";
    static final String BODY = "This is a test ad. No real ad is served by this build.";
    static final String CALL_TO_ACTION = "Learn more";
    static final String SPONSORED = "Sponsored";
    static final int ICON_COLOR = 0xFF1877F2;

    private TestAds() {
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** The error a request gets when no placement id was given. */
    static AdError missingPlacementId() {
        return new AdError(1002, "Invalid request: the placement id is empty");
    }
}
