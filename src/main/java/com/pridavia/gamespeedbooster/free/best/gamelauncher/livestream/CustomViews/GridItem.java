package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The tile of the games grid (my_app_view): holds a game's icon badge and title.
 */
public class GridItem extends LinearLayout {

    public GridItem(Context context) {
        super(context);
    }

    /**
     * This is the constructor used when the tile is inflated from XML.
     */
    public GridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
