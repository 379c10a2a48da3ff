// Local stand-in for the Google Mobile Ads SDK (not served by any registry here): a request
// carries nothing, since the stand-in asks no server.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
