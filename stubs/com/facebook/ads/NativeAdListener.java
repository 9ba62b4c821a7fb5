// Stand-in for audience-network-sdk 5.x (com.facebook.ads.NativeAdListener); the library is not served here.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    /** All media assets of the ad are downloaded. */
    void onMediaDownloaded(Ad ad);
}
