/*
 * Runs the launch screen: it checks the network, fetches remote config into the application's
 * saved API response, loads ads when that response allows them, and then moves on to the language
 * page, the tour or home. Control flows from onCreate into loadRemoteConfig (or the no-internet
 * dialog, whose retry also calls it), whose fetch callbacks call proceedAfterAd while a 15-second
 * PausableTimer decides when an ad is shown. Every exit goes through scheduleNavigation. The
 * static DNWS_MyApplication.isFirstStart flag is shared state: it is cleared while the splash is
 * working and set once navigation is scheduled, so later callbacks skip scheduling again.
 */
package com.app.nightmode.darkmode

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.app.nightmode.darkmode.filtermodels.ModelApiResponse
import com.github.ybq.android.spinkit.SpinKitView
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson

import app.resources.IdRes
import app.resources.LayoutRes

import ads.AppOpenAdManager
import ads.InterstitialAdManager
import ads.InterstitialAdManager2
import ads.NativeAdManager
import ads.Navigator
import ads.PrefsProvider

import timer.PausableTimer

class DNWS_SplashActivity : AppCompatActivity() {

    /**
     * Counts down to showing an ad. It is paused and resumed with the activity, and it is set to
     * null whenever it is cancelled.
     */
    private var adTimer: PausableTimer? = null
    private var myApplication: DNWS_MyApplication? = null
    private var internetDialog: Dialog? = null
    var loadingView: SpinKitView? = null
        private set
    /**
     * Starts at creation time, so a retry tapped within two seconds of the screen opening is also
     * ignored.
     */
    private var lastClickTime: Long = System.currentTimeMillis()

    override fun onDestroy() {
        super.onDestroy()
        // Setting the flag here makes any late proceedAfterAd call skip its navigation branch once
        // the splash is gone.
        DNWS_MyApplication.isFirstStart = true
        cancelAdTimer()
        // Clears the shared reference only if it still points at this screen, so a newer splash is
        // not cleared by an older one being destroyed.
        if (instance === this) instance = null
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Cleared before any config or ad callback can run, so proceedAfterAd may schedule
        // navigation.
        DNWS_MyApplication.isFirstStart = false
        DNWS_HomeActivity.setRateFlag(false)
        super.onCreate(savedInstanceState)

        // A launcher tap that arrives while the app already has a task opens a second splash on
        // top; finishing it brings back the existing screen instead of restarting the flow.
        if (!isTaskRoot
            && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
            && intent.action != null
            && intent.action == Intent.ACTION_MAIN) {
            finish()
            return
        }

        setContentView(LayoutRes.dnws_activity_splash)
        // Keeps the display awake during the wait, which can last up to the 15-second ad timer.
        try {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } catch (e: Exception) {
        }
        loadingView = findViewById(IdRes.loadingBounce)
        instance = this
        InterstitialAdManager2.helper.getOrCreateInstance()
        myApplication = DNWS_MyApplication.getInstance()

        // Without a network the config fetch is not attempted; the dialog's retry button starts it
        // later.
        if (isNetworkAvailable(this)) {
            loadRemoteConfig()
        } else {
            showNoInternetDialog()
        }
    }

    override fun onPause() {
        super.onPause()
        try {
            val timer = adTimer
            // Pausing in the background stops the timer from reaching onFinish and showing an ad
            // or navigating while the screen is hidden.
            if (timer != null && timer.isRunning()) {
                adTimer?.pause()
            }
        } catch (e: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            val timer = adTimer
            if (timer != null && timer.isPaused()) {
                adTimer?.resume()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Empty on purpose: Back cannot leave the splash, so navigation comes only from
     * scheduleNavigation or the dialog's cancel button.
     */
    public override fun onBackPressed() {
    }

    private fun showNoInternetDialog() {
        // Dismissing any earlier dialog first means repeated calls leave only one dialog on
        // screen.
        dismissInternetDialog()
        try {
            internetDialog = Dialog(this)
            internetDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            internetDialog?.setContentView(LayoutRes.dnws_dialog_internet)
            internetDialog?.setCancelable(false)

            val window = internetDialog?.window
            window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
            internetDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val attributes = window?.attributes
            attributes?.gravity = Gravity.CENTER
            window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window?.setDimAmount(0.6f)
            window?.attributes = attributes

            val txt_cancel_dialog = internetDialog?.findViewById<TextView>(IdRes.txt_cancel_dialog)
            val txt_retry_dialog = internetDialog?.findViewById<TextView>(IdRes.txt_retry_dialog)

            txt_cancel_dialog?.setOnClickListener {
                try {
                    internetDialog?.dismiss()
                } catch (e: Exception) {
                }
                // Closes every activity in this task, not only the splash.
                finishAffinity()
            }

            txt_retry_dialog?.setOnClickListener {
                // Ignore retries tapped within two seconds of the previous one
                val now = System.currentTimeMillis()
                // Example: a previous accepted tap at 10,000 ms and a new one at 11,500 ms differ
                // by 1,500, so the new tap is dropped and lastClickTime is not updated.
                if (now - lastClickTime < 2000L) {
                    return@setOnClickListener
                }
                lastClickTime = now

                if (isNetworkAvailable(this)) {
                    try {
                        internetDialog?.dismiss()
                    } catch (e: Exception) {
                    }
                    loadRemoteConfig()
                } else {
                    Toast.makeText(
                        this@DNWS_SplashActivity.myApplication,
                        "No internet connection!",
                        Toast.LENGTH_SHORT).show()
                }
            }

            // Showing a dialog for an activity that is finishing can fail, so it is skipped then.
            if (!isFinishing) internetDialog?.show()
            loadingView?.visibility = SpinKitView.INVISIBLE

        } catch (e: Exception) {
        }
    }

    public fun dismissInternetDialog() {
        if (internetDialog != null && internetDialog!!.isShowing) {
            internetDialog!!.dismiss()
        }
    }

    public fun proceedAfterAd() {
        // Ads are loaded only when the saved response has admstatus exactly "1"; a null response
        // or any other value goes to the navigation branch.
        if (DNWS_MyApplication.getInstance()?.apiResponse != null
            && DNWS_MyApplication.getInstance()?.apiResponse?.admstatus != null
            && !TextUtils.isEmpty(DNWS_MyApplication.getInstance()?.apiResponse?.admstatus)
            && DNWS_MyApplication.getInstance()?.apiResponse?.admstatus == "1") {
            val helper = InterstitialAdManager2.helper
            // Restores the helper's counter from readClickAmCounter() before the interstitials
            // load.
            helper.adCounter = helper.readClickAmCounter()
            InterstitialAdManager.loadInterstitialAd(this)
            helper.preloadAd(this)
            // initialized is static, so the app-open and native ads load once per process even if
            // the splash is created again.
            if (!initialized) {
                AppOpenAdManager.loadAd()
                NativeAdManager.loadNativeAd(this)
            }
            initialized = true
        } else if (!isDestroyed && !isFinishing && !DNWS_MyApplication.isFirstStart) {
            scheduleNavigation(1500)
        }
    }

    public fun loadRemoteConfig() {
        loadingView?.visibility = SpinKitView.VISIBLE
        DNWS_MyApplication.isFirstStart = false
        try {
            FirebaseApp.initializeApp(this)
        } catch (e: Exception) {
        }
        try {
            val remoteConfig = FirebaseRemoteConfig.getInstance()
            val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(15)
                .build()
            remoteConfig.setConfigSettingsAsync(configSettings)

            val activityRef = this
            remoteConfig.fetchAndActivate()
                .addOnCompleteListener(this) {
                    if (it.isSuccessful) {
                        val json = remoteConfig.getString("apiboxdetail")
                        // A value that is not the response's JSON is saved as no response: no ads.
                        val parsed = try { Gson().fromJson(json, ModelApiResponse::class.java) } catch (e: Exception) { null }
                        activityRef.myApplication?.saveApiResponse(parsed)
                        activityRef.proceedAfterAd()
                        // Opens the next screen from here only when the splash is already
                        // destroyed and finishing, another screen is current, the app is visible,
                        // navigation has already been scheduled, and the network is up.
                        if (AppOpenAdManager.currentActivity !is DNWS_SplashActivity &&
                            activityRef.isDestroyed && activityRef.isFinishing) {
                            if (DNWS_MyApplication.isActivityVisible && DNWS_MyApplication.isFirstStart && isNetworkAvailable(activityRef)) {
                                Navigator.openNextScreen(activityRef)
                            }
                        }
                        return@addOnCompleteListener
                    }
                    // A fetch that fails or has no result still continues, using whatever response
                    // was saved earlier.
                    activityRef.proceedAfterAd()
                }
                .addOnCanceledListener {
                    activityRef.proceedAfterAd()
                }
                .addOnFailureListener {
                    activityRef.proceedAfterAd()
                }

        } catch (e: Exception) {
            proceedAfterAd()
        }

        // A retry calls this method again, so the old timer is cancelled first to keep only one
        // running.
        if (adTimer != null) {
            cancelAdTimer()
        }
        // 15,000 ms in total with a tick every 1,000 ms.
        adTimer = object : PausableTimer(15000L, 1000L, true) {
            public override fun onFinish() {
                // At the deadline the order is: a loaded interstitial first, then an available
                // app-open ad while the app is visible, otherwise straight to the next screen.
                // Each ad path navigates from its completion callback.
                if (!DNWS_MyApplication.shouldShowSplashInter() && !AppOpenAdManager.showingAd && InterstitialAdManager.interstitialAd != null) {
                    InterstitialAdManager.showInterstitialAd(this@DNWS_SplashActivity) {
                        scheduleNavigation(250)
                    }
                } else if (AppOpenAdManager.isAdAvailable && DNWS_MyApplication.isActivityVisible) {
                    AppOpenAdManager.showAdIfAvailable {
                        scheduleNavigation(250)
                    }
                } else {
                    scheduleNavigation(250)
                }
            }

            // After the first three seconds, show the interstitial as soon as it is loaded
            public override fun onTick(millisUntilFinished: Long) {
                if (millisUntilFinished < 12000L &&
                    !DNWS_MyApplication.shouldShowSplashInter() &&
                    !AppOpenAdManager.showingAd &&
                    InterstitialAdManager.interstitialAd != null) {
                    // Cancelling before showing stops onFinish from firing later and showing a
                    // second ad over this one.
                    cancelAdTimer()
                    dismissInternetDialog()
                    InterstitialAdManager.showInterstitialAd(this@DNWS_SplashActivity) {
                        scheduleNavigation(250)
                    }
                }
            }
        }.start()
    }

    public fun scheduleNavigation(delayMs: Int) {
        // Stops the timer so it cannot start an ad after navigation is decided, and sets
        // isFirstStart so later proceedAfterAd calls do not schedule again.
        cancelAdTimer()
        DNWS_MyApplication.isFirstStart = true
        // Posted to the main looper after delayMs; cancelAdTimer does not remove this callback.
        Handler(Looper.getMainLooper()).postDelayed({
            // The language page comes first, then the tour, then home. Each branch finishes the
            // splash so Back cannot return to it.
            if (DNWS_MyApplication.isLangPageEnabled() && !PrefsProvider.helper.isLanguageComplete(this)) {
                startActivity(Intent(this, LanguageActivity::class.java).apply {
                    putExtra("isfromsplash", true)
                })
                finish()
                return@postDelayed
            }

            if (DNWS_MyApplication.isWantTour() && !PrefsProvider.helper.isTourComplete(this)) {
                startActivity(Intent(this, HowtouseActivity::class.java).apply {
                    putExtra("isfromsplash", true)
                })
                finish()
                return@postDelayed
            }

            startActivity(Intent(this, DNWS_HomeActivity::class.java))
            finish()
        }, delayMs.toLong())
    }

    /**
     * Pausing before cancelling and then dropping the reference lets onPause and onResume skip a
     * dead timer.
     */
    public fun cancelAdTimer() {
        try {
            adTimer?.pause()
            adTimer?.cancel()
            adTimer = null
        } catch (e: Exception) {
        }
    }

    companion object {
        /**
         * Home asks Play for an update unless the config's noupdatelist names this version.
         */
        public fun shouldCheckForUpdate(context: Context): Boolean {
            return !Navigator.isThisVersionIn(DNWS_MyApplication.getInstance()?.apiResponse?.getNoupdatelist())
        }

        private var instance: DNWS_SplashActivity? = null
        /**
         * Process-wide flag that keeps proceedAfterAd from loading the app-open and native ads
         * more than once.
         */
        private var initialized = false

        /**
         * Returns true only when an active network reports that it is connected; a missing network
         * or any exception gives false.
         */
        public fun isNetworkAvailable(activity: Activity): Boolean {
            var isAvailable = false
            try {
                val connectivityManager =
                    activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                if (connectivityManager.activeNetworkInfo != null) {
                    isAvailable = connectivityManager.activeNetworkInfo?.isConnected == true
                }
            } catch (e: Exception) {
            }
            return isAvailable
        }

        /**
         * An ad may be asked for only while the network is available and admstatus is exactly "1".
         */
        public fun isAdAllowed(activity: Activity): Boolean {
            return isNetworkAvailable(activity) && DNWS_MyApplication.getInstance()?.apiResponse?.admstatus == "1"
        }

        /**
         * This returns the splash stored in onCreate, or null if none has been created or it is
         * destroyed.
         */
        public fun getActivity(): DNWS_SplashActivity? {
            return instance
        }
    }
}
