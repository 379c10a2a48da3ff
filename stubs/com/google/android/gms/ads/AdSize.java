// Local stand-in for the Google Mobile Ads SDK (not served by any registry here): a banner size in
// dp. The anchored adaptive size keeps the standard 320x50 banner shape for the given width, never
// under 50 dp, nor over 90 dp or 15% of the screen height in the current orientation.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        int screenHeight = context.getResources().getConfiguration().screenHeightDp;
        int height = Math.min(width * 50 / 320, Math.min(90, screenHeight * 15 / 100));
        return new AdSize(width, Math.max(50, height));
    }
}
