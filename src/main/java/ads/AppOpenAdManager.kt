/*
 * Caches one app-open ad in companion state that every instance and caller shares, and shows it
 * over the current activity. loadAd runs only when the remote config has admstatus exactly "1" and
 * a non-empty appopenGAd unit id. It shows a cached ad loaded under four hours ago, or else
 * requests a new one, which may be shown as soon as it arrives. showAdIfAvailable stores one
 * pending callback and fires it when the ad is dismissed, fails to show, or is unavailable. A
 * dismissal reloads at once, and every second miss also triggers a reload.
 */
package ads

import android.app.Activity
import android.text.TextUtils
import android.view.View
import com.app.nightmode.darkmode.DNWS_MyApplication
import com.app.nightmode.darkmode.DNWS_SplashActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import java.util.Date

/**
 * The constructor only stores the application in the companion. All other state is static, so
 * creating a second instance shares the same ad and flags.
 */
class AppOpenAdManager internal constructor(myapp: DNWS_MyApplication) {

    /**
     * Called once when a show attempt ends: after dismissal, after a failure to show, or at once
     * when no ad is available.
     */
    fun interface ShowCallback {
        fun onFinished()
    }

    companion object {
        /**
         * Overwritten by every constructed instance.
         */
        private var app: DNWS_MyApplication? = null
        /**
         * Host for appOpenAd.show; when it is null, showAdIfAvailable shows nothing.
         */
        var currentActivity: Activity? = null
        /**
         * Counts consecutive calls that found no usable ad. It is reset to 0 on a successful load
         * or show, and reaching 2 triggers loadAd.
         */
        var attemptCount = 0
        /**
         * Cleared on dismissal but not on a failure to show, so a failed ad stays available until
         * its four hours pass.
         */
        var appOpenAd: AppOpenAd? = null
        var loadCallback: AppOpenAd.AppOpenAdLoadCallback? = null
        /**
         * Epoch milliseconds from Date().time, set in onAdLoaded and read by wasLoadedWithin.
         */
        var loadTime: Long = 0
        /**
         * Guard against overlapping shows. A call made while it is true returns before storing its
         * callback, so that callback is never invoked.
         */
        var showingAd = false

        /**
         * Holds a single callback; each accepted showAdIfAvailable call replaces the previous one.
         */
        var pendingCallback: ShowCallback? = null

        /**
         * Every failure, including a null config, an empty id or a thrown exception, ends silently
         * with nothing loaded.
         */
        fun loadAd() {
            try {
                if (DNWS_MyApplication.getInstance() != null && DNWS_MyApplication.getInstance()?.apiResponse != null) {

                    // A null or empty admstatus is rejected before the equality test; any value
                    // other than "1", such as "0", disables app-open ads.
                    if (DNWS_MyApplication.getInstance()?.apiResponse
                        ?.admstatus != null && !TextUtils.isEmpty(DNWS_MyApplication.getInstance()
                            ?.apiResponse?.admstatus) && DNWS_MyApplication.getInstance()?.apiResponse
                            ?.admstatus == "1"
                    ) {
                        if (DNWS_MyApplication.getInstance()?.apiResponse?.appopenGAd != null && !TextUtils.isEmpty(DNWS_MyApplication.getInstance()?.apiResponse?.appopenGAd)
                        ) {

                            // A fresh cached ad is never reloaded: it is shown if the flags allow,
                            // and the method returns either way.
                            if (isAdAvailable) {
                                // Shows only when isAdShowing is false and shouldShowSplashInter()
                                // returns true; otherwise the cached ad just stays cached.
                                if (!DNWS_MyApplication.isAdShowing && DNWS_MyApplication.shouldShowSplashInter()) {
                                    try {
                                        DNWS_SplashActivity.getActivity()?.cancelAdTimer()
                                    } catch (e: Exception) {
                                    }
                                    // After this ad ends or fails, the splash is told to navigate
                                    // after 250.
                                    showAdIfAvailable(object : ShowCallback {
                                        override fun onFinished() {
                                            try {
                                                DNWS_SplashActivity.getActivity()
                                                    ?.scheduleNavigation(250)
                                            } catch (e: Exception) {
                                            }
                                        }
                                    })
                                }
                                return
                            }
                            // Stored in the companion field, then passed non-null asserted to
                            // AppOpenAd.load below.
                            loadCallback =
                                object : AppOpenAd.AppOpenAdLoadCallback() {
                                    override fun onAdLoaded(ad: AppOpenAd) {
                                        appOpenAd = ad
                                        loadTime = Date().time
                                        // A successful load clears the miss count that
                                        // showAdIfAvailable builds up.
                                        attemptCount = 0
                                        // A freshly loaded ad is shown at once only while the app
                                        // is visible and the splash still waits (isFirstStart is
                                        // false until it navigates). Otherwise it stays cached for
                                        // a later showAdIfAvailable call.
                                        if (!DNWS_MyApplication.isAdShowing && DNWS_MyApplication.isActivityVisible && !DNWS_MyApplication.isFirstStart && DNWS_MyApplication.shouldShowSplashInter()) {
                                            try {
                                                DNWS_SplashActivity.getActivity()?.cancelAdTimer()
                                            } catch (e: Exception) {
                                            }
                                            showAdIfAvailable(object : ShowCallback {
                                                override fun onFinished() {
                                                    try {
                                                        DNWS_SplashActivity.getActivity()
                                                            ?.scheduleNavigation(250)
                                                    } catch (e: Exception) {
                                                    }
                                                }
                                            })
                                        }
                                    }

                                    /**
                                     * Called when an app open ad has failed to load.
                                     *
                                     * @param loadAdError the error.
                                     */
                                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                                        // App Open Ad Failed to Load
                                    }
                                }
                            // Load failures have no retry here; the next reload comes from a
                            // dismissal or from the second miss in showAdIfAvailable.
                            val request: AdRequest = AdRequest.Builder().build()

                            // Loads with the application instance as context. The unit id is
                            // asserted non-null after the emptiness check above.
                            AppOpenAd.load(
                                DNWS_MyApplication.getInstance()!!, DNWS_MyApplication.getInstance()?.apiResponse?.appopenGAd!!,
                                request, loadCallback!!
                            )
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }

        /**
         * Check if ad exists and can be shown.
         */
        val isAdAvailable: Boolean
            get() = appOpenAd != null && wasLoadedWithin(4)

        /**
         * Utility method to check if ad was loaded less than n hours ago.
         */
        fun wasLoadedWithin(numHours: Long): Boolean {
            // Example: an ad loaded 3h59m ago gives 14,340,000 < 14,400,000 for 4 hours, so it is
            // still available; at exactly 4h the test fails. With loadTime 0 the difference is
            // huge, but appOpenAd is null then anyway.
            val dateDifference: Long = Date().time - loadTime
            val numMilliSecondsPerHour: Long = 3600000
            return dateDifference < numMilliSecondsPerHour * numHours
        }

        /**
         * The callback may run synchronously before this returns when no ad is available, or later
         * from the ad SDK callbacks.
         */
        fun showAdIfAvailable(callback: ShowCallback?) {
            // ignore if already showing
            if (showingAd) {
                return
            }

            // Save callback for later invocation (may be called after ad is actually shown or on failures/dismiss)
            pendingCallback = callback

            if (isAdAvailable) {
                // Set before show so that a re-entrant call during the show returns early.
                showingAd = true

                // Installed before show so that dismissal, failure and display are all reported
                // for this ad.
                appOpenAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        // Nulling the ad makes isAdAvailable false, so the loadAd call below
                        // fetches a replacement instead of reshowing this one.
                        appOpenAd = null
                        showingAd = false
                        pendingCallback?.onFinished()
                        pendingCallback = null
                        loadAd()
                    }

                    // The pending callback still fires, letting the caller continue as if the ad
                    // had closed.
                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        showingAd = false
                        pendingCallback?.onFinished()
                        pendingCallback = null
                    }

                    override fun onAdShowedFullScreenContent() {
                        showingAd = true
                        // When isAdShowing is false, the splash timer is stopped and its loading
                        // view hidden once the ad covers the screen.
                        if (!DNWS_MyApplication.isAdShowing) {
                            try {
                                DNWS_SplashActivity.getActivity()?.cancelAdTimer()
                                DNWS_SplashActivity.getActivity()?.loadingView?.visibility =
                                    View.INVISIBLE
                            } catch (e: Exception) {
                            }
                        }
                    }
                }

                // With no currentActivity nothing is shown, yet showingAd stays true.
                currentActivity?.let { appOpenAd?.show(it) }
                attemptCount = 0
            } else {
                // Example: the first miss sets the count to 1 and only reports finished; the
                // second reaches 2, resets to 0 and starts loadAd.
                attemptCount++
                if (attemptCount >= 2) {
                    attemptCount = 0
                    loadAd()
                }

                // No ad available: report the callback as finished right away.
                if (pendingCallback != null) {
                    pendingCallback?.onFinished()
                    pendingCallback = null
                }
            }
        }
    }

    init {
        app = myapp
    }
}
