// Local stand-in for Firebase Analytics KTX (not served by any registry here): Firebase.analytics
// is the logcat-writing stand-in FirebaseAnalytics of the default FirebaseApp's context.
package com.google.firebase.analytics.ktx

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.ktx.app

val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.getInstance(Firebase.app.applicationContext)
