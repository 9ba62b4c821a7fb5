package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities

import android.os.Handler
import android.os.Looper
import android.view.animation.Animation
import android.widget.TextView

/**
 * Counts down once a second: start() shows startCount, startCount - 1, ... 1 in the text view
 * (when there is one), each time playing the animation, and one second after "1" calls the
 * listener's onCountDownEnd.
 */
class CountDownAnimation(private val textView: TextView?, private var startCount: Int) {

    interface CountDownListener {
        fun onCountDownEnd(animation: CountDownAnimation)
    }

    private var animation: Animation? = null
    private var listener: CountDownListener? = null
    private var currentCount = 0
    /**
     * Runs on the main thread, so the text view is only touched there.
     */
    private val handler = Handler(Looper.getMainLooper())

    private val countDown = object : Runnable {
        override fun run() {
            if (currentCount > 0) {
                textView?.text = currentCount.toString()
                animation?.let { textView?.startAnimation(it) }
                // Decremented after showing: startCount 3 shows 3, 2, 1 and calls the listener
                // about 3 s after start().
                currentCount--
                handler.postDelayed(this, 1000)
            } else {
                // Reached at once when startCount is 0 or less: nothing is shown and the listener
                // is called right away.
                listener?.onCountDownEnd(this@CountDownAnimation)
            }
        }
    }

    fun setCountDownListener(listener: CountDownListener?) {
        this.listener = listener
    }

    fun setAnimation(animation: Animation?) {
        this.animation = animation
    }

    fun setStartCount(startCount: Int) {
        this.startCount = startCount
    }

    /** Starts over from the start count; a countdown already running is dropped. */
    fun start() {
        // Removing first keeps two countdowns from ticking on the same handler.
        handler.removeCallbacks(countDown)
        currentCount = startCount
        handler.post(countDown)
    }
}
