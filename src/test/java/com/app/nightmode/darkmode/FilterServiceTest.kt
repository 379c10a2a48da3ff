/*
 * Robolectric tests for the light filter's foreground service, its overlay and its notification
 * receiver. Services are started through ServiceController, so later commands reach the same
 * instance. The shown FilterView is found among the shadowed WindowManager's windows. Its colours
 * are captured with a recording Canvas and compared with values rebuilt from FilterConstant. Label
 * tints are read by inflating the posted RemoteViews into real views.
 */
package com.app.nightmode.darkmode

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.app.nightmode.darkmode.FilterServices.FilterConstant
import com.app.nightmode.darkmode.FilterServices.FilterPreference
import com.app.nightmode.darkmode.FilterServices.LightColorService
import com.app.nightmode.darkmode.Views.FilterView
import com.app.nightmode.darkmode.receivers.NotificationReceiver
import host.TestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadow.api.Shadow

@RunWith(RobolectricTestRunner::class)
class FilterServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Label text colours of an enabled and a disabled control, compared against the inflated
     * notification views.
     */
    private val on = ContextCompat.getColor(app, R.color.onColor)
    private val off = ContextCompat.getColor(app, R.color.offColor)
    private val nm = app.getSystemService(NotificationManager::class.java)

    @Before
    fun setUp() {
        TestHost.reset()
        // Overlay permission is granted for every case; the receiver test withdraws it to check
        // that nothing starts.
        ShadowSettings.setCanDrawOverlays(true)
    }

    private fun intent(action: String) = Intent(app, LightColorService::class.java).setAction(action)

    /**
     * create followed by startCommand(0, 1) mirrors the system's first delivery; send uses start
     * id 2 for later ones.
     */
    private fun start(action: String): ServiceController<LightColorService> =
        Robolectric.buildService(LightColorService::class.java, intent(action)).create().startCommand(0, 1)

    /** A later start of the running service, as the system delivers it. */
    private fun ServiceController<LightColorService>.send(action: String) = get().onStartCommand(intent(action), 0, 2)

    private fun overlay(): FilterView? {
        val wm = app.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // isShown is false for a detached view, so removed or replaced overlays are skipped and
        // the newest shown one is returned.
        return Shadow.extract<ShadowWindowManagerImpl>(wm).views.filterIsInstance<FilterView>().lastOrNull { it.isShown }
    }

    /** The colours the overlay paints, in order. */
    private fun drawn(v: FilterView) = mutableListOf<Int>().also { colors ->
        v.draw(object : Canvas() { override fun drawColor(color: Int) { colors += color } })
    }

    private fun expected(kelvin: Int, intensityAlpha: Int, dimAlpha: Int): List<Int> {
        // Rebuilds the two colours FilterView paints: the temperature colour at the intensity
        // alpha, then black at the dim alpha.
        val c = FilterConstant.getColorOfTemperature(kelvin)
        return listOf(Color.argb(intensityAlpha, Color.red(c), Color.green(c), Color.blue(c)), Color.argb(dimAlpha, 0, 0, 0))
    }

    /** Text colours of the posted notification's filter and torch labels, read from the real views. */
    private fun notificationColors(): List<Int> {
        // 1220 is the id the service posts its foreground notification under, as the first test
        // asserts.
        val views = shadowOf(nm).getNotification(1220).contentView.apply(app, FrameLayout(app))
        return listOf(R.id.txtNotifLightEffect, R.id.txtNotifFlash).map { views.findViewById<TextView>(it).currentTextColor }
    }

    /** Android 12 and later refuse a PendingIntent without a mutability flag: the buttons' are immutable. */
    private fun assertButtonsImmutable() {
        // Different actions make different PendingIntents even where the request code repeats,
        // since intent equality compares actions.
        for ((code, action) in listOf(0 to "TOGGLE_FILTER", 1 to "TOGGLE_TORCH", 1 to "TOGGLE_SETTINGS")) {
            val intent = Intent(app, NotificationReceiver::class.java).setAction(action)
            // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so the lookup
            // checks what the code created without creating one itself.
            val flags = PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
            assertTrue(PendingIntent.getBroadcast(app, code, intent, flags)?.let { shadowOf(it).isImmutable } == true)
        }
    }

    @Test
    fun startPostsForegroundNotificationAndShowsOverlayInStoredColours() {
        FilterPreference.setTemperature(app, 2000)
        FilterPreference.setmaxIntesity(app, 50)
        FilterPreference.setdim(app, 20)
        val service = start("START_SERVICE_ACTION").get()

        assertEquals(1220, shadowOf(service).lastForegroundNotificationId)
        assertButtonsImmutable()
        assertEquals(LightColorService.LOW_PRIORITY_CHANNEL_ID, shadowOf(service).lastForegroundNotification.channelId)
        // 50% intensity rounds 127.5 to an alpha of 128, and 20% dim gives 51.
        assertEquals(expected(2000, 128, 51), drawn(overlay()!!))
        assertTrue(FilterPreference.isEnableLight(app))
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "filter.state.changed" })

        val high = start("START_SERVICE_ACTION_HIGH").get()
        assertEquals(LightColorService.HIGH_PRIORITY_CHANNEL_ID, shadowOf(high).lastForegroundNotification.channelId)
    }

    @Test
    fun filterAndFlashActionsToggleOverlayAndRetintNotification() {
        val controller = start("START_SERVICE_ACTION")
        val view = overlay()!!

        controller.send("STOP_FILTER_ACTION")
        assertFalse(view.isShown)
        assertFalse(FilterPreference.isEnableLight(app))
        // Both labels are off: the filter was just stopped and the torch was never turned on.
        assertEquals(listOf(off, off), notificationColors())

        controller.send("START_FILTER_ACTION")
        // The same view instance is shown again, so stopping the filter detaches the overlay
        // rather than discarding it.
        assertTrue(view.isShown)
        assertEquals(listOf(on, off), notificationColors())

        controller.send("START_FLASH_ACTION")
        assertEquals(listOf(on, on), notificationColors())
        controller.send("STOP_FLASH_ACTION")
        assertEquals(listOf(on, off), notificationColors())

        controller.send("STOP_SERVICE_ACTION")
        // A stop both ends the service and drops its foreground state, and the overlay leaves the
        // window manager.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        assertTrue(shadowOf(controller.get()).isForegroundStopped)
        assertNull(overlay())
        assertFalse(FilterPreference.isEnableLight(app))
    }

    @Test
    fun retintedNotificationHasImmutableButtons() {
        start("STOP_FILTER_ACTION")
        assertEquals(listOf(off, off), notificationColors())
        assertButtonsImmutable()
    }

    @Test
    fun broadcastsRefreshAndRebuildOverlay() {
        start("START_SERVICE_ACTION")
        val first = overlay()!!
        // With only what TestHost.reset leaves stored, the test expects 1500 K at 40% intensity
        // (alpha 102) and no dim.
        assertEquals(expected(1500, 102, 0), drawn(first))

        // The setter's update reaches the service after 250 ms; the service redraws 100 ms later.
        FilterPreference.setTemperature(app, 4000)
        // 300 ms is past the 250 ms update but short of the redraw at 350 ms, so the old colours
        // remain; 100 ms more passes it.
        TestHost.idle(300)
        assertEquals(expected(1500, 102, 0), drawn(first))
        TestHost.idle(100)
        assertEquals(expected(4000, 102, 0), drawn(first))

        // setPackage keeps the broadcast inside the app, where the package-local receivers listen.
        app.sendBroadcast(Intent("reset_update").setPackage(app.packageName))
        TestHost.idle()
        val rebuilt = overlay()!!
        assertNotSame(first, rebuilt)
        assertFalse(first.isShown)

        // With the light flag cleared, an update broadcast removes the overlay instead of
        // refreshing it.
        FilterPreference.setLightEnable(app, false)
        app.sendBroadcast(Intent("update").setPackage(app.packageName))
        TestHost.idle()
        assertNull(overlay())
    }

    @Test
    fun notificationButtonsToggleFilterAndTorchAndOpenScreens() {
        val receiver = NotificationReceiver()
        // Without overlay permission the filter toggle changes nothing: the flag stays off, no
        // service starts and no notification is posted.
        ShadowSettings.setCanDrawOverlays(false)
        receiver.onReceive(app, Intent("TOGGLE_FILTER"))
        assertFalse(FilterPreference.isEnableLight(app))
        assertNull(shadowOf(app).nextStartedService)
        assertNull(shadowOf(nm).getNotification(1220))

        ShadowSettings.setCanDrawOverlays(true)
        receiver.onReceive(app, Intent("TOGGLE_FILTER"))
        assertTrue(FilterPreference.isEnableLight(app))
        // With permission the toggle stores the flag, starts the service with its start action and
        // retints the filter label.
        assertEquals("START_SERVICE_ACTION", shadowOf(app).nextStartedService.action)
        assertEquals(on, notificationColors()[0])
        receiver.onReceive(app, Intent("TOGGLE_FILTER"))
        assertFalse(FilterPreference.isEnableLight(app))
        // A second toggle stores off and sends the stop-filter action to the service rather than
        // stopping the service.
        assertEquals("STOP_FILTER_ACTION", shadowOf(app).nextStartedService.action)
        assertEquals(off, notificationColors()[0])

        receiver.onReceive(app, Intent("TOGGLE_TORCH"))
        assertTrue(FilterPreference.isTorchLightEnable(app))
        assertEquals(FlashActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals(listOf(off, on), notificationColors())
        receiver.onReceive(app, Intent("TOGGLE_TORCH"))
        assertFalse(FilterPreference.isTorchLightEnable(app))
        assertEquals(listOf(off, off), notificationColors())
        // A toggle keeps the other's tint and every button's action.
        receiver.onReceive(app, Intent("TOGGLE_TORCH"))
        receiver.onReceive(app, Intent("TOGGLE_FILTER"))
        // The filter toggle rebuilds the notification without losing the torch tint set just
        // before it.
        assertEquals(listOf(on, on), notificationColors())
        val views = shadowOf(nm).getNotification(1220).contentView.apply(app, FrameLayout(app))
        for (id in listOf(R.id.btnNotifFilterOnOff, R.id.btnNotifFlashOnOff, R.id.btnNotifSetting))
            assertTrue(views.findViewById<View>(id).hasOnClickListeners())
        // The torch toggle above started FlashActivity again without it being read, so the queue
        // is cleared before the settings check.
        shadowOf(app).clearNextStartedActivities()
        receiver.onReceive(app, Intent("TOGGLE_SETTINGS"))
        assertEquals(DNWS_HomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
