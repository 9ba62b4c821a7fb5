package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.ads

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdBase
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeBannerAd
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R

/**
 * Shows a loaded native ad: inflates the given ad layout, fills its views (ad_headline, ad_body,
 * ad_call_to_action, ad_icon, and ad_advertiser where the layout has one) from the ad, and puts it
 * in the container in place of whatever the container held.
 * AdMob layouts have a UnifiedNativeAdView root, Facebook layouts a NativeAdLayout root.
 */
class NativePopulateManager {
    companion object {

        fun inflateAdmobNative(unifiedNativeAd: UnifiedNativeAd, @LayoutRes layout: Int, container: ViewGroup) {
            // Inflated against the container for its layout params but not attached yet. The cast
            // throws if the layout's root is not a UnifiedNativeAdView.
            val adView = LayoutInflater.from(container.context).inflate(layout, container, false) as UnifiedNativeAdView
            // ad_headline is required: unlike the views passed to showText, a layout without it
            // throws here.
            adView.findViewById<TextView>(R.id.ad_headline).text = unifiedNativeAd.headline
            showText(adView.findViewById(R.id.ad_body), unifiedNativeAd.body)
            showText(adView.findViewById(R.id.ad_call_to_action), unifiedNativeAd.callToAction)
            showText(adView.findViewById(R.id.ad_advertiser), unifiedNativeAd.advertiser)
            // ad_icon is required as well. An ad without an icon hides it.
            val icon = adView.findViewById<ImageView>(R.id.ad_icon)
            if (unifiedNativeAd.icon == null) {
                icon.visibility = View.GONE
            } else {
                icon.setImageDrawable(unifiedNativeAd.icon.drawable)
            }
            adView.setNativeAd(unifiedNativeAd)
            // The container holds one ad at a time, so the previous ad or placeholder is removed.
            container.removeAllViews()
            container.addView(adView)
        }

        fun inflateFacebookNative(nativeAd: NativeAd, @LayoutRes layout: Int, container: ViewGroup) {
            inflateFacebook(nativeAd, layout, container)
        }

        fun inflateFacebookNativeBanner(nativeBannerAd: NativeBannerAd, @LayoutRes layout: Int, container: ViewGroup) {
            inflateFacebook(nativeBannerAd, layout, container)
        }

        private fun inflateFacebook(ad: NativeAdBase, @LayoutRes layout: Int, container: ViewGroup) {
            val adLayout = LayoutInflater.from(container.context).inflate(layout, container, false) as NativeAdLayout
            val headline = adLayout.findViewById<TextView>(R.id.ad_headline)
            // Facebook ads fill the headline with the advertiser name and ad_advertiser with the
            // sponsored label.
            headline.text = ad.advertiserName
            showText(adLayout.findViewById(R.id.ad_body), ad.adBodyText)
            val callToAction = adLayout.findViewById<TextView>(R.id.ad_call_to_action)
            showText(callToAction, ad.adCallToAction)
            showText(adLayout.findViewById(R.id.ad_advertiser), ad.sponsoredTranslation)
            // The SDK loads the icon into ad_icon itself. Only the headline and call-to-action
            // respond to clicks.
            ad.registerViewForInteraction(adLayout, adLayout.findViewById(R.id.ad_icon), listOf<View>(headline, callToAction))
            container.removeAllViews()
            container.addView(adLayout)
        }

        /** Shows the text, or hides the view when the ad has none; a layout without the view is skipped. */
        private fun showText(view: TextView?, text: String?) {
            if (view == null) return
            if (text.isNullOrEmpty()) {
                view.visibility = View.GONE
            } else {
                view.text = text
            }
        }
    }
}
