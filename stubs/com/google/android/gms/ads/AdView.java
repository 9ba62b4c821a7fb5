// Stand-in for play-services-ads 19.x (com.google.android.gms.ads.AdView); the library is not served here.
// It takes no XML attributes (no ads:adSize / ads:adUnitId).
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Banner ad view. Every load is answered on the main looper with a test banner. */
public final class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        // Loads without an ad size or unit id, where AdMob's AdView throws.
        TestAds.post(() -> {
            TextView banner = new TextView(getContext());
            banner.setText(TestAds.BANNER);
            banner.setTextColor(Color.BLACK);
            banner.setBackgroundColor(0xFFE0E0E0);
            banner.setGravity(Gravity.CENTER);
            int h = (int) (50 * getResources().getDisplayMetrics().density);
            removeAllViews();
            addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, h));
            if (adListener != null) adListener.onAdLoaded();
        });
    }
}
