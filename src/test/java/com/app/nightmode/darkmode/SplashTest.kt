/*
 * Drives the splash activity under Robolectric and checks where it routes: remote config set
 * through TestHost decides whether ads run and whether the language and tour screens come before
 * the home activity. Each test builds the splash, advances the main looper with TestHost.idle and
 * reads the next started activity from the application's shadow. Later tests check the ad
 * managers' shared static state (the loaded interstitial, the app-open ad's load time and showing
 * flag) and DNWS_MyApplication's config helpers directly. Every test starts from TestHost.reset(),
 * since that state lives in static members that outlive a single test.
 */
package com.app.nightmode.darkmode

import ads.AppOpenAdManager
import ads.InterstitialAdManager
import ads.InterstitialAdManager2
import ads.PrefsProvider
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.widget.TextView
import app.resources.IdRes
import host.TestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Date
import org.json.JSONObject

@RunWith(RobolectricTestRunner::class)
class SplashTest {

    /**
     * A getter, so the application is fetched afresh on every use rather than captured once.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestHost.reset()

    /**
     * setup() runs create, start and resume. The 3000 ms idle then lets the splash's delayed work
     * run, so callers only need to read the outcome through next().
     */
    private fun startSplash(): DNWS_SplashActivity {
        val splash = Robolectric.buildActivity(DNWS_SplashActivity::class.java).setup().get()
        TestHost.idle(3000)
        return splash
    }

    /**
     * Pops the next started intent and returns null when nothing more was started. Two calls in a
     * row therefore prove that exactly one navigation happened.
     */
    private fun next(): String? = shadowOf(app).nextStartedActivity?.component?.className

    @Test
    fun startFetchesConfigAndGoesHome() {
        // Ads, language page and tour are all off, so the splash should go straight home.
        // appScreenNum "1" is only read back, to show the fetched config reached apiResponse.
        TestHost.config("admstatus" to "0", "langpage" to "0", "isWantTour" to "0", "appScreenNum" to "1")
        val splash = startSplash()
        assertSame(app, DNWS_MyApplication.app)
        assertEquals("1", DNWS_MyApplication.getInstance()!!.apiResponse!!.appScreenNum)
        assertEquals(DNWS_HomeActivity::class.java.name, next())
        assertTrue(splash.isFinishing)
    }

    @Test
    fun routesLanguageThenTourThenHome() {
        // Both language page and tour are on. The first start goes to LanguageActivity with
        // isfromsplash=true, the second to the tour once the language flag is stored, and the
        // third home once the tour flag is stored.
        TestHost.config("admstatus" to "0", "langpage" to "1", "isWantTour" to "1")
        startSplash()
        val language = shadowOf(app).nextStartedActivity
        assertEquals(LanguageActivity::class.java.name, language.component!!.className)
        assertTrue(language.getBooleanExtra("isfromsplash", false))
        // The preference flags outlive the splash instance, so each new start skips the step
        // already marked complete.
        PrefsProvider.helper.setLanguageComplete(app, true)
        startSplash()
        assertEquals(HowtouseActivity::class.java.name, next())
        PrefsProvider.helper.setTourComplete(app, true)
        startSplash()
        assertEquals(DNWS_HomeActivity::class.java.name, next())
    }

    @Test
    fun missingConfigStillGoesHome() {
        // With no config set, apiResponse still exists but admstatus is null, and the route is
        // still home.
        startSplash()
        assertNull(DNWS_MyApplication.getInstance()!!.apiResponse!!.admstatus)
        assertEquals(DNWS_HomeActivity::class.java.name, next())
    }

    @Test
    fun configThatIsNotJsonTakesTheNoAdPath() {
        // The apiboxdetail value is malformed JSON. The remoteconfig.file property points the
        // config at this file, so apiResponse stays null and the splash takes the no-ad route
        // home.
        val file = File.createTempFile("remote-config", ".json").apply { deleteOnExit() }
        file.writeText(JSONObject().put("apiboxdetail", "not json{").toString())
        System.setProperty("remoteconfig.file", file.path)
        startSplash()
        assertNull(DNWS_MyApplication.getInstance()!!.apiResponse)
        assertEquals(DNWS_HomeActivity::class.java.name, next())
    }

    @Test
    fun secondLauncherSplashFinishesAtOnce() {
        TestHost.config("admstatus" to "0")
        // A launcher intent to a splash that is not the task root: it finishes during create and
        // starts nothing, even after 3 s of idling.
        val controller = Robolectric.buildActivity(DNWS_SplashActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
        // Set before create() so that onCreate already sees the splash as not being the root.
        shadowOf(controller.get()).setIsTaskRoot(false)
        assertTrue(controller.create().get().isFinishing)
        TestHost.idle(3000)
        assertNull(next())
    }

    @Test
    fun offlineDialogRetriesAfterTwoSecondsAndGoesOnWhenOnline() {
        TestHost.config("admstatus" to "0")
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Saved so the network can be brought back later in the test.
        val online = cm.activeNetworkInfo
        TestHost.network(false)
        val splash = startSplash()
        // While offline, the splash shows the retry dialog instead of navigating.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertNull(next())
        val retry = dialog.findViewById<TextView>(IdRes.txt_retry_dialog)
        Thread.sleep(2100) // the rule reads the wall clock
        retry.performClick()
        // The first retry, more than 2 s after the dialog appeared, is still offline, so it only
        // shows the toast.
        assertEquals("No internet connection!", ShadowToast.getTextOfLatestToast())
        shadowOf(cm).setActiveNetworkInfo(online)
        retry.performClick() // within 2 s of the last: ignored
        assertTrue(dialog.isShowing)
        Thread.sleep(2100)
        retry.performClick()
        // After a further 2.1 s, the retry finds the network, dismisses the dialog, and the splash
        // goes home once idled.
        assertFalse(dialog.isShowing)
        TestHost.idle(3000)
        assertEquals(DNWS_HomeActivity::class.java.name, next())
        assertTrue(splash.isFinishing)
    }

    @Test
    fun offlineCancelClosesTheTask() {
        // No config and no network. Cancel finishes the splash and starts nothing.
        TestHost.network(false)
        val splash = startSplash()
        ShadowDialog.getLatestDialog().findViewById<TextView>(IdRes.txt_cancel_dialog).performClick()
        assertTrue(splash.isFinishing)
        assertNull(next())
    }

    @Test
    fun splashInterstitialShowsThenNavigatesOnce() {
        // Ads are on with both an interstitial unit and an app-open unit set.
        TestHost.config("admstatus" to "1", "splashinter" to "inter-unit", "appopenGAd" to "open-unit")
        Robolectric.buildActivity(DNWS_SplashActivity::class.java).setup()
        // At 2.5 s the interstitial is loaded but not yet shown, so nothing has been started.
        TestHost.idle(2500)
        assertTrue(InterstitialAdManager.interstitialAd != null)
        assertNull(next())
        // 20 s later the ad has been shown and dismissed: the reference is cleared, the counter is
        // 1, and home is started exactly once.
        TestHost.idle(20000)
        assertNull(InterstitialAdManager.interstitialAd)
        assertEquals(1, InterstitialAdManager2.helper.adCounter) // set when the ad showed
        assertEquals(DNWS_HomeActivity::class.java.name, next())
        assertNull(next())
    }

    @Test
    fun appOpenAdAtSplashShowsOnceThenGoesHome() {
        TestHost.config("admstatus" to "1", "splashinter" to "", "appopenGAd" to "open-unit")
        startSplash() // within 3 s, before the 15 s timer: only the ad's dismissal navigates
        assertEquals(DNWS_HomeActivity::class.java.name, next())
        assertNull(next())
        assertTrue(AppOpenAdManager.isAdAvailable) // the next ad is kept, not shown
    }

    @Test
    fun configFlagsFollowTheApiResponse() = with(DNWS_MyApplication) {
        // Worked values: isPreBgAm "1" is on, interopener "3" gives 3, and with splashinter "s"
        // shouldShowSplashInter is false. The language and tour flags "1" are true.
        TestHost.apiResponse("admstatus" to "1", "splashinter" to "s", "isPreBgAm" to "1", "interopener" to "3",
            "langpage" to "1", "isWantTour" to "1")
        assertTrue(isPreBgAmOn())
        assertEquals(3, getInterOpener())
        assertFalse(shouldShowSplashInter())
        assertTrue(isLangPageEnabled())
        assertTrue(isWantTour())
        // The second set: isPreBgAm "2" is off, and a non-numeric interopener "x" gives 2. Without
        // splashinter, shouldShowSplashInter is true. langpage "0" and an empty isWantTour are
        // false.
        TestHost.apiResponse("admstatus" to "1", "isPreBgAm" to "2", "interopener" to "x", "langpage" to "0", "isWantTour" to "")
        assertFalse(isPreBgAmOn())
        assertEquals(2, getInterOpener())
        assertTrue(shouldShowSplashInter())
        assertFalse(isLangPageEnabled())
        assertFalse(isWantTour())
    }

    @Test
    fun appOpenAdKeepsFourHoursAndAlwaysCallsBack() {
        TestHost.apiResponse("admstatus" to "1", "appopenGAd" to "open-unit", "splashinter" to "inter-unit")
        var calls = 0
        AppOpenAdManager.showAdIfAvailable { calls++ } // no ad: called at once
        assertEquals(1, calls)
        // Loads an ad and idles so the load completes before availability is tested.
        AppOpenAdManager.loadAd()
        TestHost.idle()
        // The ad expires at 4 hours. Loaded 4 h minus one minute ago, it is available; loaded
        // exactly 4 h ago, it is not.
        val hour = 3_600_000L
        AppOpenAdManager.loadTime = Date().time - 4 * hour + 60_000
        assertTrue(AppOpenAdManager.isAdAvailable)
        AppOpenAdManager.loadTime = Date().time - 4 * hour
        assertFalse(AppOpenAdManager.isAdAvailable)
        AppOpenAdManager.loadTime = Date().time
        val current = Robolectric.buildActivity(Activity::class.java).setup().get() // becomes the current activity
        AppOpenAdManager.showAdIfAvailable { calls++ }
        // showingAd is true while the ad is up. After idling, the callback has run a second time
        // and the flag is clear.
        assertTrue(AppOpenAdManager.showingAd)
        TestHost.idle() // stand-in: shown, then dismissed
        assertEquals(2, calls)
        assertFalse(AppOpenAdManager.showingAd)

        DNWS_MyApplication.isFirstStart = true // the splash has navigated: no interstitial, but a call back
        InterstitialAdManager.showInterstitialAd(current) { calls++ }
        // The callback still runs although no interstitial is shown.
        assertEquals(3, calls)
    }
}
