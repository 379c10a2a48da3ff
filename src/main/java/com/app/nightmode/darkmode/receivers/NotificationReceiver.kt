/*
 * Handles the three broadcast actions that the custom notification's buttons send back to this
 * same receiver: toggling the light filter, toggling the torch and opening the home screen. Each
 * toggle first flips its stored flag, then sends an intent to LightColorService or launches
 * FlashActivity, then reposts the notification from a fresh RemoteViews. addToggles repaints both
 * toggles from the stored flags and rewires all three buttons, so the flags must be written before
 * either show method runs. Every failure is caught and dropped, so a broadcast never crashes the
 * receiver but can leave a flag flipped without the matching action.
 */
package com.app.nightmode.darkmode.receivers

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import app.resources.ColorRes
import app.resources.DrawableRes
import app.resources.IdRes
import app.resources.LayoutRes
import com.app.nightmode.darkmode.DNWS_HomeActivity
import com.app.nightmode.darkmode.FilterServices.FilterPreference
import com.app.nightmode.darkmode.FilterServices.LightColorService
import com.app.nightmode.darkmode.FlashActivity

class NotificationReceiver : BroadcastReceiver() {
    /**
     * context and intent are nullable; a null or unknown action does nothing.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == "TOGGLE_FILTER") {

            try {
                // Without overlay permission the toggle is a no-op: the flag stays as it was, no
                // service intent is sent and the notification is not refreshed.
                if (!Settings.canDrawOverlays(context)) {
                    return
                }

                // The old state is read before the write so the branch below acts on the
                // transition: off to on starts the filter, on to off stops it.
                val currentlyEnabled = FilterPreference.isEnableLight(context)
                val newStatus = !currentlyEnabled
                // Written before the service intent and before showLightNotification, because
                // addToggles reads this flag back when it repaints.
                FilterPreference.setLightEnable(context, newStatus)

                if (!currentlyEnabled) {
                    try {
                        // A service not yet running gets START_SERVICE_ACTION and one already
                        // running gets START_FILTER_ACTION; if the check fails it reports not
                        // running, so START_SERVICE_ACTION is sent.
                        if (!isServiceRunning(context, LightColorService::class.java)) {
                            val serviceIntent =
                                Intent(context, LightColorService::class.java).apply {
                                    action = "START_SERVICE_ACTION"
                                }
                            context?.startService(serviceIntent)
                        } else {
                            val serviceIntent =
                                Intent(context, LightColorService::class.java).apply {
                                    action = "START_FILTER_ACTION"
                                }
                            context?.startService(serviceIntent)
                        }
                    } catch (e: Exception) {
                    }
                } else {
                    // The stop request goes to the service as an intent through startService, not
                    // through stopService.
                    try {
                        val serviceIntent = Intent(context, LightColorService::class.java).apply {
                            action = "STOP_FILTER_ACTION"
                        }
                        context?.startService(serviceIntent)
                    } catch (e: Exception) {
                    }
                }

                // Uses newStatus even if starting or stopping the service failed above, since
                // those failures are swallowed; the stored flag and the tint still show the new
                // state.
                showLightNotification(context, newStatus)

            } catch (e: Exception) {
            }
        } else if (intent?.action == "TOGGLE_TORCH") {

            try {
                // This branch only flips the stored flag and launches FlashActivity; no camera
                // call is made here.
                if (FilterPreference.isTorchLightEnable(context)) {
                    FilterPreference.setTorchStatus(context, false)
                } else {
                    FilterPreference.setTorchStatus(context, true)
                }

                // NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP
                // with SINGLE_TOP reuses an existing FlashActivity instead of stacking another
                // one.
                val launchIntent = Intent(context, FlashActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_NEW_TASK
                    putExtra("isfromReceiver", false)
                }
                context?.startActivity(launchIntent)

                // Reads the flag back after the write, so the tint matches what was stored.
                showFlashNotification(context, FilterPreference.isTorchLightEnable(context))
            } catch (e: Exception) {
            }
        } else if (intent?.action == "TOGGLE_SETTINGS") {
            try {
                // Same flags as the torch launch, so an existing home activity is brought forward
                // instead of duplicated.
                val launchIntent = Intent(context, DNWS_HomeActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_NEW_TASK
                }
                context?.startActivity(launchIntent)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Matches by fully qualified class name in ActivityManager's running-service list, with
     * Int.MAX_VALUE as the limit so no entry is cut off. A null context, a missing ActivityManager
     * or any exception gives false.
     */
    private fun isServiceRunning(context: Context?, serviceClass: Class<*>): Boolean {
        return try {
            val manager =
                context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            manager?.getRunningServices(Int.MAX_VALUE)?.any {
                serviceClass.name == it.service.className
            } ?: false
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Rebuilds the whole view each time; addToggles sets both toggles from the stored flags, then
     * the light tint is set again from status, so status wins if the two disagree.
     */
    private fun showLightNotification(context: Context?, status: Boolean) {
        try {
            if (context == null) return
            val remoteViews =
                RemoteViews(context.packageName, LayoutRes.custom_notification)
            addToggles(context, remoteViews)

            remoteViews.setInt(
                IdRes.img_notif_light_effect,
                "setColorFilter",
                if (status) ContextCompat.getColor(context, ColorRes.onColor) else ContextCompat.getColor(context, ColorRes.offColor)
            )

            remoteViews.setTextColor(
                IdRes.txtNotifLightEffect,
                if (status) ContextCompat.getColor(context, ColorRes.onColor) else ContextCompat.getColor(context, ColorRes.offColor)
            )

            val mManager = context.getSystemService(NotificationManager::class.java)
            // The low-importance channel is created only when the shared channel id is not
            // registered yet; an existing channel is reused as it is.
            var mChannel = mManager.getNotificationChannel(LightColorService.LOW_PRIORITY_CHANNEL_ID)
            if (mChannel == null) {
                mChannel = NotificationChannel(
                    LightColorService.LOW_PRIORITY_CHANNEL_ID, "Light Service Low",
                    NotificationManager.IMPORTANCE_LOW
                )
                mManager.createNotificationChannel(mChannel)
            }
            val notification =
                NotificationCompat.Builder(context, LightColorService.LOW_PRIORITY_CHANNEL_ID)
                    .setSmallIcon(DrawableRes.light_notif_icon)
                    .setCustomContentView(remoteViews)
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setAutoCancel(false)
                    .build()
            // Both methods post id 1220, so each replaces the other's notification; addToggles
            // keeps the other toggle's tint and the buttons' actions.
            mManager.notify(1220, notification)
        } catch (e: Exception) {

        }
    }

    /**
     * What the service's own notification has beside the toggle just changed: both toggles tinted
     * by the stored state and the three buttons' actions.
     */
    private fun addToggles(context: Context, remoteViews: RemoteViews) {
        val on = ContextCompat.getColor(context, ColorRes.onColor)
        val off = ContextCompat.getColor(context, ColorRes.offColor)
        val light = if (FilterPreference.isEnableLight(context)) on else off
        val torch = if (FilterPreference.isTorchLightEnable(context)) on else off
        remoteViews.setInt(IdRes.img_notif_light_effect, "setColorFilter", light)
        remoteViews.setTextColor(IdRes.txtNotifLightEffect, light)
        remoteViews.setInt(IdRes.img_notif_flash, "setColorFilter", torch)
        remoteViews.setTextColor(IdRes.txtNotifFlash, torch)
        // Each button carries the exact action string that onReceive checks, so a tap comes back
        // to this class.
        val buttons = listOf(IdRes.btnNotifFilterOnOff to "TOGGLE_FILTER", IdRes.btnNotifFlashOnOff to "TOGGLE_TORCH",
            IdRes.btnNotifSetting to "TOGGLE_SETTINGS")
        for ((id, action) in buttons) {
            val intent = Intent(context, NotificationReceiver::class.java).setAction(action)
            // Request code 0 goes to TOGGLE_FILTER and 1 to both other buttons; TOGGLE_TORCH and
            // TOGGLE_SETTINGS still get separate PendingIntents because intents with different
            // actions never match, and FLAG_UPDATE_CURRENT only refreshes a matching one.
            remoteViews.setOnClickPendingIntent(id, PendingIntent.getBroadcast(context,
                if (action == "TOGGLE_FILTER") 0 else 1, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        }
    }

    /**
     * Same layout, channel and flow as showLightNotification, but the status override goes to the
     * flash icon and label; being public, it can also be called from outside this receiver.
     */
    fun showFlashNotification(context: Context?, status: Boolean) {
        try {
            if (context == null) return
            val remoteViews =
                RemoteViews(context.packageName, LayoutRes.custom_notification)
            addToggles(context, remoteViews)

            // Applied after addToggles, so status overrides the stored torch flag in the tint.
            remoteViews.setInt(
                IdRes.img_notif_flash,
                "setColorFilter",
                if (status) ContextCompat.getColor(context, ColorRes.onColor) else ContextCompat.getColor(context, ColorRes.offColor)
            )

            remoteViews.setTextColor(
                IdRes.txtNotifFlash,
                if (status) ContextCompat.getColor(context, ColorRes.onColor) else ContextCompat.getColor(context, ColorRes.offColor)
            )

            val mManager = context.getSystemService(NotificationManager::class.java)
            var mChannel = mManager.getNotificationChannel(LightColorService.LOW_PRIORITY_CHANNEL_ID)
            if (mChannel == null) {
                mChannel = NotificationChannel(
                    LightColorService.LOW_PRIORITY_CHANNEL_ID, "Light Service Low",
                    NotificationManager.IMPORTANCE_LOW
                )
                mManager.createNotificationChannel(mChannel)
            }
            // There is no setAutoCancel call, but the builder does not auto-cancel by default, so
            // tapping behaves as in the light notification.
            val notification =
                NotificationCompat.Builder(context, LightColorService.LOW_PRIORITY_CHANNEL_ID)
                    .setSmallIcon(DrawableRes.light_notif_icon)
                    .setCustomContentView(remoteViews)
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .build()
            mManager.notify(1220, notification)
        } catch (e: Exception) {

        }
    }


}
