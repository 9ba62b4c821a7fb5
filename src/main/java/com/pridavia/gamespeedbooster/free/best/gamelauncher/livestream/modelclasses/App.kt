/*
 * Mutable holder for an installed app's name, package, icon and per-app flags: overlay starts on,
 * crosshair, notification blocking and checked start off, size starts null.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses

import android.graphics.drawable.Drawable

class App {
    var app_name: String = ""
    var packageName: String = ""
    var isOverLay: Boolean = true
    var isCrossHairOverlay: Boolean = false
    var icon: Drawable? = null
    var blockNotification: Boolean = false
    var isChecked: Boolean = false
    var size: Long? = null
    var modeName: String = "N/A"
}
