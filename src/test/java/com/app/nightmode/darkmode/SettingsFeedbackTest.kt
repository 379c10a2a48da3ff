/*
 * Tests the settings menu and the feedback screen. For the menu, press() opens the gate, clicks a
 * row, runs posted work and returns the intent the click started, and the test checks each target.
 * The feedback screen rejects blank text with an error in the saved language. Otherwise it starts
 * a send intent for the Gmail package with the support address and a body of feedback and device
 * lines.
 */
package com.app.nightmode.darkmode

import ads.PrefsProvider
import android.content.Intent
import android.os.Build
import android.widget.LinearLayout
import app.resources.IdRes
import host.TestHost
import org.junit.Assert.assertEquals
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
class SettingsFeedbackTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The store page for this package; it is expected both from the rate row and inside the shared
     * text.
     */
    private val store = "https://play.google.com/store/apps/details?id=com.app.nightmode.darkmode"

    @Before
    fun setUp() {
        TestHost.reset()
        // Ads off; a request limit high enough that every press passes the interstitial gate at once.
        TestHost.apiResponse("admstatus" to "0", "interopener" to "100")
    }

    /** Presses a menu row and returns the intent the press started. */
    private fun SettingsActivity.press(id: Int): Intent {
        // The gate is reopened before every press, so presses can follow each other with no wait,
        // unlike HomeTest's tap, which sleeps past it.
        TestHost.openGate()
        findViewById<LinearLayout>(id).performClick()
        TestHost.idle()
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun settingsRowsOpenTheirTargets() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val privacy = settings.press(IdRes.menuClickPrivacy)
        assertEquals(Intent.ACTION_VIEW, privacy.action)
        assertEquals("https://privacy-policy.example/home", privacy.dataString)
        assertEquals(HowtouseActivity::class.java.name, settings.press(IdRes.menuClickHTU).component!!.className)
        assertEquals(LanguageActivity::class.java.name, settings.press(IdRes.menuClickLanguage).component!!.className)
        assertEquals(FeedbackActivity::class.java.name, settings.press(IdRes.menuClickFeedback).component!!.className)
        val rate = settings.press(IdRes.menuClickRate)
        assertEquals(Intent.ACTION_VIEW to store, rate.action to rate.dataString)
        // Share is wrapped in a chooser; the real send intent is the chooser's EXTRA_INTENT.
        val chooser = settings.press(IdRes.menuClickShare)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND to "text/plain", share.action to share.type)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains(store))
    }

    @Test
    fun feedbackMailsTheTextOrAsksForIt() {
        PrefsProvider.helper.setLanguageCode(app, "fr")
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        // Whitespace-only text counts as empty: the field gets a French error and nothing starts.
        feedback.feedbackEditText.setText("   ")
        feedback.submitButton.performClick()
        assertEquals("Veuillez écrire quelque chose", feedback.feedbackEditText.error.toString())
        assertNull(shadowOf(app).nextStartedActivity)

        // Surrounding spaces are trimmed, so the body holds "Feedback: Too dark at night" followed
        // by a newline.
        feedback.feedbackEditText.setText("  Too dark at night  ")
        feedback.submitButton.performClick()
        val mail = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SEND to "com.google.android.gm", mail.action to mail.`package`)
        assertEquals(listOf("support@feedback.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        val body = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        for (line in listOf("Feedback: Too dark at night\n", "App Version: 39", "Device Version: ${Build.VERSION.RELEASE}",
                "Device Name: ${Build.MANUFACTURER}", "Device Model: ${Build.MODEL}")) {
            // The body is passed as the failure message, so a failed match prints the whole text.
            assertTrue(body, body.contains(line))
        }
    }
}
