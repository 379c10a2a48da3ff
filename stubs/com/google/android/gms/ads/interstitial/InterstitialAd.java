// Local stand-in for the Google Mobile Ads SDK (not served by any registry here): load hands a
// blank interstitial to the callback on the main looper (fails without an ad unit id); show draws
// nothing and reports shown, then dismissed (see FullScreenAd).
package com.google.android.gms.ads.interstitial;

import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public class InterstitialAd extends FullScreenAd {
    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback callback) {
        load(adUnitId, callback, new InterstitialAd());
    }
}
