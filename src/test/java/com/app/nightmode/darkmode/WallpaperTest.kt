/*
 * Tests the wallpaper list and its full-screen preview. tapAll opens the list for one set number,
 * binds and clicks every tile, and collects the asset path that each click passes to the preview.
 * The preview tests build the preview with a path, wait for the image to load, then press
 * download, set-as and share. They check the toasts, the copy written under external storage, and
 * the chooser intents with their content URIs. AsyncTask work runs inline on the caller's thread,
 * so each press's copy is finished before its assertions run.
 */
package com.app.nightmode.darkmode

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Environment
import android.provider.OpenableColumns
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.resources.IdRes
import host.TestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WallpaperTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestHost.reset()
        // Ads off; a request limit high enough that every tap passes the interstitial gate at once.
        TestHost.apiResponse("admstatus" to "0", "interopener" to "100")
        // Each AsyncTask runs on the calling thread, so a press's background work is done by the
        // time press() returns.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
    }

    /** Opens the list and taps every tile in order, returning the preview path each tap opened. */
    private fun tapAll(wallnumber: Int): List<String> {
        // wallnumber picks the set. As the test below checks: 1 is the day images, 2 the black
        // images, 3 both.
        val intent = Intent(app, DNWS_DarkWallActivity::class.java).putExtra("wallnumber", wallnumber)
        val list = Robolectric.buildActivity(DNWS_DarkWallActivity::class.java, intent).setup().get()
        val grid = list.findViewById<RecyclerView>(IdRes.rvDarkWall)
        val adapter = grid.adapter!!
        return (0 until adapter.itemCount).map { pos ->
            val holder = adapter.createViewHolder(grid, 0)
            adapter.bindViewHolder(holder, pos)
            // Opened before every tap, so each click reaches the preview rather than stopping at
            // the interstitial.
            TestHost.openGate()
            holder.itemView.performClick()
            TestHost.idle()
            val next = shadowOf(app).nextStartedActivity
            // Each tap must start exactly the preview activity. Its pathWallpaper extra is the
            // asset path collected.
            assertEquals(DNWS_FullDarkWallActivity::class.java.name, next.component!!.className)
            next.getStringExtra("pathWallpaper")!!
        }
    }

    /**
     * assets.list returns bare names, so the folder is prefixed to match the path extras.
     */
    private fun assets(dir: String) = app.assets.list(dir)!!.map { "$dir/$it" }

    @Test
    fun listShowsTheChosenSetShuffledAndTapOpensPreview() {
        // Each single set has 6 images, and the list shows exactly those.
        assertEquals(assets("daywallpapers").toSet(), tapAll(1).also { assertEquals(6, it.size) }.toSet())
        assertEquals(assets("blackwallpapers").toSet(), tapAll(2).also { assertEquals(6, it.size) }.toSet())
        val both = assets("daywallpapers") + assets("blackwallpapers")
        val shown = tapAll(3)
        assertEquals(both.toSet(), shown.toSet())
        assertEquals(12, shown.size)
        // Both sets give 12 tiles holding the same paths as day followed by black, but not in that
        // order.
        assertNotEquals(both, shown)
    }

    private fun preview(path: String?): DNWS_FullDarkWallActivity {
        val intent = Intent(app, DNWS_FullDarkWallActivity::class.java)
        // With a null path the extra is left out, which is the not-found case.
        if (path != null) intent.putExtra("pathWallpaper", path)
        return Robolectric.buildActivity(DNWS_FullDarkWallActivity::class.java, intent).setup().get()
    }

    private fun DNWS_FullDarkWallActivity.press(id: Int) {
        findViewById<LinearLayout>(id).performClick()
        TestHost.idle()
    }

    /** Glide loads on its own threads: waits (up to 10 s) for the image to reach the preview. */
    private fun shownImage(screen: DNWS_FullDarkWallActivity): Drawable? {
        // 200 attempts with a 50 ms sleep between them gives the 10 s limit.
        repeat(200) { TestHost.idle(); screen.wallImageView.drawable?.let { return it }; Thread.sleep(50) }
        return null
    }

    /** The chooser just started: its target intent, whose content URI must name the copy. */
    private fun chooserTarget(action: String, copy: File): Intent {
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val target = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(action, target.action)
        // ATTACH_DATA carries the URI in data, while SEND carries it in EXTRA_STREAM.
        val uri = target.data ?: target.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("content://com.app.nightmode.darkmode.fileprovider/wallpapers/daywallpapers/day_wall_01.png", uri.toString())
        // Querying the provider for the URI must report the copy's size, tying the URI to the file
        // that was written.
        app.contentResolver.query(uri, null, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals(copy.length(), it.getLong(it.getColumnIndexOrThrow(OpenableColumns.SIZE)))
        }
        // Without the read grant, the chosen app could not open the content URI.
        assertTrue(target.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        return target
    }

    @Test
    fun previewDownloadsOnceAndOffersSetAsAndShare() {
        val path = "daywallpapers/day_wall_01.png"
        // The copy mirrors the asset path under Android/media/<package>/DarkModeForAllApps.
        val copy = File(Environment.getExternalStorageDirectory(), "Android/media/${app.packageName}/DarkModeForAllApps/$path")
        val screen = preview(path)
        assertTrue(shownImage(screen) is BitmapDrawable)
        screen.press(IdRes.imgDownWall)
        // The first download writes a byte-for-byte copy of the asset. The second press finds it
        // and only reports it.
        assertEquals("Image Saved into ${copy.absolutePath}", ShadowToast.getTextOfLatestToast())
        assertEquals(app.assets.open(path).use { it.readBytes() }.toList(), copy.readBytes().toList())
        screen.press(IdRes.imgDownWall)
        assertEquals("Wallpaper already downloaded at .${copy.absolutePath}", ShadowToast.getTextOfLatestToast())

        // Set-as and share both point at that same copy.
        screen.press(IdRes.btnSetWall)
        chooserTarget(Intent.ACTION_ATTACH_DATA, copy)
        screen.press(IdRes.imgShare)
        assertEquals("image/*", chooserTarget(Intent.ACTION_SEND, copy).type)
    }

    @Test
    fun failedCopySaysSoAndSharesNothing() {
        // A file stands where the copy's folder goes, so the copy cannot be written.
        File(Environment.getExternalStorageDirectory(), "Android/media/${app.packageName}/DarkModeForAllApps/blackwallpapers")
            .apply { parentFile!!.mkdirs(); writeText("") }
        // Counts submitted tasks. Only the first four run; any later ones are dropped.
        var copies = 0
        ShadowPausedAsyncTask.overrideExecutor { if (++copies < 5) it.run() }
        val screen = preview("blackwallpapers/night_wall_01.png")
        screen.press(IdRes.imgDownWall)
        assertEquals("Something went wrong!", ShadowToast.getTextOfLatestToast())
        screen.press(IdRes.imgShare)
        // Download and share each submit one copy task. Both fail, so share starts nothing.
        assertEquals(2, copies)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun previewWithoutPathSaysNotFound() {
        // With no path, no image loads. Every button toasts "Wallpaper not found.", nothing is
        // started, and the preview stays open.
        val screen = preview(null)
        assertNull(shownImage(screen))
        for (button in listOf(IdRes.imgDownWall, IdRes.btnSetWall, IdRes.imgShare)) {
            // Cleared so each check reads only the toast from this press.
            ShadowToast.reset()
            screen.press(button)
            assertEquals("Wallpaper not found.", ShadowToast.getTextOfLatestToast())
        }
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(screen.isFinishing)
    }
}
