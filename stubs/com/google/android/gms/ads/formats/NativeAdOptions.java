// Stand-in for play-services-ads 19.x (com.google.android.gms.ads.formats.NativeAdOptions); the library is not served here.
// The test ads carry no AdChoices mark, so the placement is accepted and not used.
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {
    public static final int ADCHOICES_TOP_RIGHT = 1;

    private NativeAdOptions() {
    }

    public static final class Builder {
        public Builder setAdChoicesPlacement(int placement) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
