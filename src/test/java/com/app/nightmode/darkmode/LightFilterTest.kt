/*
 * Tests the light filter screen. Three seek bars set temperature, intensity and dim. Each touch
 * updates a header text, the colour of a matching circle view and a stored preference. Changes are
 * batched into one update_values broadcast, and the switches send reset_update broadcasts and
 * service intents. open() runs 2000 ms of posted work so delayed startup steps finish first. tap()
 * sends real touch events, so the bar's own touch handling sets the progress.
 */
package com.app.nightmode.darkmode

import android.content.DialogInterface
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import com.app.nightmode.darkmode.FilterServices.FilterConstant
import com.app.nightmode.darkmode.FilterServices.FilterPreference
import host.TestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSettings
import kotlin.math.roundToInt

@RunWith(RobolectricTestRunner::class)
class LightFilterTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestHost.reset()
        ShadowSettings.setCanDrawOverlays(true)
    }

    private fun open(): DNWS_LightFilterActivity {
        val a = Robolectric.buildActivity(DNWS_LightFilterActivity::class.java).setup().get()
        TestHost.idle(2000)
        return a
    }

    /** A tap on the bar at this fraction of its track, as a finger does it. */
    private fun tap(bar: SeekBar, fraction: Float) {
        // Maps the fraction onto the track between the paddings. For example, width 400 with 20 px
        // paddings and fraction 0.25 gives x = 20 + 0.25 × 360 = 110.
        val x = bar.paddingLeft + fraction * (bar.width - bar.paddingLeft - bar.paddingRight)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            // A down and an up at the same point, on the bar's vertical centre, as a single tap.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, bar.height / 2f, 0))
    }

    /** The colour the circle view fills its circle with. */
    private fun circleColor(v: View): Int {
        var color = 0
        // Draws the view into a Canvas that records the paint colour of each drawCircle call. The
        // last circle drawn wins, and 0 is returned if none is drawn.
        v.draw(object : Canvas() { override fun drawCircle(x: Float, y: Float, r: Float, p: Paint) { color = p.color } })
        return color
    }

    private fun text(a: DNWS_LightFilterActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun barsShowSaveAndSendOneDebouncedUpdate() {
        val a = open()
        shadowOf(app).clearBroadcastIntents()
        assertEquals("0", text(a, R.id.header_Dimseek)) // stored dim 0 sends no change

        val temp = a.findViewById<SeekBar>(R.id.seekBarTemp)
        tap(temp, 0.25f)
        // The bar's progress is offset by 1000, so progress 1500 would read as 2500k.
        val kelvin = temp.progress + 1000
        assertEquals("Color temperature ${kelvin}k Relaxing", text(a, R.id.header_tempseek))
        assertEquals(FilterConstant.getColorOfTemperature(kelvin), circleColor(a.findViewById(R.id.viewCircleTemp)))
        assertEquals(kelvin, FilterPreference.colorTemperature(app))

        val intensity = a.findViewById<SeekBar>(R.id.seekBarIntensity)
        tap(intensity, 0.5f)
        val percent = intensity.progress
        assertEquals("$percent", text(a, R.id.header_Intensityseek))
        val base = FilterConstant.getColorOfTemperature(kelvin)
        // Intensity becomes the alpha over the temperature colour: 50% gives 50 × 2.55 = 127.5,
        // which rounds to 128.
        val tint = Color.argb((percent * 2.55f).roundToInt(), Color.red(base), Color.green(base), Color.blue(base))
        assertEquals(tint, circleColor(a.findViewById(R.id.viewCircleIntensity)))
        assertEquals(percent, FilterPreference.maxIntesity(app))

        val dim = a.findViewById<SeekBar>(R.id.seekBarDim)
        tap(dim, 0.4f)
        // The dim header scales progress by 100/75 and truncates, so progress 30 shows "40". The
        // circle is black with alpha progress × 2.55, so 30 gives 76.5, which rounds to 77.
        assertEquals("${(dim.progress * 100 / 75f).toInt()}", text(a, R.id.header_Dimseek))
        assertEquals(Color.argb((dim.progress * 2.55f).roundToInt(), 0, 0, 0), circleColor(a.findViewById(R.id.viewCircleDim)))
        assertEquals(dim.progress, FilterPreference.dim(app))
        tap(temp, 0.25f) // touched again without a change: the temperature stays
        assertEquals(kelvin, FilterPreference.colorTemperature(app))

        // No update_values broadcast exists 200 ms after the last touch, and exactly one exists by
        // 300 ms. All the touches above are coalesced into a single update.
        val updates = { shadowOf(app).broadcastIntents.count { it.action == "update_values" } }
        TestHost.idle(200)
        assertEquals(0, updates())
        TestHost.idle(100)
        assertEquals(1, updates())
    }

    @Test
    fun switchesSaveAndTellTheService() {
        val a = open()
        // Drains service starts made while opening, so the reads below see only those caused by
        // the clicks.
        while (shadowOf(app).nextStartedService != null) Unit
        shadowOf(app).clearBroadcastIntents()

        a.findViewById<View>(R.id.laySwitchMain).performClick()
        assertTrue(FilterPreference.isEnableLight(app))
        assertEquals("START_SERVICE_ACTION_HIGH", shadowOf(app).nextStartedService.action)
        a.findViewById<View>(R.id.laySwitchMain).performClick()
        assertFalse(FilterPreference.isEnableLight(app))
        assertEquals("STOP_FILTER_ACTION", shadowOf(app).nextStartedService.action)

        // Fullscreen starts checked. Clicking its row clears the nav preference, and one
        // reset_update follows within 400 ms.
        assertTrue(a.findViewById<Switch>(R.id.swiFullscn).isChecked)
        a.findViewById<View>(R.id.layoutSwitchFullscreen).performClick()
        assertFalse(FilterPreference.isNavEnable(app))
        val resets = { shadowOf(app).broadcastIntents.count { it.action == "reset_update" } }
        TestHost.idle(400)
        assertEquals(1, resets())
        // The GPU row clears its preference and adds a second reset_update within another 100 ms.
        a.findViewById<View>(R.id.layoutSwitchGPURender).performClick()
        assertFalse(FilterPreference.isGpuRendering(app))
        TestHost.idle(100)
        assertEquals(2, resets())

        // Without overlay permission the switch asks for it and stays off.
        ShadowSettings.setCanDrawOverlays(false)
        a.findViewById<View>(R.id.laySwitchMain).performClick()
        assertFalse(a.findViewById<Switch>(R.id.swiEnableFilter).isChecked)
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }

    @Test
    fun warningOver3500KUntilDontShowAgain() {
        val a = open()
        val temp = a.findViewById<SeekBar>(R.id.seekBarTemp)
        // The midpoint raises no warning, and 0.9 is far enough up for the Energizing label and a
        // warning dialog.
        tap(temp, 0.5f)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        tap(temp, 0.9f)
        assertTrue(text(a, R.id.header_tempseek).endsWith("Energizing"))
        val warning = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(warning.isShowing)
        // After the negative button, a still higher temperature brings no new dialog: the latest
        // dialog is the same one, now hidden.
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        TestHost.idle()

        tap(temp, 0.95f)
        assertSame(warning, ShadowAlertDialog.getLatestAlertDialog())
        assertFalse(warning.isShowing)
    }

    @Test
    fun reopenedScreenShowsStoredValues() {
        // Stored values seed the screen, and dim 30 is shown as "40" through the 100/75 scaling.
        FilterPreference.setTemperature(app, 4200)
        FilterPreference.setmaxIntesity(app, 60)
        FilterPreference.setdim(app, 30)
        val a = open()
        assertEquals("Color temperature 4200k Energizing", text(a, R.id.header_tempseek))
        assertEquals("60", text(a, R.id.header_Intensityseek))
        assertEquals("40", text(a, R.id.header_Dimseek))
    }
}
