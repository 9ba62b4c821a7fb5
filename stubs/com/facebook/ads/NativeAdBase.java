// Stand-in for audience-network-sdk 5.x (com.facebook.ads.NativeAdBase); the library is not served here.
package com.facebook.ads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

/**
 * A native ad. Every load is answered with a test ad on the main looper. The app shows its texts
 * and registers its views with registerViewForInteraction, which fills the icon, counts the
 * impression and reports clicks on the given views.
 */
public abstract class NativeAdBase implements Ad {
    private final String placementId;
    private NativeAdListener listener;
    private boolean loaded;

    public NativeAdBase(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        TestAds.post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                if (listener != null) listener.onError(this, TestAds.missingPlacementId());
                return;
            }
            loaded = true;
            if (listener != null) {
                listener.onMediaDownloaded(this);
                listener.onAdLoaded(this);
            }
        });
    }

    public String getAdvertiserName() {
        return loaded ? TestAds.ADVERTISER : null;
    }

    public String getAdBodyText() {
        return loaded ? TestAds.BODY : null;
    }

    public String getAdCallToAction() {
        return loaded ? TestAds.CALL_TO_ACTION : null;
    }

    public String getSponsoredTranslation() {
        return TestAds.SPONSORED;
    }

    public void registerViewForInteraction(View view, ImageView iconView, List<View> clickableViews) {
        if (iconView != null) iconView.setImageDrawable(new ColorDrawable(TestAds.ICON_COLOR));
        for (View v : clickableViews) {
            v.setOnClickListener(clicked -> {
                if (listener != null) listener.onAdClicked(this);
            });
        }
        if (listener != null) listener.onLoggingImpression(this);
    }
}
