/*
 * Exercises the flashlight screen against a fake camera "0" that reports a flash unit. Each test
 * builds the screen, gets past its camera permission request, and then checks four things: the
 * camera's torch mode, the actions of the intents sent to LightColorService, the switch image, and
 * whether the screen finishes. answer() is the only way past the permission prompt in the first
 * two tests. It drains earlier service starts before delivering the result, so later calls to
 * actions() see only what the answer and the clicks caused. The SOS test grants the permission
 * before building the screen, so no request is answered.
 */
package com.app.nightmode.darkmode

import android.Manifest
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import com.app.nightmode.darkmode.FilterServices.FilterPreference
import com.app.nightmode.darkmode.FilterServices.LightColorService
import host.TestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FlashTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The torch assertions read this manager's shadow, so the camera registered in setUp and the
     * screen's torch calls meet on the same instance.
     */
    private val camera = app.getSystemService(Context.CAMERA_SERVICE) as CameraManager

    @Before
    fun setUp() {
        TestHost.reset()
        // The stored torch flag starts off in every test, which is the state the first assertions
        // after opening assume.
        FilterPreference.setTorchStatus(app, false)
        // Registers camera "0" with FLASH_INFO_AVAILABLE set to true; every torch check in the
        // tests reads id "0".
        val flash = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        shadowOf(camera).addCamera("0", flash)
    }

    /** Answers the permission request the screen made, as the platform would. */
    private fun answer(flash: FlashActivity, granted: Boolean) {
        // The screen must have made its request during setup(); a missing request makes this null
        // and the next line throws. The assertion also fails if anything besides CAMERA was asked
        // for.
        val request = shadowOf(flash).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        // The shadow's grant or deny makes the app's permission check agree with the result array
        // passed below.
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        else shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        // Discards service starts from before the answer, such as those made while the screen was
        // created.
        actions()
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // The result array holds one entry, matching the single requested permission.
        flash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
        TestHost.idle()
    }

    /** The actions of the service intents started since the last call. */
    private fun actions(): List<String?> = generateSequence { shadowOf(app).nextStartedService }
        .onEach { assertEquals(LightColorService::class.java.name, it.component!!.className) }
        .map { it.action }.toList()

    /**
     * createdFromResId is the resource id the drawable was loaded from, so the test can compare it
     * with R.drawable ids.
     */
    private fun switchImage(flash: FlashActivity) = shadowOf(flash.switchflashBtn.drawable).createdFromResId

    @Test
    fun deniedCameraClosesTheScreen() {
        val flash = Robolectric.buildActivity(FlashActivity::class.java).setup().get()
        answer(flash, granted = false)
        // Denial shows a toast, sends exactly one stop action and finishes the screen.
        assertEquals("Camera permission denied", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("STOP_FLASH_ACTION"), actions())
        assertTrue(flash.isFinishing)
    }

    @Test
    fun switchDrivesTorchAndTellsTheService() {
        // Overlay drawing is allowed and LightColorService is listed as running. The START and
        // STOP actions below are expected under this state.
        ShadowSettings.setCanDrawOverlays(true)
        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(am).setServices(listOf(ActivityManager.RunningServiceInfo().apply {
            service = ComponentName(app, LightColorService::class.java)
        }))
        val flash = Robolectric.buildActivity(FlashActivity::class.java).setup().get()
        answer(flash, granted = true)
        assertTrue(shadowOf(camera).getTorchMode("0"))
        assertEquals(listOf("START_FLASH_ACTION"), actions())
        assertEquals(R.drawable.switch_flash_on, switchImage(flash))
        assertFalse(flash.isFinishing)

        // Each click toggles the torch. The camera, the action sent, the image and the stored flag
        // must all agree after each click.
        flash.switchflashBtn.performClick()
        assertFalse(shadowOf(camera).getTorchMode("0"))
        assertEquals(listOf("STOP_FLASH_ACTION"), actions())
        assertEquals(R.drawable.switch_flash_off, switchImage(flash))
        assertFalse(FilterPreference.isTorchLightEnable(app))

        flash.switchflashBtn.performClick()
        assertTrue(shadowOf(camera).getTorchMode("0"))
        assertEquals(listOf("START_FLASH_ACTION"), actions())
        assertTrue(FilterPreference.isTorchLightEnable(app))
    }

    @Test
    fun sosBlinksEvery400msUntilStopped() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val flash = Robolectric.buildActivity(FlashActivity::class.java).setup().get()
        flash.sosbtn.performClick()
        // The green round background marks SOS as running.
        assertEquals(R.drawable.bg_round_button_green, shadowOf(flash.sosbtn.background).createdFromResId)
        // Samples the torch at 0, 400, 800 and 1200 ms after the press; the first call with 0 runs
        // the step posted at once. The expected pattern is on, off, on, off.
        val seen = (0 until 4).map { TestHost.idle(if (it == 0) 0 else 400); shadowOf(camera).getTorchMode("0") }
        assertEquals(listOf(true, false, true, false), seen)
        TestHost.idle(400)
        flash.sosbtn.performClick()
        assertEquals(R.drawable.bg_round_button, shadowOf(flash.sosbtn.background).createdFromResId)
        // 1200 ms spans three 400 ms periods after the stop. The torch must still be off at the
        // end, so no pending blink may turn it back on.
        TestHost.idle(1200)
        assertFalse(shadowOf(camera).getTorchMode("0"))
    }
}
