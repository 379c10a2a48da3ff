/*
 * Tests PrefsProvider.helper persistence and LanguageHelper. The first test checks that values
 * survive dropping the cached preferences. While the user is locked, reads and writes go to the
 * device-protected file of the same name, and values already in credential storage are carried
 * over. The second test reads a string in the saved language without touching the app's resources,
 * then changes the app language and checks that the default locale and the resources follow.
 */
package com.app.nightmode.darkmode

import ads.PrefsProvider
import android.app.QueuedWork
import android.content.Context
import android.os.UserManager
import com.app.nightmode.darkmode.filtermodels.LanguageHelper
import host.TestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class PrefsAndLanguageHelperTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val helper = PrefsProvider.helper
    /**
     * Locking is simulated by marking the user as not unlocked.
     */
    private fun locked(locked: Boolean) =
        shadowOf(app.getSystemService(Context.USER_SERVICE) as UserManager).setUserUnlocked(!locked)
    /**
     * The device-protected copy of the shared preferences file the helper uses.
     */
    private fun devicePrefs() = app.createDeviceProtectedStorageContext().getSharedPreferences("appCommonPrefKey", 0)

    @Before
    fun setUp() = TestHost.reset()

    @Test
    fun valuesPersistAndGoToDeviceStorageBeforeUnlock() {
        helper.setTourComplete(app, true)
        helper.setRateGiven(app, true)
        helper.setLastRateShownTime(app)
        // Waits for pending apply() writes, so that after the cache is dropped the reads come from
        // storage.
        QueuedWork.waitToFinish()
        PrefsProvider.sharedPrefs = null // as a new process would start
        assertTrue(helper.isTourComplete(app))
        assertTrue(helper.isRateGiven(app))
        // A rate time stored just now means the reminder is not due yet.
        assertFalse(helper.isRateReminderDue(app))
        // While the user is unlocked, nothing is written to device-protected storage.
        assertNull(devicePrefs().all["tourcompletekey"])

        PrefsProvider.sharedPrefs = null
        locked(true)
        assertTrue(helper.isTourComplete(app)) // moved from credential storage
        helper.setLanguageCode(app, "ko")
        helper.setLanguageComplete(app, true)
        // Writes made while locked land in the device file only; the credential file never gets
        // the language code.
        assertEquals("ko", devicePrefs().getString("languageCodeCurrent", null))
        assertEquals(true, devicePrefs().getBoolean("tourcompletekey", false))
        assertTrue(helper.isLanguageComplete(app))
        assertFalse(app.getSharedPreferences("appCommonPrefKey", 0).contains("languageCodeCurrent"))
    }

    @Test
    fun changeAppLanguageAndStringsInSavedLanguage() {
        helper.setLanguageCode(app, "it")
        // getRealStringFromRes returns the string in the saved "it" language.
        assertEquals("Fine", LanguageHelper.getRealStringFromRes(app, R.string.finish))
        assertEquals("Next", app.getString(R.string.next)) // the shared resources keep their locale
        // changeAppLanguage sets the default locale and updates the app's resources, so the same
        // lookup now returns Japanese.
        LanguageHelper.changeAppLanguage(app, "ja")
        assertEquals("ja", Locale.getDefault().language)
        assertEquals("次へ", app.getString(R.string.next))
    }
}
