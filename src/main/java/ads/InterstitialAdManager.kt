/*
 * Keeps at most one preloaded full-screen interstitial and one pending result listener in shared
 * singleton state. loadInterstitialAd starts a load only when the network is up, no load is in
 * flight, no ad is cached, and the app's config has admstatus "1" and a non-empty splashinter unit
 * id. The load callback stores the ad and attaches the full-screen callback. showInterstitialAd
 * stores the listener, then either shows the cached ad or calls the listener at once. After
 * dismissal or a failed show, the listener gets an empty string and is cleared, so loading must
 * happen before showing.
 */
package ads

import android.app.Activity
import android.text.TextUtils
import com.app.nightmode.darkmode.DNWS_MyApplication
import com.app.nightmode.darkmode.DNWS_SplashActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

object InterstitialAdManager {
    fun setLoading(value: Boolean) {
        loading = value
    }

    var interstitialAd: InterstitialAd? = null
    /**
     * Stops overlapping loads; both load callbacks reset it, whether the load succeeds or fails.
     */
    private var loading = false
    /**
     * Every path that invokes the listener nulls it right after, so one showInterstitialAd call
     * yields at most one result.
     */
    var callback: InterstitialAdManager2.ResultListener? = null

    class InterstitialAdLoadCallback2 : InterstitialAdLoadCallback() {
        override fun onAdLoaded(interstitialAd: InterstitialAd) {
            InterstitialAdManager.interstitialAd = interstitialAd
            setLoading(false)
            // Attaching the callback here sends this ad's dismissal and show failure through the
            // shared listener logic below.
            interstitialAd.fullScreenContentCallback = InterstitialFullScreenCallback()
        }

        override fun onAdFailedToLoad(adError: LoadAdError) {
            setLoading(false)
            InterstitialAdManager.interstitialAd = null
        }

        class InterstitialFullScreenCallback : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                DNWS_MyApplication.isAdShowing = false
                // Dropping the ad lets the next loadInterstitialAd fetch a new one, since loading
                // is skipped while an ad is cached.
                interstitialAd = null
                if (callback != null) {
                    callback?.onResult("")
                    callback = null
                }
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                DNWS_MyApplication.isAdShowing = false
                interstitialAd = null
                if (callback != null) {
                    callback?.onResult("")
                    callback = null
                }
            }

            override fun onAdShowedFullScreenContent() {
                DNWS_MyApplication.isAdShowing = true
                // Sets InterstitialAdManager2.helper.adCounter to 1 once the ad is on screen.
                InterstitialAdManager2.helper.adCounter = 1
            }
        }
    }

    fun loadInterstitialAd(activity: Activity) {
        if (!DNWS_SplashActivity.isNetworkAvailable(activity)) {
            return
        }
        try {
            if (loading) {
                return
            }
            if (interstitialAd != null) {
                return
            }
            if (DNWS_MyApplication.getInstance()?.apiResponse?.admstatus != null &&
                !TextUtils.isEmpty(DNWS_MyApplication.getInstance()?.apiResponse?.admstatus)
                &&
                DNWS_MyApplication.getInstance()?.apiResponse?.admstatus.equals(
                    "1",
                )
            ) {
                if (DNWS_MyApplication.getInstance()?.apiResponse?.splashinter != null &&
                    !TextUtils.isEmpty(DNWS_MyApplication.getInstance()?.apiResponse?.splashinter)
                ) {
                    loading = true
                    // The non-null assertion relies on the check above, but getInstance() is read
                    // again here.
                    InterstitialAd.load(
                        activity, DNWS_MyApplication.getInstance()?.apiResponse?.splashinter!!,
                        AdRequest.Builder().build(),
                        InterstitialAdLoadCallback2()
                    )
                } else {
                    loading = false
                }
            } else {
                loading = false
            }
        } catch (e: Exception) {
        }
    }

    fun showInterstitialAd(activity: Activity, listener: InterstitialAdManager2.ResultListener?) {
        callback = listener
        // On first start no ad is shown and the listener completes at once, while any cached ad is
        // kept for later.
        if (DNWS_MyApplication.isFirstStart) {
            callback?.onResult("")
            callback = null
            return
        }
        try {
            if (interstitialAd != null) {
                // isAdShowing becomes true before the SDK reports the ad as shown.
                DNWS_MyApplication.isAdShowing = true
                // The listener is not called here; the full-screen callback calls it later.
                interstitialAd?.show(activity)
            } else {
                if (callback != null) {
                    callback?.onResult("")
                    callback = null
                }
            }
        } catch (e: Exception) {
            // A thrown exception still completes the listener, so callers waiting on it continue.
            if (callback != null) {
                callback?.onResult("")
                callback = null
            }
        }

    }
}
