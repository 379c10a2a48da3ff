/*
 * Keeps the night-filter settings in one multi-process preferences object: on/off, torch, colour
 * temperature, dim, intensity, fullscreen, navigation and GPU. All state lives in the companion
 * object, so every call works on shared static fields. Each getter and setter first calls
 * initPref, which opens the "_settings" preferences once and, when asked, detects whether the
 * device shows a navigation bar. The three slider setters save their value, then debounce. They
 * cancel the last posted runnable and post a new one 250 ms later that calls update. If the
 * preferences could not be opened, reads return their defaults and writes do nothing.
 */
package com.app.nightmode.darkmode.FilterServices

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.os.Handler
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.ViewConfiguration
import com.app.nightmode.darkmode.DNWS_MyApplication
import ads.PrefsProvider

class FilterPreference {
    companion object {
        /**
         * Set lazily by initPref and shared by every method; it stays null if opening fails, so
         * the null-safe calls below skip the work.
         */
        private var mPreferences: SharedPreferences? = null
        private val KEY_ENABLE: String = "_enable"
        private val KEY_TEMP: String = "settings_color_temperature2"
        private val KEY_DIM: String =
            "settings_dim"
        private val KEY_INTENSITY: String = "settings_intensity"
        private val KEY_FULL: String = "settings_fullscreen"
        private val KEY_NAVIGATION: String = "_navigation"
        /**
         * handlerSeek and runnSeek hold the one pending debounced update; every slider setter
         * replaces both.
         */
        var handlerSeek: Handler? = null
        var runnSeek: Runnable? = null
        /**
         * Starts as true and changes only when initPref runs with flag true; isNavEnable uses it
         * as the default for the stored navigation setting.
         */
        var checkNavBar: Boolean = true
        private val KEY_GPU: String = "settings_gpu"
         /**
          * A null context falls back to the application instance. The preferences are opened only
          * on the first successful call. With flag true the navigation-bar check runs again on
          * every call.
          */
         fun initPref(context: Context?,flag:Boolean=false) {
            var context = context;
            if (context == null) {
                context=   DNWS_MyApplication.getInstance()
            }
             try{
            if (mPreferences == null) {
                mPreferences = PrefsProvider(context!!).getMultiProcessPreferences("_settings")
            }
             }catch (e:Exception){
                }
             if (flag){
                 try {
                     val resources: Resources? = context?.resources
                     val id =
                         resources?.getIdentifier("config_showNavigationBar", "bool", "android") ?: 0
                     // A positive id means the platform resource exists, so its boolean value
                     // decides directly.
                     if (id > 0) {
                         checkNavBar = resources != null && resources.getBoolean(id)
                     } else {
                         // no system config: assume a navigation bar when there is neither a menu key nor a back key
                         val hasMenuKey = context?.let {
                             ViewConfiguration.get(it).hasPermanentMenuKey()
                         }
                         val hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
                         // hasMenuKey is null when there is no context, and "!= true" treats that
                         // as no menu key. Example: no menu key and no back key gives true.
                         checkNavBar = hasMenuKey != true && !hasBackKey
                     }
                 } catch (e: Exception) {
                 }
             }
        }

        fun setLightEnable(
            context: Context?,
            enabled: Boolean
        ) {
            initPref(context)
            try{

            mPreferences?.edit()?.apply {
                this.putBoolean(KEY_ENABLE, enabled)
                apply()
            }}catch (e:Exception){

            }
        }

        /**
         * context.let is not a safe call, so the block also runs for a null context; a missing
         * preferences object turns into false through the elvis.
         */
        fun isEnableLight(
            context: Context?
        ): Boolean = context.let {
            initPref(context)
            mPreferences?.getBoolean(KEY_ENABLE, false)
        } ?: false

        fun setTorchStatus(
            context: Context?,
            enabled: Boolean
        ){
            initPref(context)
            mPreferences?.edit()?.apply {
                this.putBoolean("key_tourch_enable", enabled)
                apply()
            }
        }

        fun isTorchLightEnable(
            context: Context?
        ): Boolean = context.let {
            initPref(context)
            mPreferences?.getBoolean("key_tourch_enable", false)
        } ?: false


        /**
         * The new temperature goes into the runnable directly, while intensity and dim are read
         * from preferences only when the runnable fires.
         */
        fun setTemperature(context: Context, value: Int) {
            initPref(context)
            try{

            mPreferences?.edit()?.apply {
                this.putInt(KEY_TEMP, value)
                apply()
            }}catch (e:Exception){

            }


            try {
                // Removing the earlier runnable means slider moves less than 250 ms apart end in a
                // single update, carrying the latest values.
                val previous = runnSeek
                if (handlerSeek != null && previous != null) handlerSeek?.removeCallbacks(previous)
            }catch (e:Exception){

            }
            // Handler() binds to the calling thread's Looper, so these setters must be called on a
            // thread that has one, such as the main thread.
            handlerSeek = Handler()
            runnSeek = Runnable {
                update(
                    context,
                    maxIntesity(context),
                    value,
                    dim(context)
                )
            }
            runnSeek?.let { handlerSeek?.postDelayed(it, 250L) }
        }

        /**
         * Same debounce as setTemperature, except the dim value is captured and the other two are
         * read back from preferences.
         */
        fun setdim(context: Context, value: Int) {
            initPref(context)
            try{

            mPreferences?.edit()?.apply {
                this.putInt(KEY_DIM, value)
                apply()
            }

            }catch (e:Exception){

            }
            try {
                val previous = runnSeek
                if (handlerSeek != null && previous != null) handlerSeek?.removeCallbacks(previous)
            }catch (e:Exception){

            }
            handlerSeek = Handler()
            runnSeek = Runnable {
                update(
                    context,
                    maxIntesity(context),
                    colorTemperature(context),
                    value
                )
            }
            runnSeek?.let { handlerSeek?.postDelayed(it, 250L) }
        }

        /**
         * Same debounce again; here the intensity is captured and temperature and dim are read
         * when the runnable runs.
         */
        fun setmaxIntesity(context: Context, value: Int) {
            initPref(context)
            try{

            mPreferences?.edit()?.apply {
                this.putInt(KEY_INTENSITY, value)
                apply()

            }}catch (e:Exception){

            }
            try {
                val previous = runnSeek
                if (handlerSeek != null && previous != null) handlerSeek?.removeCallbacks(previous)
            }catch (e:Exception){

            }
            handlerSeek = Handler()
            runnSeek = Runnable {
                update(
                    context,
                    value,
                    colorTemperature(context),
                    dim(context)
                )
            }
            runnSeek?.let { handlerSeek?.postDelayed(it, 250L) }
        }


        /**
         * With nothing stored, the defaults are temperature 1500, dim 0 and intensity 40.
         */
        fun colorTemperature(
            context: Context
        ): Int {
            initPref(context)

            return mPreferences?.getInt(KEY_TEMP, 1500) ?: 1500
        }

        fun dim(
            context: Context
        ): Int {
            initPref(context)
            return mPreferences?.getInt(KEY_DIM, 0) ?: 0
        }

        fun maxIntesity(
            context: Context
        ): Int {
            initPref(context)
            return mPreferences?.getInt(KEY_INTENSITY, 40) ?: 40
        }

        fun setNavigation(context: Context, enabled: Boolean) {
            initPref(context)
            try{

            mPreferences?.edit()?.apply {
                this.putBoolean(KEY_NAVIGATION, enabled)
                apply()
            }}catch (e:Exception){

            }
        }


        fun isNavEnable(
            context: Context
        ): Boolean {
            // Passing flag true refreshes checkNavBar first, so an unset navigation preference
            // follows what the device reports.
            initPref(context, true)
            return mPreferences?.getBoolean(KEY_NAVIGATION, checkNavBar) ?: checkNavBar
        }

        fun isFullscreen(context: Context): Boolean {
            initPref(context)
            return mPreferences?.getBoolean(KEY_FULL, true) ?: true
        }


        fun setFullscreen(context: Context, enable: Boolean) {
            initPref(context)
            try{

            mPreferences?.edit()?.apply {
                this.putBoolean(KEY_FULL, enable)
                apply()
            }}catch (e:Exception){

            }
        }

        /**
         * Returns false only when navigation is disabled and the stored GPU flag is false. If
         * mPreferences is null, the !! throws, the exception is caught, and the result is true.
         */
        fun isGpuRendering(context: Context): Boolean {
            initPref(context)

            if (isNavEnable(context)) {
                return true
            }
            try {
                if (!mPreferences!!.getBoolean(KEY_GPU, true)) {
                    return false
                }
            } catch (e: Exception) {
            }
            return true
        }

        fun setGpuRendering(context: Context, enabled: Boolean) {
            initPref(context)
            try{

            mPreferences?.edit()?.apply {
                this.putBoolean(KEY_GPU, enabled)
                apply()
            }}catch (e:Exception){

            }
        }

        fun update(
            context: Context?,
            maximumBrightness: Int,
            colorTemperature: Int,
            dim: Int
        ) {
            try{

                // setPackage limits the "update_values" broadcast to components of this app's own
                // package.
                context?.sendBroadcast(Intent("update_values")
                    .setPackage(context.packageName))
            }catch (e:Exception){
            }
        }
    }
}
