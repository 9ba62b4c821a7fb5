/*
 * Measures a grid RecyclerView's height itself whenever that height is not fixed. Each row of
 * spanCount items is measured at an equal share of the offered width, and the row's tallest item,
 * margins included, sets the row's height. The rows are summed with the vertical padding, and the
 * total is capped by an AT_MOST limit. An exact height, an empty data set or an unspecified width
 * is left to GridLayoutManager's own measuring.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * GridLayoutManager whose RecyclerView, when its height is not fixed, is as tall as its rows
 * (each row as tall as its tallest item), so it can sit in a wrap_content parent such as a dialog.
 */
class WrappableGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {

    /**
     * Turned off so that RecyclerView passes measuring to the onMeasure below instead of running
     * its own auto-measure layout pass.
     */
    override fun isAutoMeasureEnabled(): Boolean = false

    override fun onMeasure(recycler: RecyclerView.Recycler, state: RecyclerView.State, widthSpec: Int, heightSpec: Int) {
        val heightMode = View.MeasureSpec.getMode(heightSpec)
        if (heightMode == View.MeasureSpec.EXACTLY || state.itemCount == 0
            || View.MeasureSpec.getMode(widthSpec) == View.MeasureSpec.UNSPECIFIED) {
            super.onMeasure(recycler, state, widthSpec, heightSpec)
            return
        }
        // The columns share the whole width on offer.
        val width = View.MeasureSpec.getSize(widthSpec)
        // Integer division drops any remainder: a width of 1000, padding of 20 and 20, and 3 spans
        // give cells 320 wide.
        val cellWidth = Math.max(0, (width - paddingLeft - paddingRight) / spanCount)
        var height = paddingTop + paddingBottom
        var first = 0
        while (first < state.itemCount) {
            var rowHeight = 0
            // The last row can be short: 7 items in 3 spans give rows 0–2, 3–5 and 6 alone.
            for (position in first until Math.min(first + spanCount, state.itemCount)) {
                val child = recycler.getViewForPosition(position)
                val params = child.layoutParams as RecyclerView.LayoutParams
                val childWidthSpec = View.MeasureSpec.makeMeasureSpec(
                    Math.max(0, cellWidth - params.leftMargin - params.rightMargin), View.MeasureSpec.EXACTLY)
                // A fixed item height is measured exactly; wrap_content or match_parent gets no
                // limit, so the item takes its natural height.
                val childHeightSpec = getChildMeasureSpec(0, View.MeasureSpec.UNSPECIFIED, 0, params.height, true)
                child.measure(childWidthSpec, childHeightSpec)
                rowHeight = Math.max(rowHeight, child.measuredHeight + params.topMargin + params.bottomMargin)
                // Returned to the recycler so the later layout pass can reuse the measured view.
                recycler.recycleView(child)
            }
            height += rowHeight
            first += spanCount
        }
        // Under UNSPECIFIED the full sum of the rows is kept.
        if (heightMode == View.MeasureSpec.AT_MOST) {
            height = Math.min(height, View.MeasureSpec.getSize(heightSpec))
        }
        // The width is always the offered size, even under AT_MOST.
        setMeasuredDimension(width, height)
    }
}
