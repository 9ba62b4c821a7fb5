// Stand-in for play-services-ads 19.x (com.google.android.gms.ads.formats.NativeAd); the library is not served here.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public interface NativeAd {
    /** An image asset of a native ad. */
    abstract class Image {
        public abstract Drawable getDrawable();
    }
}
