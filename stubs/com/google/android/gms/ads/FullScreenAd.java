// Local stand-in for the Google Mobile Ads SDK (not served by any registry here). This helper has
// no counterpart in the SDK: it holds what the stand-in's loads and full-screen ads share.
// Nothing is fetched: every result is posted on the main looper, as the SDK delivers its callbacks.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public abstract class FullScreenAd {
    private FullScreenContentCallback fullScreenContentCallback;

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    /** Nothing is drawn: the ad reports that it was shown, then that it was closed. */
    public void show(Activity activity) {
        // This stub ignores the activity and launches nothing, while the SDK opens its own ad
        // activity over it.
        post(() -> {
            if (fullScreenContentCallback != null) fullScreenContentCallback.onAdShowedFullScreenContent();
        });
        post(() -> {
            if (fullScreenContentCallback != null) fullScreenContentCallback.onAdDismissedFullScreenContent();
        });
    }

    /** Hands the blank ad to the callback, or fails the load when there is no ad unit id. */
    protected static <T> void load(String adUnitId, AdLoadCallback<T> callback, T ad) {
        post(() -> {
            if (TextUtils.isEmpty(adUnitId)) callback.onAdFailedToLoad(LoadAdError.noAdUnitId());
            else callback.onAdLoaded(ad);
        });
    }

    protected static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
