/*
 * Callbacks for stream connection success, failure and disconnection.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Interfaces

interface UIStreamStatusListener {
    fun onConnectionSuccess()

    fun onConnectionFailed()

    fun onDisconnect()
}
