/*
 * Callback that reports a stream time as whole seconds.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Interfaces

interface LiveStreamTimeListener {
    fun onTimeChange(totalSeconds: Int)
}
