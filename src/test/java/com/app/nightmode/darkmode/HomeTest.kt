/*
 * Drives the home screen through its filter switch, overlay-permission dialog, wallpaper rows,
 * navigation buttons, settings menu, filter-state broadcast, back handling and rating dialog.
 * startHome creates the interstitial manager instance first, builds the activity, and then runs
 * 2000 ms of posted work so delayed startup steps, such as showing the rate dialog, have happened
 * before any assertion. Taps on gated views go through tap(), which sleeps real time past the 700
 * ms gate. click() is for views the tests press without that wait. Service and activity starts are
 * read from the application shadow, and each read consumes one.
 */
package com.app.nightmode.darkmode

import ads.InterstitialAdManager2
import ads.PrefsProvider
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.Switch
import com.app.nightmode.darkmode.FilterServices.FilterPreference
import com.willy.ratingbar.ScaleRatingBar
import host.TestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    /** Robolectric's finishAffinity and finish both only mark the activity finished; this tells them apart. */
    @Implements(Activity::class)
    class AffinityShadow : ShadowActivity() {
        /**
         * Sets the flag before calling super, so the activity is still marked finishing and
         * isFinishing assertions hold either way.
         */
        @Implementation
        override fun finishAffinity() {
            affinity = true
            super.finishAffinity()
        }
        companion object { var affinity = false }
    }

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestHost.reset()
        TestHost.apiResponse("admstatus" to "0", "interopener" to "10")
    }

    private fun startHome(): DNWS_HomeActivity {
        InterstitialAdManager2.helper.getOrCreateInstance() // the splash makes it in the app
        val home = Robolectric.buildActivity(DNWS_HomeActivity::class.java).setup().get()
        TestHost.idle(2000)
        return home
    }

    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()
    /** The gate drops a call within 700 ms (wall clock) of the last; a user's taps are further apart. */
    private fun tap(view: View) { Thread.sleep(710); view.performClick() }
    /**
     * Pops the next started activity, or null when none was started; rateThreeThanks relies on the
     * null.
     */
    private fun nextActivity() = shadowOf(app).nextStartedActivity

    @Test
    fun switchStartsAndStopsFilterService() {
        ShadowSettings.setCanDrawOverlays(true)
        val home = startHome()
        click(home, R.id.laySwitchMain)
        assertEquals("START_SERVICE_ACTION_HIGH", shadowOf(app).nextStartedService.action)
        assertTrue(FilterPreference.isEnableLight(home))
        click(home, R.id.swiEnableFilter)
        assertEquals("STOP_FILTER_ACTION", shadowOf(app).nextStartedService.action)
        assertFalse(FilterPreference.isEnableLight(home))
    }

    @Test
    fun switchWithoutOverlayPermissionAsksAndRestartsWhenGranted() {
        ShadowSettings.setCanDrawOverlays(false)
        val home = startHome()
        val switch = home.findViewById<Switch>(R.id.swiEnableFilter)
        // Without overlay permission the click leaves the switch unchecked, starts no service and
        // shows a dialog instead.
        switch.performClick()
        assertFalse(switch.isChecked)
        assertNull(shadowOf(app).nextStartedService)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestHost.idle()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextActivity().action)
        ShadowSettings.setCanDrawOverlays(true)
        // With permission now granted, 600 ms of posted work is expected to relaunch the home
        // screen and finish this one.
        TestHost.idle(600)
        assertEquals(DNWS_HomeActivity::class.java.name, nextActivity().component!!.className)
        assertTrue(home.isFinishing)
    }

    @Test
    fun wallpaperRowsShowSixTilesFromAssets() {
        val home = startHome()
        val rows = listOf(home.darkWallRecycler!!, home.nightWallRecycler!!)
        // The row adapters are set asynchronously. The loop polls for up to 20 s of real time and
        // runs main-looper work on every pass, and it ends early once both adapters are set.
        val deadline = System.nanoTime() + 20_000_000_000
        while (rows.any { it.adapter == null } && System.nanoTime() < deadline) { Thread.sleep(20); TestHost.idle() }
        rows.forEach { assertEquals(6, it.adapter!!.itemCount) }
        TestHost.idle(100)
        tap(rows[0].getChildAt(0))
        // The first tile of the dark row carries wallnumber 1 and the first tile of the night row
        // carries 2. A missing extra would read as 0 and fail.
        assertEquals(1, nextActivity().getIntExtra("wallnumber", 0))
        tap(rows[1].getChildAt(0))
        assertEquals(2, nextActivity().getIntExtra("wallnumber", 0))
    }

    @Test
    fun buttonsOpenLightFilterAndWallpaperLists() {
        val home = startHome()
        tap(home.findViewById(R.id.btnLightFilter))
        assertEquals(DNWS_LightFilterActivity::class.java.name, nextActivity().component!!.className)
        // Pairs each button id with the wallnumber extra its intent must carry.
        for ((id, wall) in listOf(R.id.btndayAllWall to 1, R.id.btnnitAllWall to 2, R.id.btnDarkWall to 3)) {
            tap(home.findViewById(id))
            val next = nextActivity()
            assertEquals(DNWS_DarkWallActivity::class.java.name, next.component!!.className)
            assertEquals(wall, next.getIntExtra("wallnumber", 0))
        }
    }

    @Test
    fun menuOpensSettingsAndLogsAnalyticsEvent() {
        val home = startHome()
        click(home, R.id.imgBackk)
        assertEquals(SettingsActivity::class.java.name, nextActivity().component!!.className)
        // The analytics event is checked through the log lines under the FirebaseAnalytics tag.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.contains("Custom_HomeScreen_MenuButton") })
    }

    @Test
    fun switchFollowsFilterStateBroadcast() {
        ShadowSettings.setCanDrawOverlays(true)
        val switch = startHome().findViewById<Switch>(R.id.swiEnableFilter)
        // Writes the preference and then broadcasts the change. Going true and then false shows
        // the switch follows the stored value rather than keeping its starting state.
        for (on in listOf(true, false)) {
            FilterPreference.setLightEnable(app, on)
            // setPackage makes the broadcast explicit to this app's package.
            app.sendBroadcast(Intent("filter.state.changed").setPackage(app.packageName))
            TestHost.idle()
            assertEquals(on, switch.isChecked)
        }
    }

    @Test
    @Config(shadows = [AffinityShadow::class])
    fun backClosesTaskOrScreenByAppScreenNum() {
        // appScreenNum "0" expects finishAffinity on back, and "1" expects only a plain finish.
        for ((num, affinity) in listOf("0" to true, "1" to false)) {
            TestHost.apiResponse("appScreenNum" to num)
            val home = startHome()
            // Cleared after startHome, so only the back press can set it.
            AffinityShadow.affinity = false
            home.onBackPressed()
            assertTrue(home.isFinishing)
            assertEquals(affinity, AffinityShadow.affinity)
        }
    }

    private fun rateDialog(): Pair<android.app.Dialog, ScaleRatingBar> {
        // The flag is set before startHome so the rate dialog opens during startup. It is found as
        // the latest dialog and holds the simpleRatingBar.
        DNWS_HomeActivity.setRateFlag(true)
        startHome()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        return dialog to dialog.findViewById(R.id.simpleRatingBar)
    }

    @Test
    fun rateZeroStaysOpenFiveOpensStore() {
        val (dialog, bar) = rateDialog()
        // A zero rating keeps the dialog open and records no rating.
        bar.rating = 0f
        dialog.findViewById<View>(R.id.btnRateNow).performClick()
        assertTrue(dialog.isShowing)
        assertFalse(PrefsProvider.helper.isRateGiven(app))
        // Five stars opens the store page as a VIEW intent, closes the dialog and records that a
        // rating was given.
        bar.rating = 5f
        dialog.findViewById<View>(R.id.btnRateNow).performClick()
        val store = nextActivity()
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=${app.packageName}", store.dataString)
        assertFalse(dialog.isShowing)
        assertTrue(PrefsProvider.helper.isRateGiven(app))
    }

    @Test
    fun rateThreeThanks() {
        val (dialog, bar) = rateDialog()
        // Three stars shows a thanks toast, starts nothing and still records the rating.
        bar.rating = 3f
        dialog.findViewById<View>(R.id.btnRateNow).performClick()
        assertEquals("Thanks for Rating.", ShadowToast.getTextOfLatestToast())
        assertNull(nextActivity())
        assertTrue(PrefsProvider.helper.isRateGiven(app))
    }

    @Test
    fun rateDialogNotShownWhenGivenOrNotDue() {
        // First case: a rating is already recorded, so no dialog appears.
        DNWS_HomeActivity.setRateFlag(true)
        PrefsProvider.helper.setRateGiven(app, true)
        startHome()
        assertNull(ShadowDialog.getLatestDialog())
        PrefsProvider.helper.setRateGiven(app, false)
        // Second case: no rating yet, but the last shown time was just stored, so the reminder is
        // not due and no dialog appears.
        PrefsProvider.helper.setLastRateShownTime(app)
        startHome()
        assertNull(ShadowDialog.getLatestDialog())
    }
}
