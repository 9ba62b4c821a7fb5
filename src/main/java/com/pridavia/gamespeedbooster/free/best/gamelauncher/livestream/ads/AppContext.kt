package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.ads

import android.app.Application
import android.content.Context
import android.provider.Settings
import java.math.BigInteger
import java.security.MessageDigest
import java.util.Locale

/**
 * The Application. It keeps the application context for the ad helpers and this device's AdMob
 * test-device id (the upper-case MD5 hex of ANDROID_ID), which every ad request names.
 */
class AppContext : Application() {

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
        val androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        val md5 = MessageDigest.getInstance("MD5").digest(androidId.toByteArray(Charsets.UTF_8))
        // BigInteger(1, ...) reads the digest as positive, and %032X pads to 32 digits so leading
        // zero bytes stay: a digest starting 0x0A gives "0A...", not "A...".
        AppContext.deviceId = String.format(Locale.US, "%032X", BigInteger(1, md5))
    }

    companion object {
        private lateinit var context: Context

        @JvmField
        var deviceId: String = ""

        /**
         * Throws UninitializedPropertyAccessException if called before onCreate has run.
         */
        @JvmStatic
        fun getAppContext(): Context = context
    }
}
