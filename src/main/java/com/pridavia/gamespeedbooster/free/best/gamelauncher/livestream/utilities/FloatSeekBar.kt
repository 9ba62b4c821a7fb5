/*
 * Extends SeekBar with a float value: the integer progress from 0 to getMax() is mapped linearly
 * onto min..max, which defaults to 0..1 and can be set from XML through the FloatSeekBar
 * styleable.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R

class FloatSeekBar : SeekBar {
    private var min = 0f
    private var max = 1f

    /**
     * With min 0, max 1 and getMax() 100, progress 25 reads as 0.25; setting 0.257 gives 25.7,
     * which toInt truncates to 25, so values finer than one step are lost.
     */
    var value: Float
        get() = min + (max - min) * (progress / getMax().toFloat())
        set(value) {
            progress = ((value - min) / (max - min) * getMax()).toInt()
        }

    /**
     * Without attributes the range stays 0 to 1.
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        applyAttrs(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        applyAttrs(attrs)
    }

    /**
     * Attributes are handled in the order the TypedArray lists them, and value is converted with
     * whatever min and max hold at that moment.
     */
    private fun applyAttrs(attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.FloatSeekBar)
        for (i in 0 until typedArray.indexCount) {
            val attr = typedArray.getIndex(i)
            when (attr) {
                R.styleable.FloatSeekBar_min -> min = typedArray.getFloat(attr, 0f)
                R.styleable.FloatSeekBar_max -> max = typedArray.getFloat(attr, 1f)
                R.styleable.FloatSeekBar_value -> value = typedArray.getFloat(attr, 0f)
            }
        }
        typedArray.recycle()
    }
}
