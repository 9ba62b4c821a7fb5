package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R

/**
 * TextView drawn in the app's regular text font (res/font/roboto_regular).
 */
class RobotoRegular : AppCompatTextView {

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

    /**
     * ResourcesCompat.getFont throws Resources.NotFoundException when the font resource cannot be
     * retrieved.
     */
    private fun applyFont() {
        try {
            // Keeps the bold/italic style given in XML.
            setTypeface(ResourcesCompat.getFont(context, R.font.roboto_regular), typeface?.style ?: 0)
        } catch (e: Resources.NotFoundException) {
            // The font could not be loaded: the default typeface stays.
        }
    }
}
