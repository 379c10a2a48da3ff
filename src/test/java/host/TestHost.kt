/*
 * Gives tests one place to set up the app's surroundings. reset rebuilds a fresh-process state,
 * and config and apiResponse feed remote and API data. network and idle drive connectivity and the
 * main-looper clock. Most resets reach private statics by reflection, so they depend on the exact
 * field names in the app's classes.
 */
package host

import ads.AppOpenAdManager
import ads.InterstitialAdManager
import ads.InterstitialAdManager2
import ads.NativeAdManager
import ads.Navigator
import ads.PrefsProvider
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import androidx.startup.InitializationProvider
import com.app.nightmode.darkmode.DNWS_HomeActivity
import com.app.nightmode.darkmode.DNWS_MyApplication
import com.app.nightmode.darkmode.DNWS_SplashActivity
import com.app.nightmode.darkmode.FilterServices.FilterPreference
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * What the tests share: the host's part (the startup provider, the network, the remote-config
 * file the stand-in reads) and a reset of the app's process-wide state, which Robolectric keeps
 * between the tests of one run as a process would.
 */
object TestHost {

    /** Writes a remote-config file whose `apiboxdetail` holds these fields, and points the stand-in at it. */
    fun config(vararg fields: Pair<String, Any>): File {
        val api = JSONObject()
        fields.forEach { (k, v) -> api.put(k, v) }
        // A new temporary file is made on each call, and it is removed only when the JVM exits.
        val file = File.createTempFile("remote-config", ".json").apply { deleteOnExit() }
        // apiboxdetail holds the fields as a JSON string, not a nested object, to match Remote
        // Config's string values: config("admstatus" to "0") writes
        // {"apiboxdetail":"{\"admstatus\":\"0\"}"}.
        file.writeText(JSONObject().put("apiboxdetail", api.toString()).toString())
        // The path is read at fetch time, not now, so call this after reset, which clears the
        // property, and before the app fetches.
        System.setProperty("remoteconfig.file", file.path)
        return file
    }

    /** Saves the API response straight away, as the splash does after a fetch. */
    fun apiResponse(vararg fields: Pair<String, Any>) {
        val api = JSONObject()
        fields.forEach { (k, v) -> api.put(k, v) }
        // Gson fills ModelApiResponse by field name, and keys that match no field are dropped.
        val parsed = com.google.gson.Gson().fromJson(api.toString(), com.app.nightmode.darkmode.filtermodels.ModelApiResponse::class.java)
        DNWS_MyApplication.getInstance()!!.saveApiResponse(parsed)
    }

    fun network(up: Boolean) {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Only the down case acts; up leaves the default network as it is.
        if (!up) shadowOf(cm).setActiveNetworkInfo(null)
    }

    fun idle(millis: Long = 0) {
        // Zero runs only the tasks already due. Otherwise the paused clock moves on by millis, and
        // each task that falls due runs in time order.
        if (millis == 0L) shadowOf(Looper.getMainLooper()).idle()
        else shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /** Call first in every test: the state one app process would start with. */
    fun reset() {
        val app = RuntimeEnvironment.getApplication()
        // This is the standard androidx.startup authority, the package name plus
        // ".androidx-startup", so the startup initializers run as they would on a real launch.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        // Without the property, every fetchAndActivate fails with an IOException until config is
        // called.
        System.clearProperty("remoteconfig.file")
        PrefsProvider.sharedPrefs = null
        setStatic(InterstitialAdManager2::class.java, "requestCount", 1)
        setStatic(InterstitialAdManager2::class.java, "adCounter", 3)
        setStatic(InterstitialAdManager2::class.java, "loadedAd", null)
        setStatic(InterstitialAdManager2::class.java, "isLoading", false)
        setStatic(InterstitialAdManager2::class.java, "callback", null)
        setStatic(InterstitialAdManager2::class.java, "instance", null)
        InterstitialAdManager.interstitialAd = null
        InterstitialAdManager.callback = null
        InterstitialAdManager.setLoading(false)
        NativeAdManager.setLoading(false)
        setStatic(NativeAdManager::class.java, "nativeAd", null)
        AppOpenAdManager.appOpenAd = null
        AppOpenAdManager.loadTime = 0
        AppOpenAdManager.showingAd = false
        AppOpenAdManager.attemptCount = 0
        AppOpenAdManager.pendingCallback = null
        DNWS_MyApplication.isAdShowing = false
        DNWS_HomeActivity.setRateFlag(false)
        setStatic(DNWS_SplashActivity::class.java, "initialized", false)
        setStatic(DNWS_SplashActivity::class.java, "instance", null)
        setStatic(FilterPreference::class.java, "mPreferences", null)
        // No Play Store runs here: the library's own fake stands in, with no update available.
        Navigator.updateManager = FakeAppUpdateManager(app)
    }

    /** The gate drops a tap within 700 ms (wall-clock) of the last; this back-dates the last one. */
    fun openGate() {
        // lastShownTime is an instance field, so it is set on the object that getOrCreateInstance
        // returns; 0 dates the last tap at the epoch.
        val gate = InterstitialAdManager2.helper.getOrCreateInstance()
        InterstitialAdManager2::class.java.getDeclaredField("lastShownTime").apply { isAccessible = true }.set(gate, 0L)
    }

    /**
     * A renamed field throws NoSuchFieldException here, so the failure shows at reset rather than
     * at compile time; set(null, …) needs the field to be static.
     */
    private fun setStatic(cls: Class<*>, name: String, value: Any?) {
        cls.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
    }
}
