/*
 * Tests the how-to-use tour pager. Each test opens it with or without the isfromsplash extra and
 * sets the isWantTour API value first. setUp resets the host and opens its gate before every test.
 * The next button's label follows the current page and the saved language. The last page's press
 * either marks the tour complete and goes to the home screen, or only closes the tour.
 */
package com.app.nightmode.darkmode

import ads.PrefsProvider
import android.content.Intent
import android.view.ViewGroup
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

@RunWith(RobolectricTestRunner::class)
class HowtouseTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestHost.reset()
        TestHost.openGate()
    }

    private fun open(fromSplash: Boolean): HowtouseActivity {
        val intent = Intent(app, HowtouseActivity::class.java).putExtra("isfromsplash", fromSplash)
        // also runs posted work after setup and still returns the activity.
        return Robolectric.buildActivity(HowtouseActivity::class.java, intent).setup().get().also { TestHost.idle() }
    }

    @Test
    fun threePagesInSavedLanguageThenFinishMarksTourAndGoesHome() {
        TestHost.apiResponse("isWantTour" to "1")
        PrefsProvider.helper.setLanguageCode(app, "fr")
        val tour = open(fromSplash = true)
        assertEquals(3, tour.viewPager.adapter!!.count)
        // The indicator's first child holds one dot per page, so three dots match the three pages.
        assertEquals(3, (tour.dotsIndicator.getChildAt(0) as ViewGroup).childCount)
        // The label is in French because the saved language code is "fr".
        assertEquals("Suivant", tour.nextText.text.toString())
        tour.nextButton.performClick()
        TestHost.idle()
        assertEquals(1, tour.viewPager.currentItem)
        assertEquals("Suivant", tour.nextText.text.toString())
        tour.nextButton.performClick()
        TestHost.idle()
        assertEquals("Terminer", tour.nextText.text.toString())
        // Setting the page directly also updates the label, so the label tracks page changes and
        // not only button presses.
        tour.viewPager.currentItem = 0
        assertEquals("Suivant", tour.nextText.text.toString())
        tour.viewPager.currentItem = 2
        // Nothing has been started before the last press, so the home screen start checked below
        // comes from that press.
        assertNull(shadowOf(app).nextStartedActivity)
        tour.nextButton.performClick()
        assertTrue(PrefsProvider.helper.isTourComplete(app))
        assertEquals(DNWS_HomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(tour.isFinishing)
    }

    @Test
    fun finishWithoutTourConfigJustCloses() {
        TestHost.apiResponse("isWantTour" to "0")
        // With isWantTour "0" and no splash flag, the last page's press only finishes the tour. It
        // does not mark it complete.
        val tour = open(fromSplash = false)
        tour.viewPager.currentItem = 2
        tour.nextButton.performClick()
        assertTrue(tour.isFinishing)
        assertFalse(PrefsProvider.helper.isTourComplete(app))
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
