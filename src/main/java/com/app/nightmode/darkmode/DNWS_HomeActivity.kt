/*
 * Runs the home screen of a night-mode app: a switch that turns a screen color filter on or off,
 * two horizontal strips of wallpaper thumbnails read from asset folders, and buttons that open
 * wallpaper lists, the light filter screen and settings, most of them behind an interstitial ad.
 * The switch's saved state lives in FilterPreference and the filter itself in LightColorService,
 * which this screen drives with start and stop action intents. onCreate, onResume and a broadcast
 * receiver all push that saved state back into the switch, and because its checked-change listener
 * reacts to every change, setting the switch from code also starts or stops the service. Turning
 * the filter on without the draw-over-apps permission shows a dialog, sends the user to system
 * settings and polls until the permission appears, then relaunches this screen. onResume may also
 * show a rating dialog and complete an app update that has already downloaded.
 */
package com.app.nightmode.darkmode

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.ActivityManager
import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.res.AssetManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.nightmode.darkmode.FilterServices.FilterPreference
import com.app.nightmode.darkmode.FilterServices.LightColorService
import com.bumptech.glide.Glide
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.install.model.InstallStatus
import com.willy.ratingbar.ScaleRatingBar
import ads.InterstitialAdManager2
import ads.NativeAdManager
import ads.Navigator
import ads.PrefsProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DNWS_HomeActivity : AppCompatActivity() {
    private var switchMainLayout: LinearLayout? = null
    private var darkWallLayout: LinearLayout? = null
    private var lightFilterLayout: LinearLayout? = null
    private var filterSwitch: Switch? = null

    /**
     * handler and restartRunnable are set together by startRestartLoop and cleared together by
     * stopRestartLoop.
     */
    private var handler: Handler?               = null
    private var restartRunnable: Runnable?      = null

    private var dayWallList: ArrayList<String>  = arrayListOf()

    private var nightWallList: ArrayList<String> =  arrayListOf()
    private var prefs: SharedPreferences? = null
    /**
     * Holds the latest rating dialog so the close and rate handlers can dismiss it.
     */
    private var rateDialog: Dialog?             = null

    /**
     * Compares the class name against each running service the ActivityManager reports;
     * Int.MAX_VALUE puts no cap on the count. Any exception from the lookup counts as not running,
     * which sends the callers down their start-service branch.
     */
    private fun isServiceRunning(serviceClass: Class<*>): Boolean {
        try {
            val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
            for (service in manager.getRunningServices(Int.MAX_VALUE))
                if (serviceClass.name == service.service.className) return true
        } catch (e: Exception) {

        }
        return false
    }

    /**
     * Clicking the whole switch row toggles the switch, which runs onFilterCheckedChanged just as
     * a direct tap would.
     */
    private fun onSwitchMainClick(view: View) {
        filterSwitch?.toggle()
        DNWS_MyApplication.logCustomEvent("HomeScreen", "MainSwitch")
    }

    private fun onNightAllWallClick(view: View) {
        DNWS_MyApplication.logCustomEvent("HomeScreen", "NitAllWallButton")
        val tracker = InterstitialAdManager2.helper.getOrCreateInstance()
        tracker.showInterstitial(this@DNWS_HomeActivity) { openNightWallList(it) }
    }

    /**
     * The wallnumber extra picks which list DNWS_DarkWallActivity opens: 1 from the day strip and
     * its button, 2 from the night strip and its button, 3 from the dark wall button.
     */
    private fun openNightWallList(result: String) {
        val intent = Intent(this, DNWS_DarkWallActivity::class.java)
            .putExtra("wallnumber", 2)
        startActivity(intent)
    }

    /**
     * Keeps the switch in step when a filter.state.changed broadcast arrives; the new state is
     * read from FilterPreference, not from the intent. Registered in onCreate and unregistered in
     * onDestroy.
     */
    private val filterStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                if (intent.action == "filter.state.changed") {
                    val isEnabled = FilterPreference.isEnableLight(context)
                    syncSwitch(isEnabled)
                }
            }catch (e:Exception){
            }

        }
    }

    override fun onResume() {
        super.onResume()

        try {
            // Refreshes the switch from the saved state on every return to the screen, since the
            // permission or the filter may have changed while the user was away.
            val isEnabled = FilterPreference.isEnableLight(this)
            syncSwitch(isEnabled)
            // The service restart waits 1500 ms on the main looper; restartLightService reads the
            // saved state and the permission again when it runs, so a change within that window is
            // honored.
            Handler(Looper.getMainLooper()).postDelayed({
                restartLightService()
            }, 1500)
        } catch (e: Exception) { }

        try {
            val helper = PrefsProvider.helper

           // The dialog needs all three: no rating recorded yet, isRateReminderDue true, and
           // ratePending set through setRateFlag.
           if (!helper.isRateGiven(this) && helper.isRateReminderDue(this)&& ratePending) {
                showRateDialog()
          }
        } catch (e: Exception) {}



        try {
            val mgr = Navigator.getAppUpdateManager()
            // The update info arrives asynchronously; if getAppUpdateManager returns null, nothing
            // is checked.
            mgr?.appUpdateInfo?.addOnSuccessListener { checkUpdateInstall(it) }

        } catch (e: Exception) {}
    }

    private fun checkUpdateInstall(info: AppUpdateInfo) {
        // Only an update whose download has finished is completed. Other statuses are left alone.
        if (info.installStatus() == InstallStatus.DOWNLOADED) {

            Navigator.completeUpdate()
        }
    }

    /**
     * Without overlay permission the switch is forced off whatever the saved state says. The
     * checked-change listener is attached in onCreate, so a change made here reruns
     * onFilterCheckedChanged; turning it off stores false and sends STOP_FILTER_ACTION.
     */
    private fun syncSwitch(isEnabled: Boolean) {
        try {
            if (Settings.canDrawOverlays(this)) {
                if (filterSwitch?.isChecked != isEnabled) {
                    filterSwitch?.isChecked = isEnabled
                }
            } else {
                filterSwitch?.isChecked = false
            }
        } catch (e: Exception) {

        }
    }

    private fun showRateDialog() {
        // A dialog still showing from an earlier call is dismissed before a new one replaces the
        // field.
        if (rateDialog?.isShowing == true) rateDialog?.dismiss()
        // The shown time is stored before the dialog is built, so it counts as shown even if
        // building or showing throws below.
        PrefsProvider.helper.setLastRateShownTime(this)

        try {
            rateDialog = Dialog(this)
            rateDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            rateDialog!!.setContentView(R.layout.dnws_dialog_rate)
            // Not cancelable: back presses and outside taps do nothing, so only the close icon or
            // the rate button dismisses it.
            rateDialog!!.setCancelable(false)

            val localWindow = rateDialog!!.getWindow()
            // Full width, height fitted to the content, and a transparent window background so
            // only the inflated layout draws; the screen behind is dimmed to 0.6.
            localWindow?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            rateDialog!!.getWindow()?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val lWindowParams = localWindow?.attributes
            lWindowParams?.gravity = Gravity.CENTER
            localWindow?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            localWindow?.setDimAmount(0.6f)
            localWindow?.attributes = lWindowParams

            val imgClose    = rateDialog!!.findViewById<ImageView>(R.id.ivClose)
            val btnRateNow  = rateDialog!!.findViewById<TextView>(R.id.btnRateNow)
            val ratingBar   = rateDialog!!.findViewById<ScaleRatingBar>(R.id.simpleRatingBar)

            imgClose?.setOnClickListener { onRateCloseClick(it) }
            btnRateNow?.setOnClickListener { onRateNowClick(ratingBar, it) }

            // Showing is skipped while the activity is finishing, since the dialog's window needs
            // a live activity.
            if (!isFinishing) {
                rateDialog!!.show()
            }

        } catch (ex: Exception) {

        }
    }

    private fun onRateCloseClick(view: View) {
        DNWS_MyApplication.logCustomEvent("HomeScreen", "RateDialogClose")
        try {

            rateDialog?.dismiss()
        } catch (ex: Exception) {

        }
    }

    /**
     * A zero rating shakes the bar and leaves the dialog open. Five stars opens this app's Play
     * Store page; any other value shows only a thank-you toast. Both of those paths then dismiss
     * and mark the rating as given, so isRateGiven keeps onResume from showing the dialog again.
     */
    private fun onRateNowClick(ratingBar: ScaleRatingBar?, view: View) {

        if (ratingBar != null) {
            if (ratingBar.rating == 0f) {
                shakeRatingBar(ratingBar)
                return
            }

            if (ratingBar.rating == 5f) {
                DNWS_MyApplication.logCustomEvent("HomeScreen", "RateNow_5")
                try {

                    val uri = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                } catch (ex: Exception) {

                }
            } else {
                // The event name carries the float's text, e.g. a rating of 3.5 logs RateNow_3.5
                // and a rating of 4 logs RateNow_4.0.
                DNWS_MyApplication.logCustomEvent("HomeScreen", "RateNow_${ratingBar.rating}")

                Toast.makeText(this@DNWS_HomeActivity, "Thanks for Rating.", Toast.LENGTH_SHORT).show()

            }

            try {
                rateDialog?.dismiss()
            } catch (ex: Exception) {

            }
            PrefsProvider.helper.setRateGiven(this, true)

        } else {
            // With no rating bar found in the layout the dialog just closes with a toast, and
            // setRateGiven is not called, so the dialog can come back on a later resume.
            try {

                rateDialog?.dismiss()
            } catch (ex: Exception) {

            }
            Toast.makeText(this, "Thanks for Rating.", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Opens the system draw-over-apps page for this package with request code 28. The grant is
     * detected by the polling loop that onOverlayPermissionAllow starts right after this call.
     */
    private fun requestOverlayPermission() {
        try {
            if (!Settings.canDrawOverlays(this)) {
                val intent = Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + packageName)
                )
                startActivityForResult(intent, 28)
                Toast.makeText(this@DNWS_HomeActivity, "Enable for " + getString(R.string.app_name), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {

        }
    }

    // Polls until the overlay permission is granted, then restarts this screen
    private fun startRestartLoop() {
        // Clears any earlier loop first, so an old runnable is removed before a new one is posted.
        stopRestartLoop()
        handler = Handler(Looper.getMainLooper())
        restartRunnable = object : Runnable {
            override fun run() {
                try {
                    // Checked at once on the first post, then every 500 ms while the permission is
                    // still missing.
                    if (Settings.canDrawOverlays(this@DNWS_HomeActivity)) {
                        stopRestartLoop()
                        val intent = Intent(this@DNWS_HomeActivity, DNWS_HomeActivity::class.java)
                        // Relaunches this activity with these flags and finishes the current
                        // instance, so onCreate runs again with the permission in place.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        startActivity(intent)
                        finish()
                    } else {
                        handler?.postDelayed(this, 500)
                    }
                } catch (e: Exception) {

                }
            }
        }
        handler?.post(restartRunnable!!)
    }

    /**
     * Removes the pending runnable and drops both references; with no loop running it only resets
     * the fields. Back press and onDestroy call it so polling stops when the screen goes away.
     */
    private fun stopRestartLoop() {
        try {
            if (handler != null && restartRunnable != null) {
                handler!!.removeCallbacks(restartRunnable!!)
            }
        } catch (e: Exception) {

        }
        handler = null
        restartRunnable = null
    }

    /**
     * Pulses the bar to 1.2 times its size and back over 300 ms, a cue that a star must be chosen
     * before rating.
     */
    fun shakeRatingBar(ratingBar: ScaleRatingBar) {
        try {
            val scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.2f, 1.0f)
            val scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.2f, 1.0f)
            val animator = ObjectAnimator.ofPropertyValuesHolder(ratingBar, scaleX, scaleY)
            animator.setDuration(300)
            animator.start()
        } catch (e: Exception) {

        }
    }

    /**
     * Runs for every change of the switch, whether by tap or by code.
     */
    private fun onFilterCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
        var overlayMissing = false
        try {
            // This is written before the permission check. The pass with isChecked = false, or the
            // re-entrant pass from unchecking, overwrites it.
            FilterPreference.setLightEnable(this, true)
            // Only turning on needs the overlay permission; turning off always takes the else
            // branch and stores false.
            if (!Settings.canDrawOverlays(this) && isChecked) {
                overlayMissing = true
            } else {
                FilterPreference.setLightEnable(this, isChecked)
            }
        } catch (e: Exception) {
            // An error while checking or saving is handled like missing permission, so the dialog
            // is shown and the switch goes off.
            overlayMissing = true
        }
        if (overlayMissing) {
            try {
                AlertDialog.Builder(this)
                    .setTitle("Permit Drawing over apps for filter.")
                    .setMessage(R.string.msg_permission_oveapp)
                    .setPositiveButton("Allow") { dialogInterface, which -> onOverlayPermissionAllow(dialogInterface, which) }
                    .setNegativeButton("Cancel", null)
                    .create().show()

            } catch (e: Exception) {}
            // Setting the switch off here fires this listener again with isChecked = false. That
            // second pass stores false and sends STOP_FILTER_ACTION, so the saved state ends up off
            // until permission is granted.
            compoundButton.isChecked = false
            return
        }

        try {
            // A running service gets START_FILTER_ACTION; otherwise it is started with
            // START_SERVICE_ACTION_HIGH. Turning off also goes through startService, delivering
            // STOP_FILTER_ACTION to the service as a command.
            if (isChecked) {
                if (!isServiceRunning(LightColorService::class.java)) {
                    val serviceIntent = Intent(this, LightColorService::class.java)
                    serviceIntent.setAction("START_SERVICE_ACTION_HIGH")
                    startService(serviceIntent)
                } else {
                    val serviceIntent = Intent(this, LightColorService::class.java)
                    serviceIntent.setAction("START_FILTER_ACTION")
                    startService(serviceIntent)
                }
            } else {
                val serviceIntent = Intent(this, LightColorService::class.java)
                serviceIntent.setAction("STOP_FILTER_ACTION")
                startService(serviceIntent)
            }
        } catch (e: Exception) {}
    }

    /**
     * Allow both opens the settings page and starts polling; Cancel leaves the switch off.
     */
    private fun onOverlayPermissionAllow(dialogInterface: DialogInterface, which: Int) {
        requestOverlayPermission()
        startRestartLoop()
    }

    private fun onDarkWallClick(view: View) {
        DNWS_MyApplication.logCustomEvent("HomeScreen", "DarkWallButton")
        val tracker = InterstitialAdManager2.helper.getOrCreateInstance()
        tracker.showInterstitial(this@DNWS_HomeActivity) { openDarkWallList(it) }
    }

    private fun openDarkWallList(result: String) {
        val intent = Intent(this, DNWS_DarkWallActivity::class.java)
            .putExtra("wallnumber", 3)
        startActivity(intent)
    }

    private fun onLightFilterClick(view: View) {
        DNWS_MyApplication.logCustomEvent("HomeScreen", "LightFilterButton")
        InterstitialAdManager2.helper.getOrCreateInstance()
            .showInterstitial(this@DNWS_HomeActivity) { openLightFilter(it) }
    }

    private fun openLightFilter(result: String) {
        val intent = Intent(this, DNWS_LightFilterActivity::class.java)
        startActivity(intent)
    }

    /**
     * Readable from outside; only onCreate assigns it.
     */
    var darkWallRecycler: RecyclerView? = null
        private set

    var nightWallRecycler: RecyclerView? = null
        private set

    /**
     * A non-empty appScreenNum decides the exit: 0 closes every activity in the task affinity, and
     * any other value closes only this screen. A missing app instance, response or value also
     * closes the whole affinity. The restart loop is stopped in every case.
     */
    override fun onBackPressed() {
        if (DNWS_MyApplication.getInstance() != null) {
            if (DNWS_MyApplication.getInstance()!!.apiResponse != null
                && DNWS_MyApplication.getInstance()!!.apiResponse!!.appScreenNum != null &&
                !TextUtils.isEmpty(
                    DNWS_MyApplication.getInstance()!!.apiResponse!!.appScreenNum
                )
            ) {
                if (DNWS_MyApplication.getInstance()!!.apiResponse!!.appScreenNum == "0")
                    finishAffinity()
                else
                    finish()
            } else {
                finishAffinity()
            }
        } else {
            finishAffinity()
        }
        stopRestartLoop()
    }

    private var dayAllWallButton: TextView? = null
    private var nightAllWallButton: TextView? = null
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dnws_activity_home)
        prefs                   = PrefsProvider(this).getPreferences("prefpermission")
        switchMainLayout        = findViewById<LinearLayout>(R.id.laySwitchMain)
        darkWallLayout          = findViewById<LinearLayout>(R.id.btnDarkWall)
        lightFilterLayout       = findViewById<LinearLayout>(R.id.btnLightFilter)
        backImage               = findViewById<ImageView>(R.id.imgBackk)
        darkWallRecycler        = findViewById<RecyclerView>(R.id.rvDarkwallhome)
        dayAllWallButton        = findViewById<TextView>(R.id.btndayAllWall)

        nightWallRecycler       = findViewById<RecyclerView>(R.id.rvnigtwallhome)
        nightAllWallButton      = findViewById<TextView>(R.id.btnnitAllWall)
        filterSwitch            = findViewById<Switch>(R.id.swiEnableFilter)

        // Both strips scroll horizontally.
        darkWallRecycler?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        nightWallRecycler?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)


        // Reads the asset listings on the IO dispatcher and sets the adapters back on the main
        // thread; lifecycleScope cancels this if the activity is destroyed first. Each strip has
        // its own try, so a failing day list still lets the night list load. An empty listing
        // leaves that strip with no adapter.
        lifecycleScope.launch {
            try {
                val dayList = withContext(Dispatchers.IO) { DayWallLoader(assets).load() }
                if (dayList.isNotEmpty()) {
                    darkWallRecycler?.adapter = DayWallAdapter(applicationContext, dayList)
                }
            } catch (e: Exception) {

            }

            try {
                val nightList = withContext(Dispatchers.IO) { NightWallLoader(assets).load() }
                if (nightList.isNotEmpty()) {
                    nightWallRecycler?.adapter = NightWallAdapter(applicationContext, nightList)
                }
            } catch (e: Exception) {

            }
        }

        switchMainLayout?.setOnClickListener { onSwitchMainClick(it) }
        // The listener is attached before the saved state is applied below, so setting the switch
        // there already runs onFilterCheckedChanged.
        filterSwitch?.setOnCheckedChangeListener { compoundButton, isChecked -> onFilterCheckedChanged(compoundButton, isChecked) }

        try {
            val isEnabled = FilterPreference.isEnableLight(this)
            // If setting the switch changes it, the listener runs first: without permission it
            // shows the permission dialog and unchecks the switch again; with permission it sends
            // its own start intent, and this block then sends one more.
            if (isEnabled) {
                filterSwitch?.isChecked = true
                try {
                    if (!isServiceRunning(LightColorService::class.java)) {
                        val serviceIntent = Intent(this, LightColorService::class.java)
                        serviceIntent.setAction("START_SERVICE_ACTION")
                        startService(serviceIntent)
                    } else {
                        val serviceIntent = Intent(this, LightColorService::class.java)
                        serviceIntent.setAction("START_FILTER_ACTION")
                        startService(serviceIntent)
                    }
                } catch (e: Exception) {

                }
            } else {
                filterSwitch?.isChecked = false
            }
        } catch (e: Exception) {}
        val frameLayout = findViewById<FrameLayout>(R.id.frameNativeBanner)
        val relativeLayout = findViewById<RelativeLayout>(R.id.relBanner)
        // Shows or loads a native ad into the banner frame and its container.
        NativeAdManager.showOrLoadNativeAd(this@DNWS_HomeActivity, frameLayout, relativeLayout,1)
        darkWallLayout?.setOnClickListener  { onDarkWallClick(it) }
        lightFilterLayout?.setOnClickListener { onLightFilterClick(it) }
        backImage?.setOnClickListener { onMenuClick(it) }
        dayAllWallButton?.setOnClickListener { onDayAllWallClick(it) }
        nightAllWallButton?.setOnClickListener { onNightAllWallClick(it) }

        try {
            val filter = IntentFilter()
            filter.addAction("filter.state.changed")
            // On API 34 and above the receiver is registered as not exported, so broadcasts from
            // other apps do not reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                registerReceiver(filterStateReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                registerReceiver(filterStateReceiver, filter)
            }
        } catch (e: Exception) {}

       // The update check follows the rule in DNWS_SplashActivity; onResume later completes a
       // download once it has finished.
       if (DNWS_SplashActivity.shouldCheckForUpdate(this)) {
            Navigator.checkForUpdate(this)
        }
    }

    private var backImage: ImageView? = null

    private fun onMenuClick(view: View) {
        val intent = Intent(this, SettingsActivity::class.java)
        startActivity(intent)
        DNWS_MyApplication.logCustomEvent("HomeScreen", "MenuButton")
    }

    private fun onDayAllWallClick(view: View) {
        DNWS_MyApplication.logCustomEvent("HomeScreen", "DayAllWallButton")
        val tracker = InterstitialAdManager2.helper.getOrCreateInstance()
        tracker.showInterstitial(this@DNWS_HomeActivity) { openDayWallList(it) }
    }

    private fun openDayWallList(result: String) {
        val intent = Intent(this, DNWS_DarkWallActivity::class.java)
            .putExtra("wallnumber", 1)
        startActivity(intent)
    }

    /**
     * Re-applies the filter after a resume, only when it is saved as on and the overlay permission
     * is held. A running service gets START_FILTER_ACTION; otherwise START_SERVICE_ACTION starts
     * it, while the switch path uses START_SERVICE_ACTION_HIGH.
     */
    private fun restartLightService() {
        if (!FilterPreference.isEnableLight(this)) return
        if (!Settings.canDrawOverlays(this)) return
        try {
            if (!isServiceRunning(LightColorService::class.java)) {
                val serviceIntent = Intent(this, LightColorService::class.java)
                serviceIntent.setAction("START_SERVICE_ACTION")
                startService(serviceIntent)
            } else {
                val serviceIntent = Intent(this, LightColorService::class.java)
                serviceIntent.setAction("START_FILTER_ACTION")
                startService(serviceIntent)
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Unregistering throws if registration failed in onCreate; the empty catch absorbs that so
     * super.onDestroy still runs.
     */
    override fun onDestroy() {

        try {
            unregisterReceiver(filterStateReceiver)
        } catch (e: Exception) { }
        super.onDestroy()
        stopRestartLoop()
    }

    /**
     * Runs on the IO dispatcher from onCreate; its list feeds DayWallAdapter.
     */
    private class DayWallLoader(private val assets: AssetManager) {

        /**
         * Prefixes each asset name with its folder, e.g. "a.jpg" becomes "daywallpapers/a.jpg", and
         * shuffles them. A null listing yields an empty list.
         */
        fun load(): ArrayList<String> {
            val files = assets.list("daywallpapers")
            if (files != null) {
                val paths = ArrayList<String>(files.size).apply {
                    for (file in files) add("daywallpapers/$file")
                }
                return ArrayList(paths.shuffled())
            }
            return ArrayList()
        }
    }

    
    /**
     * Inner so its click handlers can show the interstitial and start activities from the
     * enclosing screen. Each tile loads one asset path into its image and opens the full day list
     * when tapped.
     */
    inner class DayWallAdapter(
        private val context   : Context,
        private val imageList : ArrayList<String>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayWallHolder  =
            DayWallHolder(LayoutInflater.from(parent.context).inflate(R.layout.dnws_item_wall_home, parent, false))

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindItem(holder as DayWallHolder, position)
        }

        override fun getItemCount(): Int = 6   // always shows 6 tiles regardless of actual list size

        fun bindItem(holder: DayWallHolder, position: Int) {
            try {
                val path  = "file:///android_asset/${imageList[position]}"
                Glide.with(context).load(path).centerCrop()
                    .override(450, 800)
                    .into(holder.imageView)
            } catch (ex: Exception) {

            }

            holder.itemView.setOnClickListener { onDayItemClick(it) }
        }

        /**
         * Every tile opens the same list, wallnumber 1, whichever image was tapped.
         */
        private fun onDayItemClick(v: View) {
            DNWS_MyApplication.logCustomEvent("HomeScreen", "DayWall_Item")
            val tracker = InterstitialAdManager2.helper.getOrCreateInstance()
            tracker.showInterstitial(this@DNWS_HomeActivity) { openDayWall(it) }
        }

        private fun openDayWall(result: String) {
            val intent = Intent(this@DNWS_HomeActivity, DNWS_DarkWallActivity::class.java)
                .putExtra("wallnumber", 1)
            startActivity(intent)
        }

        inner class DayWallHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val imageView        = itemView.findViewById<ImageView>(R.id.img_wallpaper)
            private val itemBackground   = itemView.findViewById<RelativeLayout>(R.id.r_itembg)
        }
    }

    /**
     * Works like DayWallLoader over the blackwallpapers asset folder: each name gets that folder
     * as its prefix, the list is shuffled, and a null listing gives an empty list.
     */
    private class NightWallLoader(private val assets: AssetManager) {

        fun load(): ArrayList<String> {
            val files = assets.list("blackwallpapers")
            if (files != null) {
                val paths = ArrayList<String>(files.size).apply {
                    for (file in files) add("blackwallpapers/$file")
                }
                return ArrayList(paths.shuffled())
            }
            return ArrayList()
        }
    }

    /**
     * Same structure as DayWallAdapter for the night strip, with a smaller 250 by 600 pixel target
     * and wallnumber 2 on click.
     */
    inner class NightWallAdapter(
        private val context   : Context,
        private val imageList : ArrayList<String>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NightWallHolder  =
            NightWallHolder(LayoutInflater.from(parent.context).inflate(R.layout.dnws_item_wall_home, parent, false))

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindItem(holder as NightWallHolder, position)
        }

        override fun getItemCount(): Int = 6   // always shows 6 tiles regardless of actual list size

        fun bindItem(holder: NightWallHolder, position: Int) {
            try {
                val path  = "file:///android_asset/${imageList[position]}"
                Glide.with(context).load(path).centerCrop()
                    .override(250, 600)
                    .into(holder.imageView)
            } catch (ex: Exception) {

            }

            holder.itemView.setOnClickListener { onNightItemClick(it) }
        }

        private fun onNightItemClick(v: View) {
            DNWS_MyApplication.logCustomEvent("HomeScreen", "NitWall_Item")
            val tracker = InterstitialAdManager2.helper.getOrCreateInstance()
            tracker.showInterstitial(this@DNWS_HomeActivity) { openNightWall(it) }
        }

        private fun openNightWall(result: String) {
            val intent = Intent(this@DNWS_HomeActivity, DNWS_DarkWallActivity::class.java)
                .putExtra("wallnumber", 2)
            startActivity(intent)
        }

        inner class NightWallHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val imageView        = itemView.findViewById<ImageView>(R.id.img_wallpaper)
            private val itemBackground   = itemView.findViewById<RelativeLayout>(R.id.r_itembg)
        }
    }
    /**
     * ratePending lives in the companion, so all instances of this screen share it and it outlives
     * any one of them. Being private, it changes only through setRateFlag, and onResume reads it
     * as the last gate for the rating dialog.
     */
    companion object {

        fun setRateFlag(value: Boolean) { ratePending = value }

        private var ratePending = false
    }


}
