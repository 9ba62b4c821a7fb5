// Stand-in for audience-network-sdk 5.x (com.facebook.ads.Ad); the library is not served here.
package com.facebook.ads;

/** An Audience Network ad. */
public interface Ad {
    void loadAd();
}
