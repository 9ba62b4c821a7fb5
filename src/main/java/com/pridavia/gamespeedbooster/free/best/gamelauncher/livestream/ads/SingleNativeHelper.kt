/*
 * Loads one native ad from either AdMob or Facebook Audience Network and reports the result to a
 * SingleNativeListener that is set beforehand. loadNative is the entry point: it checks
 * connectivity, then uses the config number to pick a network and whether to fall back to the
 * other one. With fallback on, a failure on the first network starts a load on the other network
 * with fallback turned off, so one request makes at most two loads. Each network keeps its own
 * in-flight state, the AdLoader's isLoading flag or isFbLoading, to skip a new request while one
 * is pending.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.ads

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd

class SingleNativeHelper(_context: Context) {
    fun setOnSingleNativeListener(_singleNative: SingleNativeListener) {
        singleNative = _singleNative
    }

    private var context: Context? = _context
    private var admobAdLoader: AdLoader? = null
    private var facebookNativeAd: NativeAd? = null
    private var isFbLoading = false
    var singleNative: SingleNativeListener? = null

    private fun loadAdmobNative(admobId: String, fbId: String, mediation: Boolean) {

        // A request made while the previous AdMob loader is still loading returns here without any
        // listener callback.
        if (admobAdLoader != null) {
            if (admobAdLoader!!.isLoading) return
        }

        admobAdLoader =
            AdLoader.Builder(context, admobId).forUnifiedNativeAd { ad ->
                Log.wtf(
                    "MyMessage",
                    "ADMOB SINGLE NATIVE LOADED"
                )
                if (singleNative != null) singleNative!!.onAdmobLoaded(ad)
            }.withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(errorCode: LoadAdError) {
                    Log.wtf(
                        "MyMessage",
                        "ADMOB NATIVE FAILED : " + errorCode.message + " : " + errorCode.code + " : " + admobId
                    )
                    // With mediation, an AdMob failure hands over to Facebook with mediation
                    // false, so a second failure ends in onAdFailed instead of bouncing back.
                    if (mediation) loadFacebookNative(fbId, admobId, false) else if (singleNative != null) singleNative!!.onAdFailed()
                }

                override fun onAdImpression() {
                    Log.wtf("MyMessage", "ADMOB SINGLE NATIVE IMPRESSION LOGGED")
                    super.onAdImpression()
                }
            }).withNativeAdOptions(
                NativeAdOptions.Builder().setAdChoicesPlacement(
                    NativeAdOptions.ADCHOICES_TOP_RIGHT
                ).build()
            )
                .build()

        // The request is marked for the test device id held by AppContext, and the log line below
        // reports whether the running device counts as a test device.
        val adRequest = AdRequest.Builder().addTestDevice(AppContext.deviceId).build()
        Log.wtf(
            "MyMessage",
            "SINGLE NATIVE IS TEST DEVICE : " + adRequest.isTestDevice(AppContext.getAppContext())
        )
        admobAdLoader!!.loadAd(adRequest)
    }

    private fun loadFacebookNative(fbId: String, admobId: String, mediation: Boolean) {
        // Skips while a Facebook ad object exists and its load has not yet reached onError or
        // onAdLoaded; both callbacks clear isFbLoading.
        if (facebookNativeAd != null && isFbLoading) return
        isFbLoading = true
        facebookNativeAd = NativeAd(context, fbId)
        facebookNativeAd!!.setAdListener(object : NativeAdListener {
            override fun onError(ad: Ad?, adError: AdError) {
                Log.d(
                    "MyMessage",
                    "FACEBOOK SINGLE NATIVE LOAD FAILED : " + adError.errorCode + " : " + adError.errorMessage
                )
                isFbLoading = false
                if (mediation) loadAdmobNative(admobId, fbId, false) else if (singleNative != null) singleNative!!.onAdFailed()
            }

            override fun onAdLoaded(ad: Ad) {
                Log.d("MyMessage", "FACEBOOK SINGLE NATIVE LOADED")
                isFbLoading = false
                // The listener receives the same NativeAd instance created above, now loaded.
                if (singleNative != null) singleNative!!.onFacebookLoaded(
                    facebookNativeAd!!
                )
            }

            override fun onAdClicked(ad: Ad) {

            }

            override fun onLoggingImpression(ad: Ad) {

            }

            override fun onMediaDownloaded(ad: Ad) {

            }
        })
        facebookNativeAd!!.loadAd()
    }

    /**
     * config selects the path: 1 is AdMob only, 2 is Facebook only, 3 is AdMob then Facebook, and
     * 4 is Facebook then AdMob. Any other value, or no active connection, reports onAdFailed at
     * once. For example, config 3 with AdMob failing ends in loadFacebookNative(fb_id, admob_id,
     * false).
     */
    fun loadNative(config: Int, admob_id: String, fb_id: String) {
        if (!isNetworkAvailable) {
            if (singleNative != null) singleNative!!.onAdFailed()
            return
        }

        when (config) {
            1 -> loadAdmobNative(admob_id, fb_id, false)
            2 -> loadFacebookNative(fb_id, admob_id, false)
            3 -> loadAdmobNative(admob_id, fb_id, true)
            4 -> loadFacebookNative(fb_id, admob_id, true)
            else -> if (singleNative != null) singleNative!!.onAdFailed()
        }
    }

    interface SingleNativeListener {
        fun onAdmobLoaded(unifiedNativeAd: UnifiedNativeAd)
        fun onFacebookLoaded(facebookNativeAd: NativeAd?)
        fun onAdFailed()
    }

    /**
     * True only when an active network exists and reports itself connected; any exception from the
     * lookup leaves the result false.
     */
    private val isNetworkAvailable: Boolean
        get() {
            var connected = false
            try {
                val cm =
                    (AppContext.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                val activeNetwork = cm.activeNetworkInfo
                if (activeNetwork != null && activeNetwork.isConnected) connected = true
            } catch (ignored: Exception) {
            }
            return connected
        }
}
