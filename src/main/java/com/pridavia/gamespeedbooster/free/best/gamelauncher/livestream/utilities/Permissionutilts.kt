package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

/**
 * "Draw over other apps" permission. Before Android 6 it is granted at install.
 */
object Permissionutilts {

    /** MainActivity.onActivityResult handles this request code (DRAW_OVER_OTHER_APP_PERMISSION). */
    private const val ALERT_WINDOW_PERMISSION_REQUEST = 123

    /**
     * Below Android 6 there is no runtime check, so this is always true there.
     */
    @JvmStatic
    fun hasAlertWindowPermission(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)

    /** Opens the system page where the user allows this app to draw over other apps. */
    @JvmStatic
    fun requestAlertWindowPermission(activity: Activity) {
        // Below Android 6 nothing opens and no activity result arrives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The package URI opens this app's own entry instead of the full list.
            val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName))
            activity.startActivityForResult(intent, ALERT_WINDOW_PERMISSION_REQUEST)
        }
    }
}
