/*
 * Robolectric tests for two ad slots: the native slot on the home screen and the banner slot on
 * the settings screen. Each case sets the config through TestHost and starts a fresh activity. It
 * then checks that the slot is visible with exactly one ad view in its frame, or hidden when
 * admstatus is "0" or the network is off.
 */
package ads

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import app.resources.IdRes
import com.app.nightmode.darkmode.DNWS_HomeActivity
import com.app.nightmode.darkmode.SettingsActivity
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import host.TestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdSlotsTest {

    @Before
    fun setUp() {
        TestHost.reset()
        // Set before any screen starts, so getAppUpdateManager hands back this fake instead of
        // building one from the application.
        Navigator.updateManager = FakeAppUpdateManager(RuntimeEnvironment.getApplication())
    }

    /** Starts the screen and returns its slot and the frame the ad goes in. */
    private fun <T : Activity> slot(cls: Class<T>, slotId: Int, frameId: Int): Pair<View, ViewGroup> {
        // setup takes the activity through create, start and resume, so the screen has set up its
        // slot before the views are read.
        val activity = Robolectric.buildActivity(cls).setup().get()
        TestHost.idle()
        return activity.findViewById<View>(slotId) to activity.findViewById(frameId)
    }

    @Test
    fun nativeSlotShowsAdOrHides() {
        // Local helper, so every case builds a new home screen that reads the config current at
        // that moment.
        fun home() = slot(DNWS_HomeActivity::class.java, IdRes.relBanner, IdRes.frameNativeBanner)
        TestHost.apiResponse("admstatus" to "1", "nativeGAd" to "native-unit")
        val (slot, frame) = home()
        assertEquals(View.VISIBLE, slot.visibility)
        assertEquals(1, frame.childCount)
        assertTrue(frame.getChildAt(0) is NativeAdView)
        TestHost.apiResponse("admstatus" to "0", "nativeGAd" to "native-unit")
        assertEquals(View.GONE, home().first.visibility)
        TestHost.apiResponse("admstatus" to "1", "nativeGAd" to "native-unit")
        // Ads stay on here, so the hidden slot comes from the lost network alone.
        TestHost.network(false)
        assertEquals(View.GONE, home().first.visibility)
    }

    @Test
    fun bannerSlotShowsAdOrHides() {
        fun settings() = slot(SettingsActivity::class.java, IdRes.cardBanner, IdRes.ad_view_container)
        TestHost.apiResponse("admstatus" to "1", "bannerGAd" to "banner-unit")
        val (slot, frame) = settings()
        assertEquals(View.VISIBLE, slot.visibility)
        assertEquals(1, frame.childCount)
        assertTrue(frame.getChildAt(0) is AdView)
        TestHost.apiResponse("admstatus" to "0", "bannerGAd" to "banner-unit")
        assertEquals(View.GONE, settings().first.visibility)
        TestHost.apiResponse("admstatus" to "1", "bannerGAd" to "banner-unit")
        TestHost.network(false)
        assertEquals(View.GONE, settings().first.visibility)
    }
}
