/*
 * Robolectric tests for the interstitial gate that sits in front of navigation. Each case sets the
 * config through TestHost and starts Home. It then calls showInterstitial directly or taps the
 * dark-wall button. The checks cover how often and when the callback runs, whether the loading
 * dialog appears and which screen opens.
 */
package ads

import android.view.View
import app.resources.IdRes
import com.app.nightmode.darkmode.DNWS_DarkWallActivity
import com.app.nightmode.darkmode.DNWS_HomeActivity
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import host.TestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class InterstitialGateTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Counts callbacks. JUnit makes a new test instance for each method, so every case starts from
     * zero.
     */
    private var calls = 0

    @Before
    fun setUp() {
        TestHost.reset()
        Navigator.updateManager = FakeAppUpdateManager(app)
    }

    private fun startHome(): DNWS_HomeActivity {
        InterstitialAdManager2.helper.getOrCreateInstance() // the splash makes it in the app
        val home = Robolectric.buildActivity(DNWS_HomeActivity::class.java).setup().get()
        TestHost.idle()
        return home
    }

    /** The gate drops a call within 700 ms (wall clock) of the last one. */
    private fun gate(home: DNWS_HomeActivity, wait: Boolean = true) {
        // A real sleep of 710 ms, just past the 700 ms window, so this call is accepted.
        if (wait) Thread.sleep(710)
        InterstitialAdManager2.helper.getOrCreateInstance().showInterstitial(home) { calls++ }
    }

    @Test
    fun requestLimitThenLoadingWaitCallsBackOnce() {
        TestHost.apiResponse("admstatus" to "1", "interopener" to "3") // ads on, but no interGAd to load
        val home = startHome()
        gate(home)
        gate(home, wait = false) // a double tap is dropped
        assertEquals(1, calls)
        gate(home) // still below the request limit
        assertEquals(2, calls)
        gate(home) // limit reached, no ad: the loading dialog waits up to 5 s
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // 4000 ms is short of the 5 s wait, so the callback has not run yet. Another 1100 ms
        // passes the wait, and the callback runs once as the dialog closes.
        TestHost.idle(4000)
        assertEquals(2, calls)
        TestHost.idle(1100)
        assertEquals(3, calls)
        assertFalse(dialog.isShowing)
        TestHost.idle(6000)
        assertEquals(3, calls)

        // The ad unit arrives later: the next preload loads it.
        TestHost.apiResponse("admstatus" to "1", "interGAd" to "inter-unit", "interopener" to "3")
        InterstitialAdManager2.helper.preloadAd(home)
        TestHost.idle()
        assertNotNull(InterstitialAdManager2.helper.loadedAd)
    }

    @Test
    fun readyAdShowsThenClickCounterSpacesTheNext() {
        // With interopener 1 and clickAmCounter 2, one tap after an ad goes straight through and
        // the next waits for a fresh ad, as the taps below trace.
        TestHost.apiResponse("admstatus" to "1", "interGAd" to "inter-unit", "interopener" to "1", "clickAmCounter" to "2")
        val home = startHome()
        InterstitialAdManager2.helper.preloadAd(home)
        TestHost.idle()
        assertNotNull(InterstitialAdManager2.helper.loadedAd)
        val button = home.findViewById<View>(IdRes.btnDarkWall)
        fun tap() { Thread.sleep(710); button.performClick() }
        // nextStartedActivity removes the intent it returns, so each call sees only starts made
        // since the previous one.
        fun next() = shadowOf(app).nextStartedActivity

        tap() // the ready ad shows; navigation waits for its dismissal
        assertNull(next())
        TestHost.idle()
        // The started intent carries the button's wallnumber extra, 3, which shows the delayed
        // navigation is the button's own.
        assertEquals(3, next().getIntExtra("wallnumber", 0))
        assertNull(InterstitialAdManager2.helper.loadedAd)

        tap() // first click after an ad: straight through
        assertEquals(DNWS_DarkWallActivity::class.java.name, next().component!!.className)

        tap() // counter reached: preload under the loading dialog, shown when it arrives
        assertNull(next())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // After 1100 ms the preloaded ad has arrived and the dialog is gone. The button's
        // navigation has happened exactly once, as the following null shows.
        TestHost.idle(1100)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(3, next().getIntExtra("wallnumber", 0))
        assertNull(next())
    }

    @Test
    fun adsOffNavigatesAtOnce() {
        TestHost.apiResponse("admstatus" to "0", "interopener" to "1")
        val home = startHome()
        // Waits out the gate window, so the tap is not dropped before the ads-off path is tested.
        Thread.sleep(710)
        home.findViewById<View>(IdRes.btnDarkWall).performClick()
        assertEquals(DNWS_DarkWallActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun offlineCallsBackAtOnce() {
        TestHost.apiResponse("admstatus" to "1", "interGAd" to "inter-unit", "interopener" to "1")
        val home = startHome()
        // The network goes off after Home starts, so the gate itself sees the loss and calls back
        // without a dialog.
        TestHost.network(false)
        gate(home)
        assertEquals(1, calls)
        assertNull(ShadowDialog.getLatestDialog())
    }
}
