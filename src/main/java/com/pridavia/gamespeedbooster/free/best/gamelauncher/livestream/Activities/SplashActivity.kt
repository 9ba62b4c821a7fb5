/*
 * Shows a splash screen that moves on to StartingActivity, using a 7-second ValueAnimator as a
 * timer for users who are not pro. The pro flag comes from the PROAPP default shared preference,
 * and pro users go straight to the next screen. For everyone else, a native ad and an interstitial
 * load while the timer runs. When the timer ends, the app either shows the loaded interstitial,
 * whose close handler then navigates, or navigates at once. onPause and onResume pause and restart
 * the timer, and loadNextActivity finishes the splash so it leaves the back stack.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.facebook.ads.NativeAd
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.ads.AdsConstant
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.ads.AppContext
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.ads.NativePopulateManager
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.ads.SingleNativeHelper

class SplashActivity : AppCompatActivity() {
    private var mInterstitialAd: InterstitialAd? = null
    /**
     * Read from preferences in onCreate before initAnimator, which branches on it; it defaults to
     * false.
     */
    var isPro = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R.layout.activity_splash)

        val preferences = PreferenceManager.getDefaultSharedPreferences(
                applicationContext)
        isPro = preferences.getBoolean("PROAPP", false)

        preferences.edit()
        initAnimator()
    }

    /**
     * Stays null until initAnimator runs; onResume treats null as "not yet initialised".
     */
    var valuewanimator: ValueAnimator? = null

    fun initAnimator() {
        // Created before the pro check, so the field is non-null for pro users too, and the
        // onResume that follows onCreate does not call initAnimator again.
        valuewanimator = ValueAnimator.ofFloat(0F, 100F)
        // The 0 to 100 values are never read; only the end of the 7000 ms run matters.
        valuewanimator!!.setDuration(7000)
        if (!isPro) {
            valuewanimator!!.addListener(object : AnimatorListenerAdapter() {
                // Showing a loaded ad defers navigation to the ad's onAdClosed. If the ad was
                // never created, because int_splash is not 1 or there was no network, or if it is
                // not loaded yet, the app navigates right away.
                override fun onAnimationEnd(animation: Animator?) {
                    if (mInterstitialAd != null) {
                        if (mInterstitialAd!!.isLoaded) {
                            mInterstitialAd!!.show()
                        } else {
                            loadNextActivity()
                        }
                    } else {

                        loadNextActivity()
                    }
                }
            })
            valuewanimator!!.start()
            // Ads start loading only after the timer starts, so they have at most the 7 seconds to
            // be ready.
            loadAds()
            loadingAnimation()
        } else {
            //  pro user
            loadNextActivity()
        }
    }

    override fun onResume() {
        if (valuewanimator != null) {
            if (valuewanimator!!.isPaused) {
                valuewanimator!!.start()
            }
        } else {
            // Reached only while the field is still null, which normally cannot happen because
            // onCreate runs initAnimator first.
            initAnimator()
        }
        super.onResume()
    }

    /** Pauses the timer while the splash is away; onResume starts it again, and Back leaves it paused. */
    override fun onPause() {
        super.onPause()
        valuewanimator?.pause()
    }

    fun loadingAnimation() {

        // The flash repeats until the activity is gone.
        YoYo.with(Techniques.Flash)
                .duration(6000)
                .repeat(YoYo.INFINITE)
                .playOn(findViewById<TextView>(com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R.id.textView_appname))
    }

    fun loadAds() {
        loadNative()
        loadInt()
    }

    fun loadNative() {
        // With no network, the ad container is hidden and no native request is made.
        if (!isNetworkAvailable()) {
            val frameLayout = findViewById<RelativeLayout>(com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R.id.ad_parent)
            frameLayout.setVisibility(View.GONE)
            return
        }

        val singleNativeHelper = SingleNativeHelper(this)
        singleNativeHelper.setOnSingleNativeListener(object : SingleNativeHelper.SingleNativeListener {
            override fun onAdmobLoaded(unifiedNativeAd: UnifiedNativeAd) {
                Log.wtf("MyMessage",
                        "ADMOB NATIVE LOADED")
                val container = findViewById<RelativeLayout>(com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R.id.ad_parent)
                NativePopulateManager.inflateAdmobNative(unifiedNativeAd, com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R.layout.ads_admob_native_splash,
                        container)
            }


            override fun onAdFailed() {
                Log.wtf("MyMessage",
                        "SINGLE NATIVE FAILED")
            }

            // Left empty, so a Facebook native result is never displayed on this screen.
            override fun onFacebookLoaded(facebookNativeAd: NativeAd?) {
            }
        })
        singleNativeHelper.loadNative(AdsConstant.native_splash, AdsConstant.admob_native_splash,
                AdsConstant.facebook_native)
    }

    fun loadInt() {
        // When either check fails, mInterstitialAd stays null and the end of the timer navigates
        // directly.
        if (AdsConstant.int_splash == 1) {
            if (isNetworkAvailable()) {
                mInterstitialAd = InterstitialAd(this)
                mInterstitialAd!!.adUnitId = AdsConstant.admob_int_splash
                mInterstitialAd!!.adListener = object : AdListener() {
                    override fun onAdLoaded() {
                        Log.d("MyMessage", "SPLASH INT LOADED")
                    }

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        Log.d("MyMessage",
                                "SPLASH INT LOAD FAILED " + adError.getCode() + " : " + adError.getMessage())
                    }

                    override fun onAdOpened() {

                    }

                    override fun onAdClicked() {

                    }

                    override fun onAdLeftApplication() {

                    }

                    // The listeners are removed before cancel(), because cancel() on a running
                    // animator calls onAnimationEnd, and that would run loadNextActivity a second
                    // time.
                    override fun onAdClosed() {
                        valuewanimator!!.removeAllListeners()
                        valuewanimator!!.cancel()
                        loadNextActivity()
                    }
                }
                // Registers the AppContext.deviceId value as a test device for this request.
                val adRequest = AdRequest.Builder().addTestDevice(AppContext.deviceId).build()
                mInterstitialAd!!.loadAd(adRequest)
            }
        }
    }

    fun loadNextActivity() {
        startActivity(Intent(this@SplashActivity,
                StartingActivity::class.java))
        // Finishing here means Back from StartingActivity does not return to the splash.
        finish()
    }

    /**
     * Returns false when there is no active network or when any exception is thrown while querying
     * ConnectivityManager.
     */
    private fun isNetworkAvailable(): Boolean {
        var connected = false
        try {
            val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            connected = networkInfo != null && networkInfo.isConnected
        } catch (e: Exception) {
        }

        return connected
    }

}
