// Local stand-in for the Google Mobile Ads SDK (not served by any registry here): there are no
// mediation adapters to start, so initialize only reports completion, posted on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import java.util.Collections;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        FullScreenAd.post(() -> listener.onInitializationComplete(Collections::emptyMap));
    }
}
