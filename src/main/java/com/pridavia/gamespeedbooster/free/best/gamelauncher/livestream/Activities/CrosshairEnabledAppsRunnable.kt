package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities

import android.content.pm.PackageManager

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.Database

/**
 * Loads the crosshair whitelist (Games rows with the crosshair enabled) off the UI thread, with each
 * app's icon where the package is still installed, and hands the list to
 * [CrossHairSettingActivity.showCrosshairEnabledApps] on the UI thread.
 */
class CrosshairEnabledAppsRunnable(private val activity: CrossHairSettingActivity) : Runnable {

    /**
     * Runs on a worker thread, so the database read and the icon loading both stay off the UI
     * thread.
     */
    override fun run() {
        val database = Database(activity)
        val apps = database.getCrosshairEnabledApps()
        // Closed before the icon loop because the rows are already in memory and the loop needs no
        // connection.
        database.close()
        for (app in apps) {
            try {
                app.icon = activity.packageManager.getApplicationIcon(app.packageName)
            } catch (e: PackageManager.NameNotFoundException) {
                // Left null: the adapter tries again when it binds the row.
            }
        }
        activity.runOnUiThread {
            // Stops if the activity went away while the list was loading.
            if (!activity.isFinishing && !activity.isDestroyed) {
                activity.showCrosshairEnabledApps(apps)
            }
        }
    }
}
