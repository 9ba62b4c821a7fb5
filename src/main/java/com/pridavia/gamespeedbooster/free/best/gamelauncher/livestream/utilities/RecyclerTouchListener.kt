/*
 * Feeds each touch the RecyclerView offers its item listeners to a GestureDetector. A completed
 * single tap is reported as onClick from the intercept pass, and a long press from the detector's
 * own callback. Both look up the child under the event's coordinates and pass its adapter
 * position.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Turns taps and long presses on a RecyclerView into ClickListener calls for the child under the
 * finger. It never takes over the touch stream, so the list still scrolls.
 */
class RecyclerTouchListener(
    context: Context,
    private val recyclerView: RecyclerView,
    private val clickListener: ClickListener?
) : RecyclerView.OnItemTouchListener {

    interface ClickListener {
        fun onClick(view: View, position: Int)

        fun onLongClick(view: View, position: Int)
    }

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true on the finger lift is what makes the detector's onTouchEvent true in
        // onInterceptTouchEvent, which turns that event into a click.
        override fun onSingleTapUp(e: MotionEvent): Boolean = true

        override fun onLongPress(e: MotionEvent) {
            val child = recyclerView.findChildViewUnder(e.x, e.y)
            if (child != null && clickListener != null) {
                clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child))
            }
        }
    })

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        val child = rv.findChildViewUnder(e.x, e.y)
        // The adapter position can be RecyclerView.NO_POSITION (-1) for a child being removed, and
        // the listener receives it as is.
        if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
            clickListener.onClick(child, rv.getChildAdapterPosition(child))
        }
        return false
    }

    /**
     * Only called after an intercept returns true, which never happens here.
     */
    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }
}
