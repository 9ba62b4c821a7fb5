package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R

/**
 * TextView for the big gauge numbers (the RAM figure on the home screen), drawn in the gauge
 * font that the speed test's speedometer also uses (res/font/gauge).
 */
class NumbersStyle : AppCompatTextView {

    /**
     * Every constructor applies the font, so views made in code and inflated from XML both get it.
     */
    constructor(context: Context) : super(context) {
        applyFont()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyFont()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyFont()
    }

    private fun applyFont() {
        try {
            // Keeps the XML bold or italic style; a null typeface gives style 0, normal.
            setTypeface(ResourcesCompat.getFont(context, R.font.gauge), typeface?.style ?: 0)
        } catch (e: Resources.NotFoundException) {
            // The font could not be loaded: the default typeface stays.
        }
    }
}
