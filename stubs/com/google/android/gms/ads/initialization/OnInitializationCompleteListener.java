// Local stand-in for the Google Mobile Ads SDK (not served by any registry here): called once
// MobileAds.initialize is done.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
