/*
 * Keeps a full-screen filter overlay (FilterView) alive behind a foreground notification whose
 * buttons toggle the filter, the torch and the settings. Start intents go through onStartCommand
 * into startOrStop, which creates the overlay on first use and then either enters the foreground
 * with normalNotification, shows or hides the overlay with resume/pause, or redraws the
 * notification with updateNotification. A receiver registered in onCreate handles in-package
 * broadcasts: "update_values" triggers a debounced settings refresh, and "reset_update"/"update"
 * rebuild the overlay from scratch. The nullable filterView is the state every path shares, and
 * pause/resume keep FilterPreference's enabled flag and a "filter.state.changed" broadcast in step
 * with it. Almost every step catches and discards its own exceptions, so failures leave state as
 * it was rather than crashing the service.
 */
package com.app.nightmode.darkmode.FilterServices

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.app.nightmode.darkmode.R
import com.app.nightmode.darkmode.Views.FilterView
import com.app.nightmode.darkmode.receivers.NotificationReceiver

class LightColorService : Service(), LightRefreshInterface {
    /**
     * Null until startOrStop or the rebuild branch of the receiver creates one, and set back to
     * null on rebuild and in onDestroy. Each show or hide checks isShown first, so the overlay is
     * never added twice or removed while absent.
     */
    private var filterView: FilterView? = null
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the service, so
     * the delayed refresh below runs on that thread.
     */
    private val eyeLightHandler = Handler()

    /**
     * Runs refreshSettings while holding a lock on the class object, so refreshes are serialised
     * with any other code that locks the same object. A failed refresh is dropped silently.
     */
    private val eyeLightRunnable: Runnable = Runnable {
        synchronized(LightColorService::class.java) {
            try {
                filterView?.refreshSettings()
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only reacts while the service
     * exists. It ignores every action except the three added to the filter there.
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                if (intent.action != null) {
                    // Only a visible overlay is refreshed. A hidden or missing one gets no refresh
                    // and picks up current settings when it is next built.
                    if (intent.action == "update_values") {
                        if (filterView != null && filterView!!.isShown) {
                            try {
                                // Cancelling before reposting debounces the refresh. Broadcasts at
                                // 0, 40 and 80 ms give a single refresh at 180 ms instead of
                                // three.
                                eyeLightHandler.removeCallbacks(eyeLightRunnable)
                            } catch (ignored: Exception) {
                            }
                            eyeLightHandler.postDelayed(eyeLightRunnable, 100)
                        }
                    } else if (intent.action == "reset_update" || intent.action == "update") {
                        if (filterView != null && filterView!!.isShown) {
                            filterView!!.removeOverlay()
                        }
                        // If the enabled preference is off, filterView stays null here, and the
                        // next startOrStop creates a fresh hidden view.
                        filterView = null
                        if (FilterPreference.isEnableLight(applicationContext)) {
                            filterView = FilterView(context)
                            // A freshly built view is normally not shown yet, so this branch runs.
                            // It re-stores enabled=true, tells other parts of the package that the
                            // state changed, and then calls showOverlay(false), unlike resume
                            // which calls the no-argument form.
                            if (filterView != null && !filterView!!.isShown) {
                                FilterPreference.setLightEnable(applicationContext, true)
                                sendBroadcast(Intent("filter.state.changed").setPackage(packageName))
                                filterView!!.showOverlay(false)
                            }
                        }
                    }
                }
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Binding is not supported, so clients can only start the service with intents.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * The lint suppression covers the pre-34 registration, which passes no export flag.
     */
    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    override fun onCreate() {
        super.onCreate()
        try {
            val filter = IntentFilter()
            filter.addAction("update_values")
            filter.addAction("reset_update")
            filter.addAction("update")
            try {
                if (Build.VERSION.SDK_INT >= 34) {
                    // From API 34 a flag is required. RECEIVER_NOT_EXPORTED lets only this app and
                    // the system deliver these actions, which suits the package-scoped senders in
                    // this file.
                    registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED)
                } else {
                    registerReceiver(receiver, filter)
                }
            } catch (ignored: Exception) {
            }
        } catch (ignored: Exception) {}
    }

    /**
     * Unregistering first stops a late broadcast from rebuilding the overlay during teardown.
     * Cancelling the pending refresh stops the runnable from touching a view that is about to be
     * removed. Each step has its own try so that one failure does not skip the rest.
     */
    override fun onDestroy() {
        try {
            unregisterReceiver(receiver)
        } catch (ignored: Exception) {}
        try {
            eyeLightHandler.removeCallbacks(eyeLightRunnable)
        } catch (ignored: Exception) {}
        try {
            if (filterView != null) {
                filterView!!.removeOverlay()
                filterView = null
            }
        } catch (ignored: Exception) {}
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            startOrStop(intent)
        } catch (ignored: Exception) {}
        // START_STICKY has the system recreate the service after it is killed and deliver a null
        // intent. startOrStop then only creates the FilterView and returns, leaving it hidden.
        return START_STICKY
    }

    /**
     * Any exception from showOverlay is treated as the overlay being unshowable, and the service
     * stops itself instead of running without it.
     */
    private fun showAndCheckPermission() {
        try {
            if (filterView != null) {
                filterView!!.showOverlay()
            }
        } catch (e: Exception) {
            try {
                stopSelf()
            } catch (ignored: Exception) {}
        }
    }

    private fun startOrStop(intent: Intent?) {
        try {
            // Creating the view first means every action branch below can rely on a non-null
            // filterView unless the constructor threw.
            if (filterView == null) {
                filterView = FilterView(this)
            }
        } catch (ignored: Exception) {}

        try {
            if (intent == null || intent.action == null) {
                return
            }

            when (intent.action) {
                "START_SERVICE_ACTION" -> {
                    // The notification reflects the stored preferences, but resume then shows the
                    // overlay and sets the preference to true regardless. With the preference off,
                    // the notification briefly draws the filter as off while the overlay turns on.
                    normalNotification(FilterPreference.isEnableLight(this), FilterPreference.isTorchLightEnable(this))
                    if (filterView != null && !filterView!!.isShown) {
                        resume()
                    }
                }
                "START_SERVICE_ACTION_HIGH" -> {
                    // Same as the plain start, but uses the high-importance channel and
                    // PRIORITY_MAX.
                    normalNotification(FilterPreference.isEnableLight(this), FilterPreference.isTorchLightEnable(this),true)
                    if (filterView != null && !filterView!!.isShown) {
                        resume()
                    }
                }
                "STOP_SERVICE_ACTION" -> {
                    // Hiding the overlay first means the preference and the state broadcast are
                    // updated before the service goes away. stopForeground(true) also removes the
                    // notification.
                    pause()
                    try {
                        stopForeground(true)
                    } catch (ignored: Exception) {
                    }
                    try {
                        stopSelfResult(1220)
                    } catch (ignored: Exception) {
                    }
                    // Unconditional stop, whatever the outcome of the stopSelfResult call above.
                    stopSelf()
                }

                "START_FILTER_ACTION" -> {
                    if (filterView != null && !filterView!!.isShown) {
                        resume()
                    }
                    // Redrawn after resume, so the filter button shows on. The torch colour comes
                    // from the stored preference.
                    updateNotification(true,FilterPreference.isTorchLightEnable(this))
                }

                "STOP_FILTER_ACTION" -> {
                    pause()
                    updateNotification(false,FilterPreference.isTorchLightEnable(this))
                }

                "START_FLASH_ACTION" -> {
                    // The flash actions only recolour the notification. Nothing in this service
                    // switches the torch itself.
                    updateNotification(FilterPreference.isEnableLight(this),true)
                }

                "STOP_FLASH_ACTION" -> {
                    updateNotification(FilterPreference.isEnableLight(this),false)
                }

            }
        } catch (ignored: Exception) {}
    }

    /**
     * Builds the same layout as normalNotification but posts it with notify on the low channel
     * under id 1220. Because that id matches the foreground notification, it replaces it in place
     * without a new startForeground call.
     */
    private fun updateNotification(isFilterOn: Boolean, isFlashOn: Boolean) {
        try {
            // PendingIntents for notification actions
            val filterIntent = Intent(this, NotificationReceiver::class.java).apply {
                action = "TOGGLE_FILTER"
            }
            // PendingIntent identity includes the action. Settings and torch share request code 1
            // but have different actions, so all three stay distinct and FLAG_UPDATE_CURRENT does
            // not merge them.
            val filterPending = PendingIntent.getBroadcast(
                this,
                0,
                filterIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            val torchIntent = Intent(this, NotificationReceiver::class.java).apply {
                action = "TOGGLE_TORCH"
            }
            val torchPending = PendingIntent.getBroadcast(
                this,
                1,
                torchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            val settingIntent = Intent(this, NotificationReceiver::class.java).apply {
                action = "TOGGLE_SETTINGS"
            }
            val settingPending = PendingIntent.getBroadcast(
                this,
                1,
                settingIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // RemoteViews layouts
            val remoteViews = RemoteViews(packageName, R.layout.custom_notification)

            // setColorFilter is invoked on the ImageView by name through RemoteViews. Each icon
            // and its label get onColor when the state is on and offColor when it is off.
            remoteViews.setInt(
                R.id.img_notif_light_effect,
                "setColorFilter",
                if (isFilterOn) ContextCompat.getColor(this, R.color.onColor) else ContextCompat.getColor(
                    this,
                    R.color.offColor
                )
            )
            remoteViews.setTextColor(
                R.id.txtNotifLightEffect,
                if (isFilterOn) ContextCompat.getColor(this, R.color.onColor) else ContextCompat.getColor(
                    this,
                    R.color.offColor
                )
            )
            remoteViews.setOnClickPendingIntent(
                R.id.btnNotifFilterOnOff,
                filterPending
            )
            remoteViews.setInt(
                R.id.img_notif_flash,
                "setColorFilter",
                if (isFlashOn) ContextCompat.getColor(this, R.color.onColor) else ContextCompat.getColor(
                    this,
                    R.color.offColor
                )
            )
            remoteViews.setTextColor(
                R.id.txtNotifFlash,
                if (isFlashOn) ContextCompat.getColor(this, R.color.onColor) else ContextCompat.getColor(
                    this,
                    R.color.offColor
                )
            )
            remoteViews.setOnClickPendingIntent(
                R.id.btnNotifFlashOnOff,
                torchPending
            )

            // The settings button has no on/off state and is always drawn in offColor.
            remoteViews.setInt(
                R.id.img_notif_setting,
                "setColorFilter",
                ContextCompat.getColor(this, R.color.offColor)
            )
            remoteViews.setTextColor(
                R.id.txtNotifSetting,
                ContextCompat.getColor(this, R.color.offColor)
            )
            remoteViews.setOnClickPendingIntent(
                R.id.btnNotifSetting,
                settingPending
            )

            // Ensure notification channel exists
            val notificationManager =
                getSystemService(NotificationManager::class.java)
            // The channel is created only when missing. Once a channel exists, its stored
            // importance stays in place for later posts.
            if (notificationManager.getNotificationChannel(LOW_PRIORITY_CHANNEL_ID) == null) {
                val channel = NotificationChannel(
                    LOW_PRIORITY_CHANNEL_ID,
                    "Light Service Low",
                    NotificationManager.IMPORTANCE_LOW
                )
                notificationManager.createNotificationChannel(channel)
            }

            // Build notification
            val notification: Notification = NotificationCompat.Builder(this, LOW_PRIORITY_CHANNEL_ID)
                .setSmallIcon(R.drawable.light_notif_icon)
                .setCustomContentView(remoteViews)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setAutoCancel(false)
                .build()
            // Unlike normalNotification, this version uses setAutoCancel(false).
            notificationManager.notify(1220, notification)

        } catch (ignored: Exception) {}
    }

    /**
     * Puts the service into the foreground. With isForegroundNotification false it uses
     * "light_service_low" with IMPORTANCE_LOW and PRIORITY_LOW; with true it uses
     * "light_service_high" with IMPORTANCE_HIGH and PRIORITY_MAX.
     */
    fun normalNotification(isFilterOn: Boolean, isFlashOn: Boolean, isForegroundNotification: Boolean = false) {
        try {
            // PendingIntents for notification actions
            val filterIntent = Intent(this, NotificationReceiver::class.java).apply {
                action = "TOGGLE_FILTER"
            }
            val filterPending = PendingIntent.getBroadcast(
                this,
                0,
                filterIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            val torchIntent = Intent(this, NotificationReceiver::class.java).apply {
                action = "TOGGLE_TORCH"
            }
            val torchPending = PendingIntent.getBroadcast(
                this,
                1,
                torchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            val settingIntent = Intent(this, NotificationReceiver::class.java).apply {
                action = "TOGGLE_SETTINGS"
            }
            val settingPending = PendingIntent.getBroadcast(
                this,
                1,
                settingIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // RemoteViews layouts
            val remoteViews = RemoteViews(packageName, R.layout.custom_notification)

            remoteViews.setInt(
                R.id.img_notif_light_effect,
                "setColorFilter",
                if (isFilterOn) ContextCompat.getColor(this, R.color.onColor) else ContextCompat.getColor(
                    this,
                    R.color.offColor
                )
            )
            remoteViews.setTextColor(
                R.id.txtNotifLightEffect,
                if (isFilterOn) ContextCompat.getColor(this, R.color.onColor) else ContextCompat.getColor(
                    this,
                    R.color.offColor
                )
            )
            remoteViews.setOnClickPendingIntent(
                R.id.btnNotifFilterOnOff,
                filterPending
            )
            remoteViews.setInt(
                R.id.img_notif_flash,
                "setColorFilter",
                if (isFlashOn) ContextCompat.getColor(this, R.color.onColor) else ContextCompat.getColor(
                    this,
                    R.color.offColor
                )
            )
            remoteViews.setTextColor(
                R.id.txtNotifFlash,
                if (isFlashOn) ContextCompat.getColor(this, R.color.onColor) else ContextCompat.getColor(
                    this,
                    R.color.offColor
                )
            )
            remoteViews.setOnClickPendingIntent(
                R.id.btnNotifFlashOnOff,
                torchPending
            )

            remoteViews.setInt(
                R.id.img_notif_setting,
                "setColorFilter",
                ContextCompat.getColor(this, R.color.offColor)
            )
            remoteViews.setTextColor(
                R.id.txtNotifSetting,
                ContextCompat.getColor(this, R.color.offColor)
            )
            remoteViews.setOnClickPendingIntent(
                R.id.btnNotifSetting,
                settingPending
            )

            // Ensure notification channel exists
            val notificationManager =
                getSystemService(NotificationManager::class.java)

            val channelId = if (isForegroundNotification) HIGH_PRIORITY_CHANNEL_ID else LOW_PRIORITY_CHANNEL_ID
            val channelName = if (isForegroundNotification) "Light Service High" else "Light Service Low"
            val importance = if (isForegroundNotification)
                NotificationManager.IMPORTANCE_HIGH
            else
                NotificationManager.IMPORTANCE_LOW

            if (notificationManager.getNotificationChannel(channelId) == null) {
                val channel = NotificationChannel(channelId, channelName, importance)
                notificationManager.createNotificationChannel(channel)
            }

            // Build notification
            val notification: Notification = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.light_notif_icon)
                .setCustomContentView(remoteViews)
                .setPriority(if (isForegroundNotification) NotificationCompat.PRIORITY_MAX else NotificationCompat.PRIORITY_LOW)
                .setAutoCancel(true)
                .build()

            // From API 34 the platform requires a foreground service type that is also declared
            // for this service in the manifest. Media playback is passed here.
            if (Build.VERSION.SDK_INT >= 34) {
                startForeground(1220, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
            } else {
                startForeground(1220, notification)
            }
        } catch (ex: Exception) {
            // The only failure in this file that is logged rather than discarded silently.
            ex.printStackTrace()
        }
    }

    // Stop Service Light
    fun pause() {
        try {
            if (filterView != null && filterView!!.isShown) {
                FilterPreference.setLightEnable(applicationContext, false)
                filterView!!.removeOverlay()
                sendBroadcast(Intent("filter.state.changed").setPackage(this.packageName))
            }
        } catch (ignored: Exception) {}
    }

    // Start Service Light
    fun resume() {
        try {
            if (filterView != null && !filterView!!.isShown) {
                FilterPreference.setLightEnable(applicationContext, true)
                showAndCheckPermission()
                sendBroadcast(Intent("filter.state.changed").setPackage(this.packageName))
            }
        } catch (ignored: Exception) {}
    }

    companion object {
        /**
         * Channel ids are stored by the system per device. Changing a channel's name or importance
         * in code does not alter a channel that already exists under the same id.
         */
        val HIGH_PRIORITY_CHANNEL_ID = "light_service_high"
        val LOW_PRIORITY_CHANNEL_ID = "light_service_low"
    }
}
