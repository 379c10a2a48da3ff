// Local stand-in for the Google Mobile Ads SDK (not served by any registry here): a banner view
// that shows a plain grey strip labelled "Ad", sized by its AdSize (in dp). loadAd reports
// onAdLoaded to the listener (or onAdFailedToLoad without an ad unit id), posted on the main
// looper, so a listener set just after loadAd still hears it.
package com.google.android.gms.ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(0xFFEEEEEE);
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setTextColor(0xFF212121);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize != null) {
            float density = getResources().getDisplayMetrics().density;
            int width = resolveSize(Math.round(adSize.getWidth() * density), widthMeasureSpec);
            int height = resolveSize(Math.round(adSize.getHeight() * density), heightMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        // This stub allows the id to be set any number of times; the SDK's AdView throws
        // IllegalStateException on a second set.
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        // This stub can also replace the size, while the SDK allows only one ad size per AdView.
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
