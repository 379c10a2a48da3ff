/*
 * Tests the language picker. Every test first resets the host and opens its gate, then sets the
 * langpage and isWantTour API values and opens the screen with or without isfromsplash. The list
 * shows nine flags with a radio image marking the saved code. A row click selects a language, and
 * done saves it and applies it to the screen's locale. From the splash, done goes to the tour
 * until the tour is complete and to the home screen after that. From settings, done only closes
 * the screen.
 */
package com.app.nightmode.darkmode

import ads.PrefsProvider
import android.content.Intent
import android.view.View
import android.widget.ImageView
import app.resources.DrawableRes
import app.resources.IdRes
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

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class LanguageTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestHost.reset()
        TestHost.openGate()
    }

    private fun open(fromSplash: Boolean): LanguageActivity {
        val intent = Intent(app, LanguageActivity::class.java).putExtra("isfromsplash", fromSplash)
        return Robolectric.buildActivity(LanguageActivity::class.java, intent).setup().get().also { TestHost.idle() }
    }

    private fun row(screen: LanguageActivity, i: Int) = screen.recyclerView.findViewHolderForAdapterPosition(i)!!.itemView

    private fun drawableId(row: View, id: Int) =
        shadowOf(row.findViewById<ImageView>(id).drawable).createdFromResId

    @Test
    fun listsNineMarksSavedAndDoneSavesAppliesAndGoesHome() {
        TestHost.apiResponse("langpage" to "1", "isWantTour" to "1")
        PrefsProvider.helper.setLanguageCode(app, "fr")
        val screen = open(fromSplash = true)
        // The flags in list order. The saved code "fr" is at index 3, so only row 3 shows the
        // selected radio.
        val flags = listOf(DrawableRes.ic_flag_us, DrawableRes.ic_flag_in, DrawableRes.ic_flag_pt, DrawableRes.ic_flag_fr,
            DrawableRes.ic_flag_ru, DrawableRes.ic_flag_jp, DrawableRes.ic_flag_kr, DrawableRes.ic_flag_my, DrawableRes.ic_flag_it)
        assertEquals(9, screen.recyclerView.adapter!!.itemCount)
        for (i in 0..8) {
            assertEquals(flags[i], drawableId(row(screen, i), IdRes.flagImageView))
            val radio = if (i == 3) DrawableRes.radio_select else DrawableRes.radio_unselect
            assertEquals(radio, drawableId(row(screen, i), IdRes.imgRadio))
        }
        // Row 4 is "ru", so done saves "ru" and applies it to the screen's configuration.
        row(screen, 4).performClick()
        screen.doneButton.performClick()
        assertEquals("ru", PrefsProvider.helper.getLanguageCode(app))
        assertEquals("ru", screen.resources.configuration.locales[0].language)
        // The language is done and the tour is not: the tour comes next, then Home once it is done.
        assertTrue(PrefsProvider.helper.isLanguageComplete(app))
        assertEquals(HowtouseActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(screen.isFinishing)
        PrefsProvider.helper.setTourComplete(app, true)
        TestHost.openGate()
        // With the tour now complete, done from the splash goes straight to the home screen.
        open(fromSplash = true).doneButton.performClick()
        assertEquals(DNWS_HomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun doneGoesToTourFromSplashOrJustClosesFromSettings() {
        TestHost.apiResponse("langpage" to "0", "isWantTour" to "1")
        val splashFlow = open(fromSplash = true)
        // With nothing picked, done saves "en". From the splash it starts the tour and passes
        // isfromsplash true along.
        splashFlow.doneButton.performClick()
        assertEquals("en", PrefsProvider.helper.getLanguageCode(app))
        val tour = shadowOf(app).nextStartedActivity
        assertEquals(HowtouseActivity::class.java.name, tour.component!!.className)
        assertTrue(tour.getBooleanExtra("isfromsplash", false))

        val settings = open(fromSplash = false)
        // Row 8 is "it". Saving from settings leaves the language-complete flag unset and starts
        // nothing.
        row(settings, 8).performClick()
        settings.doneButton.performClick()
        assertEquals("it", PrefsProvider.helper.getLanguageCode(app))
        assertFalse(PrefsProvider.helper.isLanguageComplete(app))
        assertTrue(settings.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
