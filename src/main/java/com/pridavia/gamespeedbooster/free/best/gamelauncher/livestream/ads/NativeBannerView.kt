/*
 * A RelativeLayout that shows a "Loading ad..." label, then fills itself with a banner-style
 * native ad from AdMob or Facebook Audience Network, or collapses when no ad arrives. loadAd first
 * checks connectivity, then picks the order of networks from config. When mediation is on, a
 * failure retries once on the other network with mediation off, and a final failure sets the
 * height to zero and hides the view. On success, NativePopulateManager receives the ad, one of two
 * layout resources and this view. The AdMob loader and the Facebook ad, together with isFbLoading,
 * live in fields, so a repeat call made while a load is running returns early.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.ads

import android.content.Context
import android.graphics.Color
import android.net.ConnectivityManager
import android.util.AttributeSet
import android.util.Log
import android.widget.RelativeLayout
import android.widget.TextView
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R

class NativeBannerView : RelativeLayout {
    private var admobAdLoader: AdLoader? = null
    private var nativeBannerAd: NativeBannerAd? = null
    /**
     * Set true when a Facebook request starts and cleared in onError or onAdLoaded. It keeps a
     * second Facebook load from starting over a running one.
     */
    private var isFbLoading = false
    private val admobBannerLikeLayout = R.layout.ads_admob_banner_like_native
    private val facebookBannerLikeLayout = R.layout.ads_facebook_banner_like_native

    /**
     * The label is added before the cast, because addView gives it RelativeLayout.LayoutParams,
     * which makes the cast valid; the label is then centred.
     */
    constructor(context: Context?) : super(context) {
        val layout = TextView(getContext())
        layout.text = "Loading ad..."
        layout.setTextColor(Color.WHITE)
        addView(layout)
        val params = layout.layoutParams as LayoutParams
        params.addRule(CENTER_IN_PARENT)
        layout.layoutParams = params
        layout.requestLayout()
    }

    /**
     * Builds the same centred placeholder label as the one-argument constructor.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        val layout = TextView(getContext())
        layout.text = "Loading ad..."
        layout.setTextColor(Color.WHITE)
        addView(layout)
        val params = layout.layoutParams as LayoutParams
        params.addRule(CENTER_IN_PARENT)
        layout.layoutParams = params
        layout.requestLayout()
    }

    /**
     * Builds the same centred placeholder label as the other constructors.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val layout = TextView(getContext())
        layout.text = "Loading ad..."
        layout.setTextColor(Color.WHITE)
        addView(layout)
        val params = layout.layoutParams as LayoutParams
        params.addRule(CENTER_IN_PARENT)
        layout.layoutParams = params
        layout.requestLayout()
    }

    // 1: AdMob only, 2: Facebook only, 3: AdMob with Facebook fallback, 4: Facebook with AdMob fallback
    fun loadAd(config: Int, admob_id: String, fb_id: String) {
        // With no active network the view is hidden at once. Unlike the other failure paths, this
        // one leaves layoutParams.height unchanged.
        if (!isNetworkAvailable()) {
            visibility = GONE
            return
        }
        if (config == 1) {
            loadAdmobNative(
                admob_id,
                fb_id,
                false
            )
        } else if (config == 2) {
            loadFacebookNative(
                fb_id,
                admob_id,
                false
            )
        } else if (config == 3) {
            loadAdmobNative(
                admob_id,
                fb_id,
                true
            )
        } else if (config == 4) {
            loadFacebookNative(
                fb_id,
                admob_id,
                true
            )
        } else {
            // An unknown config collapses the view by setting zero height and GONE.
            layoutParams.height = 0
            visibility = GONE
        }
    }

    private fun loadAdmobNative(admob_id: String, fb_id: String, mediation: Boolean) {
        // Returns early only while an existing AdLoader is in the middle of a request. Once that
        // request ends, each call builds a new loader.
        if (admobAdLoader != null && admobAdLoader!!.isLoading) {
            return
        }
        admobAdLoader = AdLoader.Builder(context, admob_id)
            .forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener { unifiedNativeAd ->
                Log.wtf("MyMessage", "ADMOB BANNER NATIVE LOADED")
                // Hands the loaded ad, the AdMob banner-like layout and this view to
                // NativePopulateManager.inflateAdmobNative.
                NativePopulateManager.inflateAdmobNative(unifiedNativeAd, admobBannerLikeLayout, this)
            })
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(errorCode: LoadAdError) {
                    Log.wtf("MyMessage", "ADMOB BANNER NATIVE FAILED : " + errorCode.message + " : " + errorCode.code)
                    // Example: config 3 fails here, then tries Facebook with mediation false. If
                    // Facebook also errors, the view collapses instead of going back to AdMob.
                    if (mediation) {
                        loadFacebookNative(fb_id, admob_id, false)
                    } else {
                        layoutParams.height = 0
                        visibility = GONE
                    }
                }

                override fun onAdImpression() {
                    Log.wtf("MyMessage", "ADMOB BANNER NATIVE IMPRESSION LOGED")
                    super.onAdImpression()
                }
            })
            .withNativeAdOptions(
                NativeAdOptions.Builder().setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                    .build()
            )
            .build()
        // The request lists AppContext.deviceId as a test device, so that device gets test ads.
        val request = AdRequest.Builder().addTestDevice(AppContext.deviceId).build()
        // isTestDevice reports whether the current device is among the request's test devices; the
        // result is only logged.
        Log.wtf("MyMessage", "SINGLE NATIVE IS TEST DEVICE : " + request.isTestDevice(AppContext.getAppContext()))
        admobAdLoader!!.loadAd(request)
    }

    private fun loadFacebookNative(fb_id: String, admob_id: String, mediation: Boolean) {
        // Both conditions must hold to return early. After any finished load isFbLoading is false,
        // so the next call replaces nativeBannerAd with a new object.
        if (nativeBannerAd != null && isFbLoading) {
            return
        }
        isFbLoading = true
        nativeBannerAd = NativeBannerAd(context, fb_id)
        val nativeAdListener: NativeAdListener = object : NativeAdListener {
            override fun onMediaDownloaded(ad: Ad) {
                // Native ad finished downloading all assets
            }

            override fun onError(ad: Ad?, adError: AdError) {
                // Native ad failed to load
                Log.wtf("MyMessage", "FACEBOOK BANNER NATIVE FAILED : " + adError.errorCode + " :  " + adError.errorCode)
                // Cleared before the fallback runs, so a later Facebook request on this view is
                // not blocked.
                isFbLoading = false
                if (mediation) {
                    loadAdmobNative(admob_id, fb_id, false)
                } else {
                    layoutParams.height = 0
                    visibility = GONE
                }
            }

            override fun onAdLoaded(ad: Ad) {
                isFbLoading = false
                // Passes the NativeBannerAd stored in the field, rather than the callback's ad,
                // together with the Facebook layout and this view.
                NativePopulateManager.inflateFacebookNativeBanner(nativeBannerAd!!, facebookBannerLikeLayout, this@NativeBannerView)
            }

            override fun onAdClicked(ad: Ad) {
                // Native ad clicked
            }

            override fun onLoggingImpression(ad: Ad) {
                // Native ad impression
            }
        }
        nativeBannerAd!!.setAdListener(nativeAdListener)
        nativeBannerAd!!.loadAd()
    }

    private fun isNetworkAvailable(): Boolean {
        // Any exception while reading the connectivity state counts as no network, as does a null
        // activeNetworkInfo.
        try {
            val manager = AppContext.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = manager.activeNetworkInfo
            if (networkInfo != null && networkInfo.isConnected) {
                return true
            }
        } catch (e: Exception) {
        }
        return false
    }
}
