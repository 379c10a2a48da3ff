/*
 * Decides, on each request from a screen, whether to show a full-screen interstitial ad, and in
 * most paths ends by telling the caller's listener that it may go on. showInterstitial passes a
 * 700 ms debounce, a request-count gate and a click-count gate. It then shows an ad already loaded
 * here or in InterstitialAdManager, or preloads one behind a loading dialog and polls for it with
 * a five-second timer. The loaded ad, the load flag, the pending callback and the counters live in
 * the companion and are shared by every instance. InterstitialAdHelper exposes that state and runs
 * loading, and its load and full-screen callbacks clear the ad and resolve the pending callback
 * once the ad closes or fails.
 */
package ads

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import app.resources.LayoutRes
import com.app.nightmode.darkmode.DNWS_MyApplication
import com.app.nightmode.darkmode.DNWS_SplashActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import timer.PausableTimer

class InterstitialAdManager2 {

    companion object {
        /**
         * The one loaded ad of this manager, read and written through helper.loadedAd; it is
         * cleared after being dismissed or failing to show, so a new one must be preloaded after
         * every show.
         */
        private var loadedAd: InterstitialAd? = null
        /**
         * True while an InterstitialAd.load is in flight, so preloadAd starts no second request;
         * the load callback clears it on both success and failure.
         */
        private var isLoading = false
        /**
         * The listener of the request in progress; each ending path calls it and then sets it to
         * null so it is resolved once, and a newer showInterstitial call overwrites it.
         */
        private var callback: ResultListener? = null
        private var instance: InterstitialAdManager2? = null
        val helper = InterstitialAdHelper()
        /**
         * Starts at 1. Each call below DNWS_MyApplication.getInterOpener() increments it. Nothing here
         * resets it, so once the limit is reached every later call passes this gate.
         */
        private var requestCount = 1
        /**
         * Click-gate counter compared with readClickAmCounter(); starting at 3 against the default
         * limit of 3 lets the first request through, and a shown ad sets it back to 1.
         */
        private var adCounter = 3
    }

    private var loadingDialog: Dialog? = null
    private var timer: PausableTimer? = null
    /**
     * Time of the last show attempt, starting at construction, so calls within 700 ms of creating
     * this object are dropped as well.
     */
    private var lastShownTime: Long = System.currentTimeMillis()

    /**
     * Replaces any open loading dialog with a fresh centered, dimmed one that can't be cancelled;
     * it is not shown if the activity is finishing, and any failure leaves the flow going without
     * a dialog.
     */
    private fun showLoadingDialog(activity: Activity) {
        dismissLoadingDialog()
        try {
            loadingDialog = Dialog(activity).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setContentView(LayoutRes.dnws_dialog_loadingbox)
                setCancelable(false)
            }

            loadingDialog?.window?.apply {
                setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }

            loadingDialog?.window?.attributes = loadingDialog?.window?.attributes?.apply {
                gravity = Gravity.CENTER
            }
            loadingDialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            loadingDialog?.window?.setDimAmount(0.6f)

            if (!activity.isFinishing) {
                loadingDialog?.show()
            }
        } catch (e: Exception) { }
    }

    fun dismissLoadingDialog() {
        try {
            loadingDialog?.takeIf { it.isShowing }?.dismiss()
        } catch (e: Exception) { }
    }

     /**
      * Returns false and counts up while requestCount is below the opener value. With a value of
      * 3, the first and second calls return false (count goes 1→2→3), and the third and every
      * later call returns true.
      */
     fun isRequestLimitReached(): Boolean {
        return if (requestCount < DNWS_MyApplication.getInterOpener()) {
            requestCount++
            false
        } else {
            true
        }
    }

    fun showInterstitial(activity: Activity, listener: ResultListener?) {
        val threshold = 700
        val now = System.currentTimeMillis()
        // Calls inside the window return without calling the listener, so the caller gets no
        // result for them.
        if (now - lastShownTime < threshold) return
        lastShownTime = now

        // Also returns without calling the listener, and without storing it, while an app-open ad
        // is on screen.
        if (AppOpenAdManager.showingAd) return
        callback = listener

        // Until the request limit is reached the ad is skipped and the caller is released at once.
        if (!isRequestLimitReached()) {
            listener?.onResult("")
            callback = null
            return
        }

        try {
            if (helper.isClickLimitReached()) {

                // A ready ad from InterstitialAdManager takes priority and receives the pending
                // callback. This manager's own ad callbacks then do not fire for that show.
                if (InterstitialAdManager.interstitialAd != null) {
                    DNWS_MyApplication.isAdShowing = true
                    InterstitialAdManager.callback = callback
                    InterstitialAdManager.interstitialAd?.show(activity)

                } else if (loadedAd != null) {
                    DNWS_MyApplication.isAdShowing = true
                    loadedAd?.show(activity)

                }  else {
                    // Setting adCounter to the limit here lets the next request pass the click
                    // gate at once instead of waiting out more requests.
                    if (!DNWS_SplashActivity.Companion.isAdAllowed(activity)) {
                        listener?.onResult("")
                        callback = null
                        adCounter = helper.readClickAmCounter()
                        return
                    }

                    if (loadedAd == null) {
                            helper.preloadAd(activity)
                    }

                    // Waits up to 5 seconds for the preload: each one-second tick shows the ad as
                    // soon as it arrives, and onFinish shows it or releases the caller.
                    showLoadingDialog(activity)
                    resetTimer()
                    timer = object : PausableTimer(5000, 1000, true) {
                        override fun onFinish() {
                            lastShownTime = System.currentTimeMillis()
                            dismissLoadingDialog()
                            // An app-open ad that appeared meanwhile wins; the caller is released
                            // and any loaded interstitial stays stored for a later request.
                            if(AppOpenAdManager.showingAd){
                                callback?.onResult("")
                                callback = null
                                return
                            }
                            if (helper.loadedAd != null) {
                                DNWS_MyApplication.isAdShowing = true
                                helper.loadedAd?.show(activity)

                            } else{
                                // No ad arrived in time; as with a disallowed ad, the counter is
                                // set to the limit so the next request may try again.
                                helper.adCounter = helper.readClickAmCounter()
                                if (callback != null) {
                                    callback?.onResult("")
                                    callback = null
                                }
                            }
                        }

                        override fun onTick(millisUntilFinished: Long) {
                            try {
                                if (helper.loadedAd != null && !AppOpenAdManager.showingAd) {
                                    // Cancels the timer first so onFinish does not run and show
                                    // the same ad a second time.
                                    resetTimer()
                                    lastShownTime = System.currentTimeMillis()
                                    dismissLoadingDialog()
                                    DNWS_MyApplication.isAdShowing = true
                                    helper.loadedAd?.show(activity)
                                }
                            } catch (e: Exception) { }
                        }
                    }.start()
                }
            } else {
                listener?.onResult("")
                callback = null
            }

        } catch (e: Exception) {
            callback?.onResult("")
            callback = null
        }
    }


    /**
     * Stops any wait timer so its ticks and onFinish no longer show an ad; errors are ignored.
     */
    fun resetTimer() {
        try {
            timer?.pause()
            timer?.cancel()
        } catch (e: Exception) { }
    }

    /**
     * Exposes the companion state as properties and holds the gate and loading logic; the helper
     * instance in the companion is the one this file uses.
     */
    class InterstitialAdHelper {
        var instance: InterstitialAdManager2?
            get() = InterstitialAdManager2.instance
            set(value) {
                InterstitialAdManager2.instance = value
            }

        var adCounter:Int
            get() = InterstitialAdManager2.adCounter
            set(value) {
                InterstitialAdManager2.adCounter = value
            }

        var loadedAd: InterstitialAd?
            get() = InterstitialAdManager2.loadedAd
            set(value) {
                InterstitialAdManager2.loadedAd = value
            }

            /**
             * Returns the manager kept in the companion, creating and storing it on the first
             * call.
             */
            fun getOrCreateInstance(): InterstitialAdManager2 {
                if (instance != null) return instance ?: InterstitialAdManager2()
                instance = InterstitialAdManager2()
                return instance ?: InterstitialAdManager2()
            }

            /**
             * Counts adCounter up until it reaches the limit from readClickAmCounter, then returns
             * true until a shown ad resets it to 1. With limit 3 after a show: 1→2 false, 2→3
             * false, then true, so every third request may show an ad.
             */
            fun isClickLimitReached(): Boolean {
                return if (adCounter < readClickAmCounter()) {
                    adCounter++
                    false
                } else true
            }

            /**
             * Starts a load only when ads are allowed, no load is running, no ad is waiting, and
             * the app's response has admstatus "1" and a non-empty ad unit id; the result arrives
             * later in InterstitialLoadCallback.
             */
            fun preloadAd(activity: Activity) {
                if (!DNWS_SplashActivity.Companion.isAdAllowed(activity)) return

                try {
                    if (isLoading) return
                    if (loadedAd != null) return
                    val app = DNWS_MyApplication.getInstance()

                    if (!TextUtils.isEmpty(app?.apiResponse?.admstatus) &&
                        app?.apiResponse?.admstatus.equals("1") &&
                        !TextUtils.isEmpty(app?.apiResponse?.interGAd)) {
                        isLoading = true
                        InterstitialAd.load(
                            activity,
                            app?.apiResponse?.interGAd!!,
                            AdRequest.Builder().build(),
                            InterstitialLoadCallback(activity = activity)
                        )
                    } else {
                        // Without a usable ad unit nothing is in flight, so a later preload can load
                        isLoading = false
                    }
                } catch (e: Exception) { }
            }

            /**
             * Reads the click limit from the app's response; a missing or empty value, or one that
             * toInt cannot parse, gives 3.
             */
            fun readClickAmCounter(): Int {
                return try {
                    val app = DNWS_MyApplication.getInstance()
                    val counter = app?.apiResponse?.clickAmCounter
                    if (!TextUtils.isEmpty(counter)) counter!!.toInt() else 3
                } catch (e: Exception) { 3 }
            }

            /**
             * Receives the outcome of preloadAd; on success it stores the ad and attaches the
             * full-screen callback that later resolves the pending listener.
             */
            class InterstitialLoadCallback(private val activity : Activity) : InterstitialAdLoadCallback() {

                override fun onAdLoaded(interstitial: InterstitialAd) {
                    helper.loadedAd = interstitial
                    isLoading = false

                    interstitial.fullScreenContentCallback =
                        FullScreenCallback(activity)
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    isLoading = false
                    helper.loadedAd = null
                    // A failed load releases the pending callback only when isPreBgAmOn() is
                    // false; otherwise the callback stays set, and a running wait timer's onFinish
                    // releases it.
                    if(!DNWS_MyApplication.isPreBgAmOn()) {
                        if (callback != null) {
                            callback?.onResult("")
                            callback = null
                        }
                    }
                }

                class FullScreenCallback(private val activity : Activity) : FullScreenContentCallback() {

                    override fun onAdDismissedFullScreenContent() {

                        DNWS_MyApplication.isAdShowing = false
                        // Dropping the shown ad lets preloadAd load a new one, which starts at
                        // once when isPreBgAmOn() is true.
                        helper.loadedAd = null
                        if (callback != null) {
                            callback?.onResult("")
                            callback = null
                        }
                        if (DNWS_MyApplication.isPreBgAmOn()) {
                            helper.preloadAd(activity)
                        }
                    }

                    override fun onAdFailedToShowFullScreenContent(error: AdError) {
                        DNWS_MyApplication.isAdShowing = false
                        helper.loadedAd = null
                        if (callback != null) {
                            callback?.onResult("")
                            callback = null
                        }
                    }

                    override fun onAdShowedFullScreenContent() {
                        DNWS_MyApplication.isAdShowing = true
                        // Restarts the click-gate count, so the next requests are skipped until
                        // the counter climbs back to the limit.
                        helper.adCounter = 1
                    }
                }
            }

        }

        /**
         * Called when a request ends, whether an ad was shown, skipped or failed, so the caller
         * can continue.
         */
        fun interface ResultListener {
            fun onResult(result: String)
        }

}
