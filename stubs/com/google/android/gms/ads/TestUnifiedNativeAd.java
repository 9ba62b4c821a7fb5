// Part of the stand-in for play-services-ads 19.x (not served): the test native ad every load gets.
package com.google.android.gms.ads;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

final class TestUnifiedNativeAd extends UnifiedNativeAd {
    private final AdListener adListener;
    /**
     * Every test ad gets the same solid-colour icon, where a served native ad's icon is an image
     * sent with the ad.
     */
    private final NativeAd.Image icon = new NativeAd.Image() {
        @Override
        public Drawable getDrawable() {
            return new ColorDrawable(0xFF4285F4);
        }
    };

    TestUnifiedNativeAd(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public String getHeadline() {
        return TestAds.HEADLINE;
    }

    @Override
    public String getBody() {
        return TestAds.BODY;
    }

    @Override
    public String getCallToAction() {
        return TestAds.CALL_TO_ACTION;
    }

    @Override
    public NativeAd.Image getIcon() {
        return icon;
    }

    @Override
    public String getAdvertiser() {
        return TestAds.ADVERTISER;
    }

    @Override
    public void recordImpression(Bundle data) {
        if (adListener != null) adListener.onAdImpression();
    }
}
