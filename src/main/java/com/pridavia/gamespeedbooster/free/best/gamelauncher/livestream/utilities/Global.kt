package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Color
import android.util.TypedValue

/**
 * App-wide helpers, called as Global.x(...) from both Kotlin and Java.
 */
object Global {

    /** Java system property that overrides the speed test's base URL (it must end in "/"). */
    private const val BASE_URL_PROPERTY = "speedtest.base_url"

    /**
     * Base URL of the speed test's REST calls (internetspeedtest.ApiClient). Read from the
     * system property [BASE_URL_PROPERTY]; without it, the public speedtest base kept in
     * StreamingConst.
     */
    val BASE_URL: String
        get() = System.getProperty(BASE_URL_PROPERTY) ?: StreamingConst.BASE_URL

    /** Crosshair tint used until the user picks a colour. */
    @JvmField
    val DEFAULT_CROSSHAIR_COLOR: Int = Color.RED

    /** True when a service of this class is running in this app. */
    @JvmStatic
    fun isMyServiceRunning(serviceClass: Class<*>, manager: ActivityManager): Boolean {
        // Deprecated; since Android 8 it lists only the caller's own services, which is all this
        // check needs.
        @Suppress("DEPRECATION")
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            // Matched by class name only.
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    /** Preinstalled apps (also updated ones) carry FLAG_SYSTEM. */
    @JvmStatic
    fun isSystemPackage(pkgInfo: PackageInfo): Boolean {
        // A missing applicationInfo counts as not a system app.
        val flags = pkgInfo.applicationInfo?.flags ?: 0
        return (flags and ApplicationInfo.FLAG_SYSTEM) != 0
    }

    /**
     * e.g. 8 dp at 420 dpi (density 2.625) gives 21 px.
     */
    @JvmStatic
    fun dpToPx(dp: Float, context: Context): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean = StreamingConst.isNetworkAvailable(context)
}
