// Local stand-in for the Google Mobile Ads SDK (not served by any registry here): a banner view
// that stays blank. loadAd reports onAdLoaded to the listener (or onAdFailedToLoad without an ad
// unit id), posted on the main looper, so a listener set just after loadAd still hears it.
package com.google.android.gms.ads;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        FullScreenAd.post(() -> {
            if (adListener == null) return;
            if (TextUtils.isEmpty(adUnitId)) adListener.onAdFailedToLoad(LoadAdError.noAdUnitId());
            else adListener.onAdLoaded();
        });
    }
}
