/*
 * Shows a wallpaper image bundled in the app's assets at full screen and lets the user set it as
 * wallpaper, share it or save it. The asset path arrives in the "pathWallpaper" extra. Each button
 * first asks getSavedFilePath whether a copy already exists in the app's media folder on external
 * storage. If there is no copy, the button runs WallpaperTask in a mode that copies the asset
 * there and then finishes the chosen action. savedFile is shared between the activity and the
 * task: getSavedFilePath and downloadWallpaper both reassign it, and finishTask reads it.
 */
package com.app.nightmode.darkmode

import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import app.resources.IdRes
import app.resources.LayoutRes

import ads.BannerAdManager

import com.bumptech.glide.Glide

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

class DNWS_FullDarkWallActivity : AppCompatActivity() {

    private var setWallButton: LinearLayout? = null
    private var shareButton: LinearLayout? = null
    private var downloadButton: LinearLayout? = null
    private var backButton: ImageView? = null
    /**
     * Holds the same string as wallpaperPath, so the saved copy is named after the asset path; a
     * path with folders such as "walls/w1.jpg" becomes subfolders under the save folder, which is
     * why parent directories are created before writing.
     */
    var fileName: String? = null
        private set
    /**
     * Reassigned by every getSavedFilePath call and by downloadWallpaper, so it holds the last
     * computed target file whether or not that file exists yet.
     */
    var savedFile: File? = null
    var wallpaperPath: String? = null
        private set
    /**
     * Lazy so the view lookup runs on first use, after setContentView has inflated the layout; an
     * earlier lookup would find nothing.
     */
    private val wallImageHolder = lazy { findViewById<ImageView>(IdRes.imgWallMain) }

    val wallImageView: ImageView
        get() = wallImageHolder.value

    public override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(LayoutRes.dnws_activity_full_wall_show)
        wallpaperPath = intent.getStringExtra("pathWallpaper")
        DNWS_HomeActivity.setRateFlag(true)

        try {
            // When the extra is missing or empty, fileName stays null; every button checks
            // wallpaperPath first and shows the "not found" toast in that case.
            if (!TextUtils.isEmpty(wallpaperPath)) {
                fileName = wallpaperPath
            }
        } catch (e: Exception) {
        }

        setWallButton = findViewById<LinearLayout>(IdRes.btnSetWall)
        backButton = findViewById<ImageView>(IdRes.imgBackk)
        shareButton = findViewById<LinearLayout>(IdRes.imgShare)
        downloadButton = findViewById<LinearLayout>(IdRes.imgDownWall)

        backButton?.setOnClickListener { v ->
            onBackPressed()
            DNWS_MyApplication.logCustomEvent("WallPreviewScreen", "DayModePress")
        }

        BannerAdManager.getOrCreate().showBanner(
            this,
            findViewById<RelativeLayout>(IdRes.cardBanner),
            findViewById<FrameLayout>(IdRes.ad_view_container)
        )

        setWallButton?.setOnClickListener { v ->
            DNWS_MyApplication.logCustomEvent("WallPreviewScreen", "SetWallButton")
            try {
                if (!TextUtils.isEmpty(wallpaperPath)) {
                    // An empty result means no saved copy exists yet. The path is looked up twice,
                    // and each lookup recomputes savedFile.
                    if (!TextUtils.isEmpty(getSavedFilePath())) {
                        val wallFile = File(getSavedFilePath())
                        // The authority must match a FileProvider declared by the app; a mismatch
                        // or a file outside its configured paths makes this throw, and the outer
                        // catch drops the click silently.
                        val shareUri = FileProvider.getUriForFile(
                            this,
                            "${packageName}.fileprovider",
                            wallFile
                        )

                        val intent = Intent(Intent.ACTION_ATTACH_DATA)
                        intent.addCategory(Intent.CATEGORY_DEFAULT)

                        intent.setDataAndType(shareUri, "image/*")
                        // The read grant lets the app picked in the chooser open the content URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        intent.putExtra("mimeType", "image/*")

                        startActivity(Intent.createChooser(intent, "Set as:"))
                    } else {
                        // Mode 1 copies the asset first, then finishTask opens the same "Set as"
                        // chooser on the new copy.
                        WallpaperTask(1).execute(wallpaperPath)
                    }

                } else {

                    Toast.makeText(this, "Wallpaper not found.", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
            }


        }

        shareButton?.setOnClickListener { v ->
            DNWS_MyApplication.logCustomEvent("WallPreviewScreen", "ShareButton")
            try {
                if (!TextUtils.isEmpty(wallpaperPath)) {
                    if (!TextUtils.isEmpty(getSavedFilePath())) {
                        val wallFile = File(getSavedFilePath())
                        // If building the URI or starting the chooser fails, the asset is copied
                        // again in mode 2, and finishTask retries the share after the copy.
                        try {
                            val shareIntent = Intent(Intent.ACTION_SEND)
                            shareIntent.type = "image/*"
                            val shareUri = FileProvider.getUriForFile(
                                this,
                                "${packageName}.fileprovider",
                                wallFile
                            )
                            shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri)
                            startActivity(Intent.createChooser(shareIntent, "Share via"))

                        } catch (e: Exception) {
                            WallpaperTask(2).execute(wallpaperPath)
                        }

                    } else {
                        WallpaperTask(2).execute(wallpaperPath)
                    }

                } else {

                    Toast.makeText(this, "Wallpaper not found.", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
            }


        }

        downloadButton?.setOnClickListener { v ->
            DNWS_MyApplication.logCustomEvent("WallPreviewScreen", "DownloadWallButton")
            try {
                if (!TextUtils.isEmpty(wallpaperPath)) {
                    if (!TextUtils.isEmpty(getSavedFilePath())) {
                        // The existing copy is left as it is, and the toast shows its absolute
                        // path.
                        Toast.makeText(
                            this,
                            "Wallpaper already downloaded at ." + getSavedFilePath(),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        WallpaperTask(3).execute(wallpaperPath)
                    }

                } else {

                    Toast.makeText(this, "Wallpaper not found.", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
            }


        }


        try {
            // wallpaperPath is relative to the assets folder, and Glide reads it through the
            // android_asset file URI.
            val imagePath = "file:///android_asset/$wallpaperPath"
            Glide.with(this)
                .load(imagePath)
                .into(wallImageView)
        } catch (ignored: Exception) {
        }
    }

    // mode: 1 = set as wallpaper, 2 = share, 3 = save only
    inner class WallpaperTask(private val mode: Int) :
        AsyncTask<String?, Void?, String?>() {
        /**
         * Created in onPreExecute and dismissed at the end of finishTask; if creating it failed,
         * the non-null assertions throw and the surrounding catches absorb it.
         */
        private var progressDialog: ProgressDialog? = null

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg params: String?): String? {
            // Runs off the main thread; downloadWallpaper reads only the first argument.
            return downloadWallpaper(*params)
        }

        @Deprecated("Deprecated in Java")
        override fun onPostExecute(downloadedPath: String?) {
            // onPostExecute runs on the main thread, so finishTask can show toasts and start
            // activities.
            finishTask(downloadedPath)
        }

        @Deprecated("Deprecated in Java")
        override fun onPreExecute() {
            super.onPreExecute()

            try {
                this.progressDialog = ProgressDialog(this@DNWS_FullDarkWallActivity)
                this.progressDialog!!.setMessage("Please wait...")
                this.progressDialog!!.setCancelable(false)
            } catch (e: Exception) {
            }
            try {
                this.progressDialog!!.show()
            } catch (e: Exception) {
            }
        }

        /**
         * Copies in chunks of up to 1024 bytes until read returns -1; for example, a 2500-byte
         * asset is read as 1024, 1024 and 452 bytes. A null input writes nothing, and a read or
         * write error ends the loop without reaching the caller.
         */
        private fun copyStream(input: InputStream?, output: OutputStream) {
            try {
                if (input != null) {
                    val buffer = ByteArray(1024)
                    while (true) {
                        val length = input.read(buffer)
                        if (length == -1) {
                            break
                        }
                        output.write(buffer, 0, length)
                    }
                }
            } catch (e: Exception) {
            }
        }

        private fun notifyMediaScanner() {
            try {
                // Uses the file downloadWallpaper just wrote, so the media scanner indexes the new
                // copy.
                savedFile?.let {
                    val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)

                    // The scanner takes only file URIs.
                    mediaScanIntent.data = Uri.fromFile(it)
                    this@DNWS_FullDarkWallActivity.applicationContext.sendBroadcast(mediaScanIntent)
                }
            } catch (e: Exception) {
            }
        }


        /**
         * Opens the asset, builds the same target folder as getSavedFilePath, writes the copy and
         * returns its absolute path. Any exception along the way makes it return null, which
         * finishTask reports as "Something went wrong!".
         */
        protected fun downloadWallpaper(vararg params: String?): String? {
            try {
                val path = params[0]
                val inputStream: InputStream? = if (path != null) assets.open(path) else null

                val folder = File(
                    android.os.Environment.getExternalStorageDirectory()
                        .absolutePath + "/Android/media/" + packageName + "/DarkModeForAllApps"
                )
                try {

                    // Errors while creating the folder are ignored here; if the folder is still
                    // missing, opening the output stream throws and the method returns null.
                    if (!folder.exists()) {
                        folder.mkdirs()
                    }
                } catch (ignored: Exception) {
                }

                // The copy is also kept in the outer savedFile, which finishTask reads. Its path
                // comes back only when the copy was written.
                savedFile = File(folder, fileName)
                try {
                    if (savedFile != null) {

                        savedFile!!.parentFile?.mkdirs()
                    }
                } catch (ignored: Exception) {
                }

                // Closes the asset stream before rethrowing, so a failure to create the output
                // file does not leave the input open.
                val outputStream = try { FileOutputStream(savedFile) } catch (e: Exception) { inputStream?.close(); throw e }

                copyStream(inputStream, outputStream)

                inputStream?.close()
                outputStream.flush()
                outputStream.close()

                // Notify the gallery of the new file
                notifyMediaScanner()

                // Reached only after both streams were closed without an exception.
                return savedFile?.absolutePath
            } catch (e: Exception) {
                return null
            }
        }

        /**
         * A null path means the copy failed in any mode. Mode 3 only reports the saved location,
         * mode 1 opens the "Set as" chooser and mode 2 opens the share chooser. Each step has its
         * own try, so a failure in one step never skips dismissing the dialog.
         */
        fun finishTask(downloadedPath: String?) {
            try {
                if (downloadedPath == null) {
                    Toast.makeText(this@DNWS_FullDarkWallActivity, "Something went wrong!", Toast.LENGTH_SHORT).show()
                } else if (mode == 3) {
                    Toast.makeText(
                        this@DNWS_FullDarkWallActivity,
                        "Image Saved into " + savedFile?.absolutePath,
                        Toast.LENGTH_LONG
                    ).show()
                }
            } catch (e: Exception) {
            }
            try {
                // savedFile here is the copy that downloadWallpaper has just written.
                if (mode == 1 && downloadedPath != null) {
                    savedFile?.let {

                        val shareUri = FileProvider.getUriForFile(
                            this@DNWS_FullDarkWallActivity,
                            "${packageName}.fileprovider",
                            it
                        )

                        val intent = Intent(Intent.ACTION_ATTACH_DATA)
                        intent.addCategory(Intent.CATEGORY_DEFAULT)

                        intent.setDataAndType(shareUri, "image/*")
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        intent.putExtra("mimeType", "image/*")

                        this@DNWS_FullDarkWallActivity.startActivity(
                            Intent.createChooser(
                                intent,
                                "Set as:"
                            )
                        )
                    }
                }
            } catch (e: Exception) {
            }

            try {
                if (mode == 2 && downloadedPath != null) {
                    // Only a written copy is shared. If building its URI or starting the chooser
                    // fails, the copy is run again.
                    val wallFile = File(getSavedFilePath())
                    // A failure here starts another mode 2 copy, whose own finishTask tries the
                    // share again.
                    try {
                        val shareIntent = Intent(Intent.ACTION_SEND)
                        shareIntent.type = "image/*"
                        val shareUri = FileProvider.getUriForFile(
                            this@DNWS_FullDarkWallActivity,
                            "${packageName}.fileprovider",
                            wallFile
                        )
                        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri)
                        startActivity(Intent.createChooser(shareIntent, "Share via"))

                    } catch (e: Exception) {
                        WallpaperTask(2).execute(wallpaperPath)
                    }
                }
            } catch (e: Exception) {
            }
            try {

                // Dismissed last, after any chooser has been started.
                this.progressDialog!!.dismiss()
            } catch (e: Exception) {
            }
        }

    }


    /**
     * Returns the copy's absolute path only if the file already exists, and an empty string
     * otherwise or on any error. As side effects it creates the save folder and any parent folders
     * and reassigns savedFile. For example, fileName "walls/w1.jpg" gives the file "walls/w1.jpg"
     * under "Android/media/<package>/DarkModeForAllApps" on external storage, and that path is
     * returned once the file exists.
     */
    fun getSavedFilePath(): String {
        var path = ""
        try {
            val folder = File(
                android.os.Environment.getExternalStorageDirectory()
                    .absolutePath + "/Android/media/" + packageName + "/DarkModeForAllApps"
            )
            try {

                if (!folder.exists()) {
                    folder.mkdirs()
                }
            } catch (ignored: Exception) {
            }

            // A null fileName makes the File constructor throw, and the outer catch then returns
            // the empty string.
            savedFile = File(folder, fileName)

            try {
                savedFile?.let {savefile->

                    val dirs = savefile.parentFile
                    dirs?.mkdirs()
                }
            } catch (ignored: Exception) {
            }

            savedFile?.let {
                // A target that does not exist yet leaves the result empty, and the callers read
                // that as "copy the asset first".
                if (it.exists()) {
                    path = it.absolutePath
                }
            }

        } catch (e: Exception) {
        }
        return path
    }
}
