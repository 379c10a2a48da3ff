// Local stand-in for the Google Mobile Ads SDK (not served by any registry here): the listener of
// banner and native loads (AdView, AdLoader), called on the main looper.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
