/*
 * Turns the camera torch on and off from a toggle button and runs an SOS blink, keeping a stored
 * torch status and LightColorService in step with the torch. onCreate picks the first camera that
 * reports a flash, asks for camera permission when it is missing, and wires up the buttons.
 * setFlashLight is the main path: it drives the torch, the button icon, FilterPreference and the
 * service intents. SOS blinking goes through setTorch on a main-thread Handler and leaves torchOn
 * and the stored status alone, so the toggle, back press and onDestroy each call stopSos to end
 * it. onResume reapplies the stored status whenever the screen returns, and closes the screen if a
 * new intent arrived just before.
 */
package com.app.nightmode.darkmode

import android.Manifest
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.app.nightmode.darkmode.FilterServices.FilterPreference
import com.app.nightmode.darkmode.FilterServices.LightColorService

import ads.NativeAdManager

class FlashActivity : AppCompatActivity() {

    /**
     * True while the SOS blink loop is scheduled; the SOS button reads it to choose between
     * startSos and stopSos.
     */
    private var sosActive = false
    /**
     * Current phase of the SOS blink, flipped on each tick and passed straight to setTorch.
     */
    private var sosBlinkOn: Boolean = false
    /**
     * elapsedRealtime in ms of the last onNewIntent, which onResume compares against; its start
     * value of 0 makes the difference equal the device uptime, far above 100.
     */
    private var lastIntentTime: Long = 0
    /**
     * Kept alongside sosRunnable so a later startSos or stopSos can remove the pending post.
     */
    private var sosHandler: Handler? = null
    private var sosRunnable: Runnable? = null

    private var cameraManager: CameraManager? = null

    val backBTN: ImageView by lazy {
        findViewById<ImageView>(R.id.imgBackk)
    }

    val switchflashBtn: ImageView by lazy {
        findViewById<ImageView>(R.id.imgSwitchFlash)
    }

    val sosbtn: TextView by lazy {
        findViewById<TextView>(R.id.btnSOS)
    }

    /**
     * Scans the services ActivityManager reports as running for one whose class name matches; any
     * exception counts as not running, which leads setFlashLight to send START_SERVICE_ACTION.
     */
    private fun isServiceRunning(serviceClass: Class<*>): Boolean {
        try {
            val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
            for (service in manager.getRunningServices(Int.MAX_VALUE)) {
                if (serviceClass.name == service.service.className) {
                    return true
                }
            }
        } catch (e: Exception) {
        }
        return false
    }

    /**
     * super runs first and finishes the screen; the torch, the stored status and the SOS loop are
     * then switched off, and any failure is swallowed.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        try {
            setFlashLight(false)
            FilterPreference.setTorchStatus(this, false)
            stopSos()
        } catch (e: Exception) {

        }
    }

    private var cameraId: String? = ""

    /**
     * Torch state last applied by setFlashLight or the toggle; SOS blinking changes the torch
     * without updating it.
     */
    private var torchOn = false

    /**
     * Registered as a field initializer so it exists before the activity starts, as
     * registerForActivityResult requires. Granting turns the torch on at once; refusing clears the
     * stored status, tells LightColorService to stop its flash, shows a toast and closes the
     * screen.
     */
    private val permissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            setFlashLight(true)
        } else {
            try {
                try {
                    FilterPreference.setTorchStatus(this, false)
                    try {
                        val serviceIntent = Intent(this, LightColorService::class.java)
                        serviceIntent.action = "STOP_FLASH_ACTION"
                        startService(serviceIntent)
                    } catch (e: Exception) {
                    }
                } catch (e: Exception) {
                }
            } catch (e: Exception) {
            }
            Toast.makeText(this, "Camera permission denied", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_flash)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        DNWS_MyApplication.logCustomEvent("FlashScreen", "OnCreate")

        backBTN.setOnClickListener {
            onBackPressed()
            DNWS_MyApplication.logCustomEvent("FlashScreen", "BackPress")
        }

        // Takes the first camera whose characteristics report FLASH_INFO_AVAILABLE as true; if
        // none does, cameraId is null and setFlashLight skips setTorchMode.
        cameraManager = getSystemService(CAMERA_SERVICE) as CameraManager?
        cameraId = cameraManager?.cameraIdList?.firstOrNull { id ->
            cameraManager?.getCameraCharacteristics(id)
                ?.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
        }

        NativeAdManager.showOrLoadNativeAd(
            this,
            findViewById<FrameLayout>(R.id.frameNativeBanner),
            findViewById<RelativeLayout>(R.id.relBanner),
            0
        )

        // Without camera permission, the stored status is cleared and the service is told to stop
        // its flash before the request is shown, so the status reads off while the request is
        // pending.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            try {
                try {
                    FilterPreference.setTorchStatus(this, false)

                    try {
                        val serviceIntent = Intent(this, LightColorService::class.java)
                        serviceIntent.action = "STOP_FLASH_ACTION"
                        startService(serviceIntent)
                    } catch (e: Exception) {
                    }
                } catch (e: Exception) {

                }
            } catch (e: Exception) {

            }
            permissionLauncher.launch(Manifest.permission.CAMERA)
        }

        // Ending SOS first turns its blink off; the toggle then flips torchOn and applies it.
        switchflashBtn.setOnClickListener {
            stopSos()
            torchOn = !torchOn
            setFlashLight(torchOn)
        }

        sosbtn.setOnClickListener {
            if (!sosActive) startSos() else stopSos()
        }
    }

    /**
     * An exception from setTorchMode, for example when the camera is busy, skips the rest of the
     * try and lands in the catch, which forces torchOn false, the off icon, a false status and
     * STOP_FLASH_ACTION. Passing backPressed as true closes the screen afterwards.
     */
    private fun setFlashLight(on: Boolean, backPressed: Boolean = false) {
        try {
            cameraId?.let { cameraManager?.setTorchMode(it, on) }

            torchOn = on

            switchflashBtn.setImageResource(
                when (torchOn) {
                    false -> R.drawable.switch_flash_off      // Image when flash is OFF
                    true -> R.drawable.switch_flash_on        // Image when flash is ON
                }
            )

            // Turning on without overlay permission leaves the stored status true and sends no
            // intent. Otherwise the status follows torchOn: turning on sends START_SERVICE_ACTION
            // if the service is not running, or START_FLASH_ACTION if it is, and turning off sends
            // STOP_FLASH_ACTION.
            try {
                try {
                    FilterPreference.setTorchStatus(this, true)
                    if (!Settings.canDrawOverlays(this) && torchOn) {

                    } else {
                        FilterPreference.setTorchStatus(this, torchOn)
                        if (torchOn) {
                            try {

                                if (!isServiceRunning(LightColorService::class.java)) {
                                    val serviceIntent =
                                        Intent(this, LightColorService::class.java)
                                    serviceIntent.action = "START_SERVICE_ACTION"
                                    startService(serviceIntent)
                                } else {
                                    val serviceIntent =
                                        Intent(this, LightColorService::class.java)
                                    serviceIntent.action = "START_FLASH_ACTION"
                                    startService(serviceIntent)
                                }
                            } catch (e: Exception) {
                            }
                        } else {
                            try {


                                val serviceIntent = Intent(this, LightColorService::class.java)
                                serviceIntent.action = "STOP_FLASH_ACTION"
                                startService(serviceIntent)
                            } catch (e: Exception) {
                            }
                        }
                    }
                } catch (e: Exception) {

                }
            } catch (e: Exception) {

            }
            // Rewrites the status from torchOn on every pass that reaches here, whatever the
            // branch above did.
            FilterPreference.setTorchStatus(this, torchOn)
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                FilterPreference.setTorchStatus(this, false)
                torchOn = false
                switchflashBtn.setImageResource(R.drawable.switch_flash_off)
                try {
                    val serviceIntent = Intent(this, LightColorService::class.java)
                    serviceIntent.action = "STOP_FLASH_ACTION"
                    startService(serviceIntent)
                } catch (e: Exception) {
                }
            } catch (e: Exception) {

            }
        }
        if (backPressed) {
            onBackPressed()
        }
    }

    private fun startSos() {
        sosActive = true

        // If WB (flash) ON ho to OFF karao
        if (torchOn || FilterPreference.isTorchLightEnable(this)) {
            // Goes through setFlashLight so the stored status and the service are switched off
            // too, not only the torch.
            torchOn = false
            setFlashLight(false)
        }

        // Old handler cleanup
        sosRunnable?.let { sosHandler?.removeCallbacks(it) }

        sosHandler = Handler(Looper.getMainLooper())
        // Reposts itself every 400 ms on the main thread, and each run flips sosBlinkOn. This
        // gives 400 ms on, 400 ms off, an 800 ms cycle.
        sosRunnable = object : Runnable {
            override fun run() {
                toggleSosBlink()
                sosHandler?.postDelayed(this, 400)
            }
        }
        // The first run is immediate. Since stopSos leaves sosBlinkOn false, the torch lights at 0
        // ms, goes dark at 400 ms and lights again at 800 ms.
        sosHandler?.post(sosRunnable!!)
        sosbtn.setBackgroundResource(R.drawable.bg_round_button_green)
    }

    private fun stopSos() {
        try {
            sosbtn.setBackgroundResource(R.drawable.bg_round_button)
        } catch (e: Exception) {

        }
        sosActive = false
        // sosBlinkOn is reset so the next SOS starts with the torch turning on.
        sosRunnable?.let { sosHandler?.removeCallbacks(it) }
        sosHandler = null
        sosRunnable = null
        setTorch(false)
        sosBlinkOn = false
    }

    private fun toggleSosBlink() {
        try {
            sosBlinkOn = !sosBlinkOn
            setTorch(sosBlinkOn)
        } catch (e: Exception) {
        }
    }

    /**
     * Drives the torch directly without touching torchOn, the icon, the stored status or the
     * service. It first fills in a missing manager or camera id; if no camera reports a flash,
     * first throws and the catch leaves the torch as it was.
     */
    private fun setTorch(on: Boolean) {
        try {
            if (cameraManager == null) {
                cameraManager = getSystemService(CAMERA_SERVICE) as CameraManager?
            }
            if (cameraId == null) {
                cameraId = cameraManager?.cameraIdList?.first { id ->
                    val characteristics = cameraManager?.getCameraCharacteristics(id)
                    characteristics?.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
                }
            }
            cameraId?.let { cameraManager?.setTorchMode(it, on) }
        } catch (e: Exception) {
        }
    }

    /**
     * If the stored status says on, the torch is reapplied on return. Otherwise a new intent
     * within the last 100 ms closes the screen: with lastIntentTime 5000 and a resume at 5050, the
     * 50 ms gap takes the backPressed path.
     */
    override fun onResume() {
        super.onResume()
        try {
            if (FilterPreference.isTorchLightEnable(this)) {
                setFlashLight(true)
            } else {
                if ((SystemClock.elapsedRealtime() - lastIntentTime) < 100) {
                    setFlashLight(false, backPressed = true)
                } else {
                    setFlashLight(false)
                }
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Turns everything off even when the screen goes away without the back button.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            setFlashLight(false)
            FilterPreference.setTorchStatus(this, false)

            stopSos()
        } catch (e: Exception) {

        }

    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        try {
            // Only the arrival time is kept; onResume reads it.
            lastIntentTime = SystemClock.elapsedRealtime()
            intent.getBooleanExtra("isfromReceiver", false)
        } catch (e: Exception) {
        }
    }
}
