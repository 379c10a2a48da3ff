/*
 * Checks the in-app update offer on the home activity, using the FakeAppUpdateManager that
 * Navigator.updateManager holds. Each test builds and idles the home activity, then takes the
 * latest showing dialog that contains the update button as the offer. The fake's calls (accept,
 * download start, download complete) advance the Play update flow step by step. The remote-config
 * lists forceupdatelist and noupdatelist decide whether the offer is forced or not made at all.
 */
package com.app.nightmode.darkmode

import android.app.Dialog
import android.view.View
import ads.Navigator
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import host.TestHost
import org.json.JSONArray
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
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var fake: FakeAppUpdateManager

    @Before
    fun setUp() {
        TestHost.reset()
        // The cast fails with ClassCastException if Navigator.updateManager is not the fake.
        fake = Navigator.updateManager as FakeAppUpdateManager
    }

    private fun home() = Robolectric.buildActivity(DNWS_HomeActivity::class.java).setup().also { TestHost.idle() }

    /**
     * Null when the latest dialog is not showing or is not the update dialog.
     */
    private fun updateDialog(): Dialog? =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(R.id.btnUpdateNow) != null }

    @Test
    fun flexibleUpdateIsOfferedDownloadedAndCompletedOnResume() {
        // Version 40 is available and neither list is set. The offer keeps its cancel button, and
        // "update now" closes the dialog and opens the fake's flexible confirmation.
        fake.setUpdateAvailable(40)
        val home = home()
        val dialog = updateDialog()!!
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.btnCancelUpdate).visibility)
        dialog.findViewById<View>(R.id.btnUpdateNow).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(fake.isConfirmationDialogVisible)

        // The download finishes while the activity is running, but the install screen appears only
        // after the pause and resume that follow.
        fake.userAcceptsUpdate()
        fake.downloadStarts()
        fake.downloadCompletes()
        assertFalse(fake.isInstallSplashScreenVisible)
        home.pause().resume()
        TestHost.idle()
        assertTrue(fake.isInstallSplashScreenVisible)
    }

    @Test
    fun versionInForceListGetsImmediateUpdateWithoutCancel() {
        // With "39" in forceupdatelist, the offer has no cancel button and cannot be cancelled.
        // "Update now" opens the immediate flow and leaves the dialog showing.
        TestHost.apiResponse("forceupdatelist" to JSONArray(listOf("39")))
        fake.setUpdateAvailable(40)
        home()
        val dialog = updateDialog()!!
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.btnCancelUpdate).visibility)
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.findViewById<View>(R.id.btnUpdateNow).performClick()
        assertTrue(fake.isImmediateFlowVisible)
        assertTrue(dialog.isShowing)
    }

    @Test
    fun versionInNoUpdateListIsNotOffered() {
        // "38" in noupdatelist still allows the check, while "39" stops it. An explicit
        // checkForUpdate then shows no dialog even though version 40 is available.
        TestHost.apiResponse("noupdatelist" to JSONArray(listOf("38")))
        assertTrue(DNWS_SplashActivity.shouldCheckForUpdate(app))
        TestHost.apiResponse("noupdatelist" to JSONArray(listOf("39")))
        assertFalse(DNWS_SplashActivity.shouldCheckForUpdate(app))

        fake.setUpdateAvailable(40)
        val home = home().get()
        Navigator.checkForUpdate(home)
        TestHost.idle()
        assertNull(updateDialog())
    }
}
