// Local stand-in for the Google Mobile Ads SDK (not served by any registry here): the events of a
// full-screen ad; the stand-in reports shown, then dismissed (see FullScreenAd.show).
package com.google.android.gms.ads;

/**
 * The SDK's callback also reports clicks and impressions.
 */
public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }
}
