// Local stand-in for the Google Mobile Ads SDK (not served by any registry here): the error a
// stand-in load reports; the only failure it knows is a missing ad unit id.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }

    /** Code 1 is the SDK's "invalid request". */
    static LoadAdError noAdUnitId() {
        return new LoadAdError(1, "Ad unit id is empty");
    }
}
