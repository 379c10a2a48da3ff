// Local stand-in for the Google Mobile Ads SDK (not served by any registry here): the base of the
// load callbacks; the stand-in's loads call it on the main looper (see FullScreenAd.load).
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
