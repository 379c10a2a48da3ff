/*
 * Runs a settings screen for a screen light filter: an on/off switch, a fullscreen (navigation)
 * switch, a GPU switch, and seek bars for colour temperature, intensity and dim. Each control
 * saves its value through FilterPreference and then either starts LightColorService with an action
 * string or, after a short delay, broadcasts "reset_update" within the app's own package so the
 * filter reloads. A receiver registered from onStart to onStop listens for "filter.state.changed"
 * and resyncs the enable switch; onResume does the same, then starts or refreshes the service 1.5
 * s later. Turning the filter on without overlay permission shows a dialog, opens the system
 * overlay settings, and polls every 500 ms until permission is granted, then relaunches this
 * screen.
 */
package com.app.nightmode.darkmode

import android.app.ActivityManager
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.app.nightmode.darkmode.FilterServices.FilterConstant
import com.app.nightmode.darkmode.FilterServices.FilterPreference
import com.app.nightmode.darkmode.FilterServices.LightColorService
import com.app.nightmode.darkmode.FilterServices.LightRefreshInterface
import com.app.nightmode.darkmode.Views.ThemeCircleView

import ads.NativeAdManager
import ads.PrefsProvider


import kotlin.math.roundToInt

/**
 * Holds the screen's views and timers; views are nullable because they are looked up in onCreate,
 * and later code reaches them through safe calls.
 */
class DNWS_LightFilterActivity : AppCompatActivity(), LightRefreshInterface {
    private var enableSwitch: Switch? = null
    private var fullscreenSwitch: Switch? = null
    private var gpuSwitch: Switch? = null

    private var tempSeek: SeekBar? = null
    private var intensitySeek: SeekBar? = null
    private var dimSeek: SeekBar? = null

    private var tempLabel: TextView? = null
    private var intensityLabel: TextView? = null
    /**
     * Readable from outside but assigned only in onCreate; the dim listener writes the dim
     * percentage into it.
     */
    var dimLabel: TextView? = null
        private set

    private var tempCircle: ThemeCircleView? = null
    private var intensityCircle: ThemeCircleView? = null
    var dimCircle: ThemeCircleView? = null
        private set

    // Last progress reported by any of the seek bars, shared between their listeners
    var seekProgress: Int = 0
    /**
     * Whether the last onProgressChanged of any bar came from a touch; each onStopTrackingTouch
     * reuses it to decide whether to save.
     */
    var seekFromUser: Boolean = false

    private var prefs: SharedPreferences? = null

    private var permissionHandler: Handler? = null
    private var permissionRunnable: Runnable? = null
    /**
     * Action waiting for actionRunnable; a newer scheduleBroadcast call overwrites it before the
     * delay ends.
     */
    private var pendingAction: String? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    private var navHandler: Handler? = null
    private var navRunnable: Runnable? = null

    private var mainSwitchLayout: LinearLayout? = null
    private var fullscreenLayout: LinearLayout? = null
    private var gpuLayout: LinearLayout? = null

    /**
     * Sends the pending action as a broadcast limited to this app's package through setPackage,
     * then clears it so a stray run sends nothing.
     */
    private val actionRunnable = Runnable {
        try {
            pendingAction?.let { action ->
                val intent = Intent(action).setPackage(packageName)
                sendBroadcast(intent)
            }
            pendingAction = null
        } catch (_: Exception) {
        }
    }

    /**
     * Debounces broadcasts: the queued runnable is removed before reposting, so a burst of calls
     * within 100 ms sends only the last action once. For example, two quick GPU toggles give a
     * single "reset_update" broadcast, 100 ms after the second toggle.
     */
    private fun scheduleBroadcast(action: String) {
        try {
            mainHandler.removeCallbacks(actionRunnable)
            pendingAction = action
            mainHandler.postDelayed(actionRunnable, 100)
        } catch (_: Exception) {
        }
    }

    /**
     * Reads the enabled flag from FilterPreference rather than from the intent, so the switch
     * follows the stored state.
     */
    private val stateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                if (intent.action == "filter.state.changed") {
                    syncEnableSwitch(FilterPreference.isEnableLight(context))
                }
            } catch (_: Exception) {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dnws_activity_light_filter)

        // Back press
        val imgBack = findViewById<ImageView>(R.id.imgBackk)
        imgBack.setOnClickListener {
            onBackPressed()
            DNWS_MyApplication.logCustomEvent("LightFilterScreen", "BackPress")

        }

        // Multi-process preferences under "sh_pref_set"; only the fullscreen switch's
        // "keyFullscLight" flag is kept here, apart from FilterPreference.
        prefs = PrefsProvider(this)
            .getMultiProcessPreferences("sh_pref_set")

        fullscreenSwitch = findViewById(R.id.swiFullscn)
        enableSwitch = findViewById(R.id.swiEnableFilter)
        gpuSwitch = findViewById(R.id.swiGPURender)

        mainSwitchLayout = findViewById(R.id.laySwitchMain)
        fullscreenLayout = findViewById(R.id.layoutSwitchFullscreen)
        gpuLayout = findViewById(R.id.layoutSwitchGPURender)

        // Circles
        tempCircle = findViewById(R.id.viewCircleTemp)
        intensityCircle = findViewById(R.id.viewCircleIntensity)
        dimCircle = findViewById(R.id.viewCircleDim)

        // Labels
        tempLabel = findViewById(R.id.header_tempseek)
        intensityLabel = findViewById(R.id.header_Intensityseek)
        dimLabel = findViewById(R.id.header_Dimseek)

        // Seek bars
        tempSeek = findViewById(R.id.seekBarTemp)
        intensitySeek = findViewById(R.id.seekBarIntensity)
        dimSeek = findViewById(R.id.seekBarDim)

        // Row clicks
        mainSwitchLayout?.setOnClickListener {
            enableSwitch?.toggle()
            DNWS_MyApplication.logCustomEvent("LightFilterScreen", "MainSwitch")
        }
        fullscreenLayout?.setOnClickListener {
            fullscreenSwitch?.toggle()
            DNWS_MyApplication.logCustomEvent("LightFilterScreen", "FullscreenSwitch")
        }
        gpuLayout?.setOnClickListener {
            gpuSwitch?.toggle()
            DNWS_MyApplication.logCustomEvent("LightFilterScreen", "GpuSwitch")
        }
// Banner Ad
        val adContainer: FrameLayout = findViewById(R.id.frameNativeBanner)
        val shimmerContainer: RelativeLayout = findViewById(R.id.relBanner)

        NativeAdManager.showOrLoadNativeAd(
            this,
            adContainer,
            shimmerContainer,
            1
        )

        // Fullscreen switch initial state
        try {
            val preference = prefs
            // A missing key counts as on, so the fullscreen switch starts checked on first launch.
            // Its listener is attached later, so this initial set neither saves nor broadcasts.
            if (preference != null && preference.getBoolean("keyFullscLight", true)) {
                fullscreenSwitch?.isChecked = true
            } else {
                fullscreenSwitch?.isChecked = false
            }
        } catch (_: Exception) {
        }

        DNWS_HomeActivity.setRateFlag(true)

        // ON/OFF listeners
        fullscreenSwitch?.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { compoundButton: CompoundButton?, checked: Boolean ->
            try {
                val editor = prefs?.edit()

                // Both branches clear the fullscreen flag and differ only in the navigation flag
                // and the stored "keyFullscLight" value, so this switch drives the navigation
                // setting.
                if (checked) {
                    FilterPreference.setNavigation(this, true)
                    FilterPreference.setFullscreen(this, false)
                    editor?.putBoolean("keyFullscLight", true)
                    editor?.apply()

                    // Cancels a reset still waiting from an earlier toggle, so quick toggling
                    // leaves only the newest 300 ms timer.
                    try {
                        if (navHandler != null && navRunnable != null) {
                            navHandler!!.removeCallbacks(navRunnable!!)
                        }
                    } catch (_: Exception) {
                    }

                    // Handler() binds to the calling thread's looper, here the main thread running
                    // the listener; the reset then goes through the 100 ms debounce, about 400 ms
                    // after the toggle.
                    navHandler = Handler()
                    navRunnable = Runnable {
                        try {
                            scheduleBroadcast("reset_update")
                        } catch (_: Exception) {
                        }
                    }
                    navHandler!!.postDelayed(navRunnable!!, 300)
                } else {
                    FilterPreference.setNavigation(this, false)
                    FilterPreference.setFullscreen(this, false)
                    editor?.putBoolean("keyFullscLight", false)
                    editor?.apply()

                    // Same cancel and repost as the checked branch, so the order of toggles does
                    // not matter to the timer.
                    try {
                        if (navHandler != null && navRunnable != null) {
                            navHandler!!.removeCallbacks(navRunnable!!)
                        }
                    } catch (_: Exception) {
                    }

                    navHandler = Handler()
                    navRunnable = Runnable {
                        try {
                            scheduleBroadcast("reset_update")
                        } catch (_: Exception) {
                        }
                    }
                    navHandler!!.postDelayed(navRunnable!!, 300)
                }
            } catch (_: Exception) {
            }
        })

        // The button is passed on as non-null; onEnableToggled may uncheck it, which re-enters
        // this listener with checked false.
        enableSwitch?.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { button: CompoundButton?, checked: Boolean ->
            onEnableToggled(
                button!!, checked
            )
        })

        // Saves the GPU flag and asks the filter to reload through the debounced broadcast.
        gpuSwitch?.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { compoundButton: CompoundButton?, checked: Boolean ->
            try {
                FilterPreference.setGpuRendering(this, checked)
                scheduleBroadcast("reset_update")
            } catch (_: Exception) {
            }
        })

        // Temperature progress is an offset from 1000 K, so 0..4000 covers 1000..5000 K; dim stops
        // at 75.
        tempSeek?.max = 4000
        dimSeek?.max = 75

        tempSeek?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // These shared fields hold whichever bar reported last, so onStopTrackingTouch
                // first takes its own bar's progress.
                seekProgress = progress
                seekFromUser = fromUser
                applyTemperature(progress, fromUser)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                seekProgress = seekBar.progress
                applyTemperature(seekProgress, seekFromUser)
                // Progress 2500 is 3500 K, the point where applyTemperature switches to
                // Energizing; the warning only appears when a drag ends above it.
                if (seekBar.progress > 2500) {
                    showTempWarning()
                }
            }
        })

        intensitySeek?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                seekProgress = progress
                seekFromUser = fromUser
                applyIntensity(progress, fromUser)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // A null bar keeps the last shared value, which may have come from another bar.
                seekProgress = seekBar?.progress ?: seekProgress
                applyIntensity(seekProgress, seekFromUser)
            }
        })

        dimSeek?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                seekProgress = progress
                seekFromUser = fromUser
                // Alpha scales progress out of 100 while the bar stops at 75, so the darkest
                // preview has alpha 75/100*255 = 191.25, rounded to 191.
                val alpha = (progress.toFloat() / 100f) * 255f
                try {
                    val dim = Color.argb(
                        alpha.roundToInt(), 0, 0, 0
                    )
                    // The label scales to the bar's 75, so progress 75 shows 100 and progress 30
                    // shows 40.
                    dimLabel?.text =
                        ((progress * 100 / 75.0f).toInt()).toString()
                    dimCircle?.setColor(dim)
                } catch (ignored: Exception) {
                }
                // Only touches are saved, so the progress set in onCreate from stored values
                // updates the preview without writing it back.
                if (fromUser) FilterPreference.setdim(this@DNWS_LightFilterActivity, progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // Repeats the preview and save with the bar's final progress, using the touch flag
            // left by the last onProgressChanged of any bar.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                seekProgress = seekBar.progress
                try {
                    val alpha = (seekProgress.toFloat() / 100f) * 255f
                    val dim = Color.argb(
                        alpha.roundToInt(), 0, 0, 0
                    )
                    dimLabel?.text =
                        ((seekProgress * 100 / 75.0f).toInt()).toString()
                    dimCircle?.setColor(dim)
                } catch (_: Exception) {
                }
                if (seekFromUser) FilterPreference.setdim(this@DNWS_LightFilterActivity, seekProgress)
            }
        })

        try {
            // The switch is restored only when the stored flag and overlay permission both hold.
            // Setting isChecked fires the attached enable listener whenever the state actually
            // changes.
            if (FilterPreference.isEnableLight(this) && Settings.canDrawOverlays(this)) {
                enableSwitch?.isChecked = true
                try {
                    // START_SERVICE_ACTION when the service is not found running, otherwise
                    // START_FILTER_ACTION to the running instance.
                    if (!isServiceRunning(LightColorService::class.java)) {
                        val intent = Intent(this, LightColorService::class.java)
                        intent.action = "START_SERVICE_ACTION"
                        startService(intent)
                    } else {
                        val intent = Intent(this, LightColorService::class.java)
                        intent.action = "START_FILTER_ACTION"
                        startService(intent)
                    }
                } catch (e: Exception) {
                }
            } else {
                enableSwitch?.isChecked = false
            }
        } catch (_: Exception) {
        }

        try {
            if (FilterPreference.isGpuRendering(this)) {
                gpuSwitch?.isChecked = true
            } else {
                gpuSwitch?.isChecked = false
            }
        } catch (_: Exception) {
        }

        try {
            // Stored kelvin is turned back into an offset, e.g. 3000 K gives progress 2000. These
            // sets fire the listeners with fromUser false, so labels and circles update without
            // saving.
            tempSeek?.progress = FilterPreference.colorTemperature(this) - 1000
            intensitySeek?.progress = FilterPreference.maxIntesity(this)
            dimSeek?.progress = FilterPreference.dim(this)
        } catch (_: Exception) {
        }
    }

    override fun onStart() {
        super.onStart()
        try {
            val filter = IntentFilter()
            filter.addAction("filter.state.changed")
            // From API 34 the receiver is registered as not exported, so only broadcasts from
            // within the app reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                registerReceiver(stateReceiver, filter, RECEIVER_NOT_EXPORTED)
            } else {
                registerReceiver(stateReceiver, filter)
            }
        } catch (_: Exception) {
        }
    }

    override fun onStop() {
        super.onStop()
        // onStart registers it again, and onResume re-reads the filter state.
        try {
            // If this throws because nothing is registered, the catch absorbs it.
            unregisterReceiver(stateReceiver)
        } catch (_: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            // Resyncs right away; without overlay permission this turns the switch off, which
            // saves the filter as disabled.
            syncEnableSwitch(FilterPreference.isEnableLight(this))

            // A local handler on the main looper, separate from the field of the same name, so
            // removing actionRunnable there does not cancel this post.
            val mainHandler = Handler(Looper.getMainLooper())
            mainHandler.postDelayed({
                // The flag and permission are read again when the delayed block runs, so a change
                // within those 1.5 s is honoured.
                if (FilterPreference.isEnableLight(this) && android.provider.Settings.canDrawOverlays(
                        this
                    )
                ) {
                    try {
                        if (!isServiceRunning(LightColorService::class.java)) {
                            val intent = Intent(this, LightColorService::class.java)
                            intent.action = "START_SERVICE_ACTION"
                            startService(intent)
                        } else {
                            val intent = Intent(this, LightColorService::class.java)
                            intent.action = "START_FILTER_ACTION"
                            startService(intent)
                        }
                    } catch (_: Exception) {
                    }
                }
            }, 1500)
        } catch (_: Exception) {
        }
    }

    override fun onDestroy() {
        try {
            // If onStop has already unregistered the receiver, unregisterReceiver throws
            // IllegalArgumentException, which the catch absorbs.
            unregisterReceiver(stateReceiver)
        } catch (_: Exception) {
        }
        super.onDestroy()
        // Removes any pending permission poll so it cannot relaunch the screen after this instance
        // is destroyed.
        stopPermissionWatch()
    }

    /**
     * Without overlay permission the switch is forced off whatever enabled says. That fires
     * onEnableToggled(false), which saves the filter as disabled and sends STOP_FILTER_ACTION.
     */
    private fun syncEnableSwitch(enabled: Boolean) {
        try {
            if (android.provider.Settings.canDrawOverlays(this@DNWS_LightFilterActivity)) {
                val sw = enableSwitch
                // Only a real change is written, so a matching state does not re-run
                // onEnableToggled and restart the service.
                if (sw != null && sw.isChecked != enabled) {
                    sw.isChecked = enabled
                }
            } else {
                enableSwitch?.isChecked = false
            }
        } catch (_: Exception) {
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Stops the permission poll so it cannot bring this screen back after the user leaves it.
        stopPermissionWatch()
    }

    /**
     * Turning off always takes the first branch, because !checked passes the test without
     * permission. Turning on with permission saves the flag and sends START_SERVICE_ACTION_HIGH
     * when the service is not found running, or START_FILTER_ACTION otherwise.
     */
    private fun onEnableToggled(btn: CompoundButton, checked: Boolean) {
        try {
            // With permission this value is replaced by checked on the next line; without it, the
            // flag is corrected when the switch is unchecked below.
            FilterPreference.setLightEnable(this, true)
            if (android.provider.Settings.canDrawOverlays(this) || !checked) {
                FilterPreference.setLightEnable(this, checked)
                try {
                    if (checked) {
                        if (!isServiceRunning(LightColorService::class.java)) {
                            val intent = Intent(this, LightColorService::class.java)
                            intent.action = "START_SERVICE_ACTION_HIGH"
                            startService(intent)
                        } else {
                            val intent = Intent(this, LightColorService::class.java)
                            intent.action = "START_FILTER_ACTION"
                            startService(intent)
                        }
                    } else {
                        val intent = Intent(this, LightColorService::class.java)
                        intent.action = "STOP_FILTER_ACTION"
                        startService(intent)
                    }
                } catch (ignore: Exception) {
                }
                // Returning here skips the dialog and the uncheck, so only a missing permission or
                // a failure reaches them.
                return
            }
        } catch (_: Exception) {
        }
        // Overlay permission is missing or enabling failed: ask for the permission
        try {
            // Allow opens the overlay settings and starts polling; Cancel only closes the dialog.
            AlertDialog.Builder(this).setTitle("Permit Drawing over apps for filter.")
                .setMessage(R.string.msg_permission_oveapp)
                .setPositiveButton("Allow") { dialog: DialogInterface?, which: Int ->
                    requestOverlayPermission()
                    startPermissionWatch()
                }.setNegativeButton("Cancel", null).create().show()
        } catch (ignored: Exception) {
        }
        // Unchecking re-enters the listener with checked false, which takes the first branch: the
        // flag is saved as false and STOP_FILTER_ACTION is sent, so the switch and stored state
        // both end up off.
        btn.isChecked = false
    }

    /**
     * Does nothing when permission is already granted; otherwise opens the overlay settings for
     * this package with request code 28 and shows a short toast.
     */
    private fun requestOverlayPermission() {
        try {
            if (!android.provider.Settings.canDrawOverlays(this@DNWS_LightFilterActivity)) {
                startActivityForResult(
                    Intent(
                        android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + packageName)
                    ), 28
                )
                Toast.makeText(this, "Enable for " + getString(R.string.app_name), Toast.LENGTH_SHORT).show()
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Progress 0 is raised to 1, so the preview is never fully transparent and a saved intensity
     * is never 0.
     */
    private fun applyIntensity(progress: Int, fromUser: Boolean) {
        var progress = progress
        if (progress <= 0) progress = 1
        try {
            // Reads the saved temperature, so the intensity circle picks up a new temperature only
            // the next time this method runs.
            val base = FilterConstant.getColorOfTemperature(
                FilterPreference.colorTemperature(this)
            )
            // Alpha comes from progress out of 100, e.g. progress 40 gives 0.4*255 = 102, combined
            // with the RGB of the temperature colour.
            val alpha = (progress.toFloat() / 100f) * 255f
            val filter = Color.argb(
                alpha.roundToInt(),
                Color.red(base),
                Color.green(base),
                Color.blue(base)
            )
            intensityLabel?.text = "" + progress
            intensityCircle?.setColor(filter)
            if (fromUser) FilterPreference.setmaxIntesity(this, progress)
        } catch (_: Exception) {
        }
    }

    /**
     * Turns the offset back into kelvin, e.g. progress 2500 is 3500 K and still reads Relaxing,
     * while 3501 K and up read Energizing.
     */
    private fun applyTemperature(progress: Int, fromUser: Boolean) {
        val kelvin = progress + 1000
        try {
            val tempColor = FilterConstant.getColorOfTemperature(kelvin)
            val mood = if (kelvin > 3500) "Energizing" else "Relaxing"
            tempLabel?.text = "Color temperature " + kelvin + "k " + mood
            tempCircle?.setColor(tempColor)
            if (fromUser) FilterPreference.setTemperature(this, kelvin)
        } catch (_: Exception) {
        }
    }

    /**
     * Shown only while "temp_dialog" in the "app" preferences is true, which is also the default
     * when missing.
     */
    private fun showTempWarning() {
        try {
            val prefs = PrefsProvider(this)
                .getPreferences("app")
            if (prefs != null && prefs.getBoolean("temp_dialog", true)) {
                val alertDialog = AlertDialog.Builder(this).setTitle("Caution")
                    .setMessage("Color temperature over " + 3500 + "K won't help you sleep!")
                    .setPositiveButton("OK", null).setNegativeButton(
                        "Don't show again"
                    ) { dialog: DialogInterface, which: Int ->
                        try {
                            val p = PrefsProvider(this)
                                .getPreferences("app")
                            if (p != null) {
                                // Written with commit, so later drags past 3500 K find the flag
                                // false and show nothing.
                                p.edit()?.putBoolean("temp_dialog", false)?.commit()
                            }
                        } catch (_: Exception) {
                        }
                        dialog.dismiss()
                    }.create()

                // On the main thread, as when called from onStopTrackingTouch, runOnUiThread runs
                // the block immediately.
                runOnUiThread {
                    try {
                        alertDialog.show()
                    } catch (_: Exception) {
                    }
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Compares this class name against each entry ActivityManager.getRunningServices returns; any
     * failure counts as not running, which makes callers send a start action instead of the
     * refresh.
     */
    private fun isServiceRunning(serviceClass: Class<*>): Boolean {
        try {
            val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
            for (service in manager.getRunningServices(Int.MAX_VALUE)) {
                if (serviceClass.name == service.service.className) {
                    return true
                }
            }
        } catch (_: Exception) {
        }
        return false
    }

    // Permission Watchdog
    private fun startPermissionWatch() {
        // Stopping first means pressing Allow more than once still leaves a single poll loop.
        stopPermissionWatch()
        permissionHandler = Handler(Looper.getMainLooper())
        permissionRunnable = object : Runnable {
            override fun run() {
                try {
                    // Once granted, the loop stops and the screen relaunches itself with
                    // CLEAR_TOP, NEW_TASK and REORDER_TO_FRONT before finishing this instance;
                    // until then it reposts itself every 500 ms.
                    if (android.provider.Settings.canDrawOverlays(this@DNWS_LightFilterActivity)) {
                        stopPermissionWatch()
                        val intent = Intent(
                            this@DNWS_LightFilterActivity, DNWS_LightFilterActivity::class.java
                        )
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        startActivity(intent)
                        finish()
                    } else {
                        permissionHandler?.postDelayed(this, 500)
                    }
                } catch (_: Exception) {
                }
            }
        }
        // The first check runs at once on the main looper, so the checks and the relaunch happen
        // on the UI thread.
        permissionHandler?.post(permissionRunnable!!)
    }

    /**
     * Works when no poll is pending: the null check skips removal and both fields are cleared
     * either way, so onBackPressed and onDestroy can both call it.
     */
    private fun stopPermissionWatch() {
        try {
            if (permissionHandler != null && permissionRunnable != null) {
                permissionHandler?.removeCallbacks(permissionRunnable!!)
            }
        } catch (_: Exception) {
        }
        permissionHandler = null
        permissionRunnable = null
    }
}
