package com.app.nightmode.darkmode

import host.TestHost
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashTest {

    @Before
    fun setUp() = TestHost.reset()

    private fun startSplash(): DNWS_SplashActivity {
        val splash = Robolectric.buildActivity(DNWS_SplashActivity::class.java).setup().get()
        TestHost.idle(3000)
        return splash
    }

    @Test
    fun startFetchesConfigAndGoesHome() {
        TestHost.config("admstatus" to "0", "langpage" to "0", "isWantTour" to "0", "appScreenNum" to "1")
        val splash = startSplash()
        assertEquals("1", DNWS_MyApplication.getInstance()!!.apiResponse!!.appScreenNum)
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(DNWS_HomeActivity::class.java.name, next.component!!.className)
        assertEquals(true, splash.isFinishing)
    }
}
