/*
 * Runs the app's launch loop in 250 ms steps of main-looper time, up to app.seconds (30 by
 * default), which is 120 steps. Each step first launches the intent the previous step found, then
 * idles, screenshots the newest activity and takes the next started intent. The loop ends early
 * once every launched activity is finishing and nothing new was started.
 */
package host

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Looper
import androidx.startup.InitializationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The app's start with Robolectric as its host (README): does only what Android would do. It
 * creates the manifest's startup provider, sets the network as the `app.network` setting says
 * ("up" or "down"), launches the manifest's launcher activity, runs the main looper on, launches
 * each activity that the app starts, prints it and writes a PNG of each screen under
 * target/screens/. The remote-config stand-in reads the file named by `remoteconfig.file`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
class AppStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The authority must match the manifest's "<package>.androidx-startup" entry. Creating the
        // provider runs the androidx.startup initializers.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        if (System.getProperty("app.network") == "down") {
            val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // A null active network info is what the app's offline check sees.
            shadowOf(cm).setActiveNetworkInfo(null)
        }
        // The first pass launches the launcher intent. Each later pass launches whatever the
        // previous step started.
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val seconds = (System.getProperty("app.seconds") ?: "30").toLong()
        val shown = ArrayList<Activity>()
        File("target/screens").deleteRecursively()
        var elapsed = 0L
        while (elapsed < seconds * 1000) {
            if (intent != null) {
                // asSubclass fails at once if the component is not an Activity.
                val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
                val activity = Robolectric.buildActivity(cls, intent).setup().get()
                shown.add(activity)
                println("Activity reached: ${cls.simpleName}")
            }
            // Moves the looper clock 250 ms and runs every message due by then.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            elapsed += 250
            // The file name uses the count of activities shown so far, so the same file is
            // rewritten each step. Each activity's PNG ends up as its last frame.
            shown.lastOrNull()?.let { screenshot(it, shown.size) }
            intent = shadowOf(app).nextStartedActivity
            if (shown.all { it.isFinishing } && intent == null) break
        }
    }

    private fun screenshot(activity: Activity, index: Int) {
        val view = activity.window.decorView.rootView
        // A view not yet laid out has zero size, and Bitmap.createBitmap rejects zero dimensions.
        if (view.width == 0 || view.height == 0) return
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        // A dialog has a window of its own: drawn over the screen, centred, as the device shows it.
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        dialog?.window?.decorView?.let { d ->
            canvas.drawColor(Color.argb(150, 0, 0, 0))
            // Centres the dialog. For example, a 360 px wide screen and a 300 px wide dialog give
            // an x offset of 30.
            canvas.translate((view.width - d.width) / 2f, (view.height - d.height) / 2f)
            d.draw(canvas)
        }
        val dir = File("target/screens").apply { mkdirs() }
        FileOutputStream(File(dir, "$index-${activity.javaClass.simpleName}.png")).use {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }
}
