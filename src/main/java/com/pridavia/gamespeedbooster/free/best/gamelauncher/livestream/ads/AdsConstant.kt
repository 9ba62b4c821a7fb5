/*
 * Holds ad unit identifiers and per-screen integer switches as mutable companion fields, so any
 * code can read them without an instance or overwrite them while the app runs.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.ads

class AdsConstant {

    companion object {
        var admob_int_splash = "YOUR_ADMOB_INTERSTITIAL_SPLASH_UNIT_ID"
        var admob_int = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID"
        var admob_native_splash = "YOUR_ADMOB_NATIVE_SPLASH_UNIT_ID"
        var admob_native = "YOUR_ADMOB_NATIVE_UNIT_ID"

        var facebook_int = ""
        var facebook_native = "YOUR_FACEBOOK_NATIVE_PLACEMENT_ID"
        var facebook_banner_native = "YOUR_FACEBOOK_BANNER_NATIVE_PLACEMENT_ID"

        //Native
        var native_splash = 1
        /**
         * Each switch starts at 1; what other values mean is decided by the code that reads these
         * fields.
         */
        var native_firstFragment = 1
        var native_secondfragment = 1
        var native_gfx_Activity = 1
        var native_mainactivity_back = 1

        //Interstitial
        var int_splash = 1
        var int_image_Activity = 1


        //anchor
        var native_banner_main_Activity = 1
        var native_banner_gfx_Activity = 1
        var native_banner_picker_Activity = 1
        var native_banner_crop_Activity = 1
        var native_banner_image_Activity = 1
        var native_banner_photoshare_Activity = 1

    }
}
