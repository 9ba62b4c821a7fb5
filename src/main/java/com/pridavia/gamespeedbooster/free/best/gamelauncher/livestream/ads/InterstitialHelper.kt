/*
 * Loads one full-screen interstitial ad from AdMob, from Facebook Audience Network, or from one
 * and then the other, and shows whichever ad finished loading. The constructor starts a load at
 * once, so a listener set afterwards hears only results that arrive after it is assigned. When
 * mediation is on, a failure falls back to the other network, and that second attempt always
 * passes mediation false. So when both networks fail, the chain ends with onAdFailed instead of
 * looping. Both ad objects are kept in fields, and showInterstitial and isAdLoaded read them,
 * checking AdMob first.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.ads

import android.util.Log
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError

class InterstitialHelper {

    /**
     * Holds the latest AdMob ad object. Each AdMob load replaces it, unless the current one is
     * still loading.
     */
    private var admobInterstitialAd: InterstitialAd? = null
    private var facebookInterstitialAd: com.facebook.ads.InterstitialAd? = null
    /**
     * Told when either network loads, or when the last attempt in the chain fails. While it is
     * null, results are only logged.
     */
    var myInterstitialListener: InterstitialListener? = null

    constructor(config: Int, admob_id: String, fb_id: String) {

        loadInterstitial(config, admob_id, fb_id)
    }

    private fun loadAdmobInterstitial(admob_id: String, fb_id: String, mediation: Boolean) {

        // Skips the request while the current AdMob ad is still loading, so a repeat call replaces
        // neither that object nor its listener.
        if (admobInterstitialAd != null && admobInterstitialAd!!.isLoading) {
            return
        }

        admobInterstitialAd = InterstitialAd(AppContext.getAppContext())
        admobInterstitialAd!!.adUnitId = admob_id
        admobInterstitialAd!!.adListener = object : AdListener() {
            override fun onAdLoaded() {
                Log.d("MyMessage", "ADMOB INT LOADED")
                myInterstitialListener?.onAdLoaded()
            }

            override fun onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d("MyMessage", "ADMOB  INT LOAD FAILED " + adError.code + " : " + adError.message)
                // With mediation on, a failure moves to Facebook with mediation off. If Facebook
                // also fails, the chain stops there and the listener gets onAdFailed.
                if (mediation) {
                    loadFacebookInterstitial(fb_id, admob_id, false)
                } else {
                    myInterstitialListener?.onAdFailed()
                }
            }

            override fun onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            override fun onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            override fun onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
            }
        }
        // addTestDevice marks AppContext.deviceId as a test device, so that device is served test
        // ads.
        val adRequest = AdRequest.Builder().addTestDevice(AppContext.deviceId).build()
        admobInterstitialAd!!.loadAd(adRequest)
    }

    private fun loadFacebookInterstitial(fb_id: String, admob_id: String, mediation: Boolean) {

        // Each call builds a new Facebook ad and replaces the previous reference in the field,
        // with no check for a load already in progress.
        facebookInterstitialAd = com.facebook.ads.InterstitialAd(AppContext.getAppContext(), fb_id)
        facebookInterstitialAd!!.setAdListener(object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {
                // Interstitial ad displayed callback
                Log.e("MyMessage", "FB Interstitial ad displayed.")
            }

            override fun onInterstitialDismissed(ad: Ad) {
                // Interstitial dismissed callback
                Log.e("MyMessage", "FB Interstitial ad dismissed.")
            }

            override fun onError(ad: Ad?, adError: AdError) {
                // Ad error callback
                Log.e("MyMessage", "FB Interstitial ad failed to load: " + adError.errorMessage + " : " + adError.errorCode)
                // Mirrors the AdMob fallback: a Facebook failure tries AdMob once, with mediation
                // off.
                if (mediation) {
                    loadAdmobInterstitial(admob_id, fb_id, false)
                } else {
                    myInterstitialListener?.onAdFailed()
                }
            }

            override fun onAdLoaded(ad: Ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d("MyMessage", "FB Interstitial ad is loaded and ready to be displayed!")
                myInterstitialListener?.onAdLoaded()
            }

            override fun onAdClicked(ad: Ad) {
                // Ad clicked callback
                Log.d("MyMessage", "FB Interstitial ad clicked!")
            }

            override fun onLoggingImpression(ad: Ad) {
                // Ad impression logged callback
                Log.d("MyMessage", "FB Interstitial ad impression logged!")
            }
        })
        facebookInterstitialAd!!.loadAd()
    }

    // 1: AdMob only, 2: Facebook only, 3: AdMob with Facebook fallback, 4: Facebook with AdMob fallback
    fun loadInterstitial(config: Int, admob_id: String, fb_id: String) {
        // Any config other than 1 to 4 starts no load, so the listener is never called.
        if (config == 1) {
            loadAdmobInterstitial(
                admob_id,
                fb_id,
                false
            )
        } else if (config == 2) {
            loadFacebookInterstitial(fb_id, admob_id, false)
        } else if (config == 3) {
            loadAdmobInterstitial(
                admob_id,
                fb_id,
                true
            )
        } else if (config == 4) {
            loadFacebookInterstitial(
                fb_id,
                admob_id,
                true
            )
        }
    }

    fun showInterstitial() {
        // AdMob wins when both ads are loaded. If neither is loaded, the call returns without
        // showing anything.
        if (admobInterstitialAd != null && admobInterstitialAd!!.isLoaded) {
            admobInterstitialAd!!.show()
        } else if (facebookInterstitialAd != null && facebookInterstitialAd!!.isAdLoaded) {
            facebookInterstitialAd!!.show()
        }
    }

    fun isAdLoaded(): Boolean {
        Log.d("MyMessage", "${admobInterstitialAd != null }   ::  ${admobInterstitialAd?.isLoaded}")
        // Uses the same order as showInterstitial, so true here means showInterstitial will
        // display one of the two ads.
        return if (admobInterstitialAd != null && admobInterstitialAd!!.isLoaded) {
            true
        } else {
            facebookInterstitialAd != null && facebookInterstitialAd!!.isAdLoaded
        }
    }

    interface InterstitialListener {
        fun onAdLoaded()
        fun onAdFailed()
    }

    /**
     * Has the same effect as assigning myInterstitialListener directly.
     */
    fun setInterstitialListener(_myInterstitialListener: InterstitialListener) {
        myInterstitialListener = _myInterstitialListener
    }
}
