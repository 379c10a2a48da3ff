// Local stand-in for Firebase Analytics (not served by any registry here): instead of sending
// events, logEvent writes each event, its name and parameters, to logcat under the tag
// "FirebaseAnalytics".
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // This stub logs any name, while the SDK rejects reserved or overlong names.
        Log.i(TAG, "Logging event: " + name + (params == null ? "" : " " + params));
    }
}
