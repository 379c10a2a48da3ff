/*
 * Sets up the app process: it starts Firebase and Mobile Ads, creates the app-open ad manager, and
 * registers itself for both activity callbacks and process lifecycle events. A ModelApiResponse is
 * kept as JSON in shared preferences. saveApiResponse writes it, and the apiResponse getter parses
 * it again on every read. The companion flag helpers read that stored response and fall back to a
 * fixed default on null, blank or failing data. The activity callbacks keep
 * AppOpenAdManager.currentActivity up to date. The process ON_START handler decides whether to
 * show an app-open ad, using isAdShowing, isFirstStart and shouldShowSplashInter.
 */
package com.app.nightmode.darkmode

import ads.AppOpenAdManager
import ads.InterstitialAdManager2
import ads.PrefsProvider
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.app.nightmode.darkmode.filtermodels.ModelApiResponse
import com.google.android.gms.ads.MobileAds
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DNWS_MyApplication : Application(), LifecycleObserver, Application.ActivityLifecycleCallbacks {


    private lateinit var adManager: AppOpenAdManager

    companion object {
        /**
         * Gets the analytics instance lazily and logs an event with an empty bundle, named from
         * both parts: ("Home", "Open") gives "Custom_Home_Open". Every failure is swallowed, so
         * the call does nothing when analytics cannot be obtained.
         */
        fun logCustomEvent(eventScreen: String, eventName: String) {
            try {
                if (analytics == null) {
                    analytics = Firebase.analytics
                }
            } catch (e: Exception) {
            }
            try {
                analytics?.logEvent("Custom_${eventScreen}_${eventName}", bundleOf())
            } catch (e: Exception) {
            }
        }

        /**
         * Returns true only when the stored isPreBgAm value is exactly "1", compared
         * case-sensitively. A null or blank value, or any exception, yields false. Each
         * getInstance()?.apiResponse call parses the stored JSON again.
         */
        fun isPreBgAmOn(): Boolean {
            try {
                if (getInstance() != null) {
                    if ((getInstance()?.apiResponse != null)) {
                        if ((getInstance()?.apiResponse?.isPreBgAm() != null)) {
                            if (!TextUtils.isEmpty(getInstance()?.apiResponse?.isPreBgAm())) {
                                if (getInstance()?.apiResponse?.isPreBgAm().equals("1")) {
                                    return true
                                }
                            }
                        }
                    }
                }


            } catch (e: Exception) {
            }
            return false
        }

        /**
         * Cached the first time logCustomEvent succeeds in getting it.
         */
        var analytics: FirebaseAnalytics? = null

        // Falls back to a new, unattached instance when onCreate has not run yet
        fun getInstance(): DNWS_MyApplication? {
                if (app != null) {
                    return app
                }
                // The fallback instance is stored in app, so later calls return it until onCreate
                // replaces it with the real application.
                app = DNWS_MyApplication()
                return app
            }

        @SuppressLint("StaticFieldLeak")
        var app: DNWS_MyApplication? = null


        /**
         * Defaults to 2 and otherwise parses the stored interopener string: "3" gives 3. A
         * non-numeric value such as "x" throws inside the try, so the result stays 2.
         */
        fun getInterOpener(): Int {
            var result = 2

            try {
                val apiResponse = getInstance()?.apiResponse
                if (apiResponse != null) {
                    if (apiResponse.getInteropener() != null && !TextUtils.isEmpty(apiResponse.getInteropener())) {
                        val interopener = apiResponse.getInteropener()
                        if (interopener != null) {
                            result = interopener.toInt()
                        }
                    }
                }

            } catch (e: Exception) {
            }

            return result

        }

        /**
         * While true, onStart shows no app-open ad.
         */
        var isAdShowing = false

        /**
         * Set to true on every activity resume and false on every pause, and only this class can
         * write it.
         */
        var isActivityVisible = true
            private set

        /**
         * While true, onStart shows an available app-open ad without checking
         * shouldShowSplashInter.
         */
        var isFirstStart = true

        /**
         * Defaults to true and turns false only when admstatus is "1" and splashinter is
         * non-blank. For example, admstatus "1" with splashinter "0" gives false, because only
         * splashinter's emptiness is checked. Admstatus "0" gives true.
         */
        fun shouldShowSplashInter(): Boolean {
            var result = true

            try {
                if (getInstance() != null) {

                    if ((getInstance()?.apiResponse != null) && (getInstance()?.apiResponse?.getAdmstatus() != null)) {

                        var admstatus: String? = getInstance()?.apiResponse?.getAdmstatus()
                        var splashinter: String? = getInstance()?.apiResponse?.getSplashinter()

                        if ((admstatus != null) && !TextUtils.isEmpty(admstatus)) {
                            if (admstatus.equals("1")) {
                                if ((splashinter != null) && !TextUtils.isEmpty(splashinter)) {
                                    result = false
                                }
                            }
                        }


                    }
                }
            } catch (e: Exception) {
            }


            return result

        }

        /**
         * True only for "1" in any case. A null or empty value keeps false.
         */
        fun isLangPageEnabled(): Boolean {
            var result = false
            try {
                val apiResponse = getInstance()?.apiResponse

                if (apiResponse != null) {
                    val langPage = apiResponse.getLangpage()
                    if (langPage != null && langPage.isNotEmpty()) {
                        val langPageValue = apiResponse.getLangpage()
                        if (langPageValue.equals("1", ignoreCase = true)) {
                            result = true
                        }
                    }
                }
            } catch (e: Exception) {
            }
            return result
        }

        fun isWantTour(): Boolean {
            var result = false
            try {
                val responseData = getInstance()?.apiResponse

                if (responseData != null) {
                    val wantTour: String? = responseData.isWantTour()
                    // TextUtils.isEmpty also treats null as empty, so a missing value
                    // short-circuits to false.
                    if (!TextUtils.isEmpty(wantTour) && wantTour.equals("1", ignoreCase = true)) {
                        result = true
                    }
                }
            } catch (e: Exception) {
            }
            return result
        }


    }


    /**
     * Reads the key "myapiResponseList" from the "adsPrefKey" preferences. When nothing is stored,
     * the default is the JSON of a fresh ModelApiResponse, so the result is an empty object rather
     * than null. Null is returned only on an exception.
     */
    val apiResponse: ModelApiResponse?
        get() {
        try {
            val defaultValue = ModelApiResponse()
            val dataPrefer = PrefsProvider(this).getPreferences("adsPrefKey")
            val gson = Gson()
            val json: String? = dataPrefer?.getString("myapiResponseList", gson.toJson(defaultValue))
            return gson.fromJson(json, ModelApiResponse::class.java)
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Writes to the same key that apiResponse reads. A null response is serialized by Gson as
     * "null", which the getter then parses back to null. apply() commits asynchronously.
     */
    fun saveApiResponse(localResponse: ModelApiResponse?) {
        try {
            val dataPrefer = PrefsProvider(this).getPreferences("adsPrefKey")
            val editor: SharedPreferences.Editor? = dataPrefer?.let { it.edit() }
            val gson = Gson()
            val json: String = gson.toJson(localResponse)
            if (editor != null) {
                editor.putString("myapiResponseList", json)
            }
            if (editor != null) {
                editor.apply()
            }
        } catch (e: Exception) {
        }
    }


    override fun onCreate() {
        super.onCreate()

        // Assigned first, so the companion helpers use this attached instance instead of creating
        // a detached one.
        app = this

        try {
            FirebaseApp.initializeApp(this)
        } catch (e: Exception) {

        }

        try {
            // Initializing ads on an IO coroutine keeps onCreate from waiting on it. The scope is
            // not stored, so this job cannot be cancelled from here.
            val adsInitScope = CoroutineScope(Dispatchers.IO)
            adsInitScope.launch {
                try {
                    MobileAds.initialize(this@DNWS_MyApplication) { }
                } catch (e: Exception) {
                }
            }

        } catch (e: Exception) {

        }
        // Not wrapped in try, so a failure here propagates out of onCreate.
        adManager = AppOpenAdManager(this)

        try {
            this.registerActivityLifecycleCallbacks(this)
        } catch (e: Exception) {

        }

        try {
            ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        } catch (e: Exception) {

        }
    }


    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {

    }

    /**
     * Updated on both start and resume, so AppOpenAdManager holds the activity that is currently
     * in front.
     */
    override fun onActivityStarted(activity: Activity) {
        AppOpenAdManager.currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        AppOpenAdManager.currentActivity = activity
        isActivityVisible = true
    }

    override fun onActivityPaused(activity: Activity) {

        isActivityVisible = false

        try {
            // getOrCreateInstance may create the interstitial helper just to reset its timer or
            // dismiss its dialog.
            if (InterstitialAdManager2.helper.getOrCreateInstance() != null) {
                InterstitialAdManager2.helper.getOrCreateInstance()?.resetTimer()
            }
        } catch (e: Exception) {

        }

        try {
            if (InterstitialAdManager2.helper.getOrCreateInstance() != null) {
                InterstitialAdManager2.helper.getOrCreateInstance()?.dismissLoadingDialog()
            }
        } catch (e: Exception) {

        }

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {
        // Cleared only when it is the same activity, so destroying an older activity does not drop
        // a newer one's reference.
        if (AppOpenAdManager.currentActivity === activity) AppOpenAdManager.currentActivity = null
    }


    /**
     * Process-wide ON_START fires when the app as a whole comes to the foreground, not for each
     * activity.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        if (!isAdShowing) {

            try {
                if (isFirstStart) {
                    AppOpenAdManager.showAdIfAvailable { }
                } else {
                    // After the first start, an ad is shown only if one is loaded and
                    // shouldShowSplashInter is true.
                    if (AppOpenAdManager.isAdAvailable && shouldShowSplashInter()) {
                        try {
                            // Stops the splash activity's own timer and internet dialog so they do
                            // not act while the ad is up. The callback below then schedules
                            // navigation with 250.
                            DNWS_SplashActivity.getActivity()?.cancelAdTimer()
                            DNWS_SplashActivity.getActivity()?.dismissInternetDialog()
                        } catch (e: Exception) {

                        }
                        AppOpenAdManager.showAdIfAvailable {
                            try {
                                DNWS_SplashActivity.getActivity()?.scheduleNavigation(250)
                            } catch (e: Exception) {
                            }
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }

    }

}
