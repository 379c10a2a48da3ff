/*
 * Opens one shared preference file for the app, keeps it in the companion for the whole process,
 * and reads and writes the language, language-done, rating and tour settings through it. Every
 * PrefsHelper method calls initPrefs first, so the file is opened on first use with that caller's
 * context. getPreferences chooses device-protected storage while the user is still locked, moving
 * the file there first, so reads work before unlock.
 */
package ads

import android.content.Context
import android.content.SharedPreferences
import android.os.UserManager

class PrefsProvider(private val context: Context?) {

    companion object {
        val helper = PrefsHelper()
        var sharedPrefs : SharedPreferences? = null
    }

    class PrefsHelper{
        var sharedPrefs : SharedPreferences?
            get() = PrefsProvider.sharedPrefs
            set(value){
                PrefsProvider.sharedPrefs = value
            }

        fun initPrefs(context: Context){
                // Retried on each call while the field is null, such as when getPreferences
                // returned null; once it is set, the contexts of later calls are ignored.
                if (this.sharedPrefs == null)
                    this.sharedPrefs =
                        PrefsProvider(context).getPreferences("appCommonPrefKey")
        }
        fun getLanguageCode(context: Context): String {
                initPrefs(context)
                // Getters fall back to their defaults both when the key is missing and when the
                // file could not be opened.
                return sharedPrefs?.getString("languageCodeCurrent", "en") ?: "en"
        }

        fun isLanguageComplete(context: Context): Boolean {
                initPrefs(context)
                return sharedPrefs?.getBoolean("languagecompletekey", false) ?: false
        }

        fun isRateReminderDue(context: Context): Boolean {
                initPrefs(context)
                // With no stored time the value is 0, so the reminder is due at once; after
                // setLastRateShownTime it is due again 3,600,000 ms later.
                val lastShownTime = sharedPrefs?.getLong("lastRateShownTimeKey", 0) ?: 0
                val rateTime = 60 * 60 * 1000 // = 1 hr.
                return System.currentTimeMillis() - lastShownTime >= rateTime
        }

        fun isRateGiven(context: Context): Boolean {
                initPrefs(context)
                return sharedPrefs?.getBoolean("rategivenkey", false) ?: false
        }

        fun isTourComplete(context: Context): Boolean {
                initPrefs(context)
                return sharedPrefs?.getBoolean("tourcompletekey", false) ?: false
        }

        fun setLanguageComplete(context: Context, value: Boolean) {
            initPrefs(context)
            try {
                // Writes are queued with apply and not awaited; if the file is null or the edit
                // throws, the value is dropped without notice.
                val editor = sharedPrefs?.edit()
                editor?.putBoolean("languagecompletekey", value)
                editor?.apply()
            } catch (e: Exception) {
            }
        }

        fun setLastRateShownTime(context: Context) {
            initPrefs(context)
            try {
                val editor = sharedPrefs?.edit()
                editor?.putLong("lastRateShownTimeKey", System.currentTimeMillis())
                editor?.apply()
            } catch (e: Exception) {
            }
        }

        fun setRateGiven(context: Context, value: Boolean) {
            initPrefs(context)
            try {
                val editor = sharedPrefs?.edit()
                editor?.putBoolean("rategivenkey", value)
                editor?.apply()
            } catch (e: Exception) {
            }
        }

        fun setLanguageCode(context: Context, currCode: String) {
            initPrefs(context)
            try {
                val editor = sharedPrefs?.edit()
                editor?.putString("languageCodeCurrent", currCode)
                editor?.apply()
            } catch (e: Exception) {
            }
        }

        fun setTourComplete(context: Context, value: Boolean) {
            initPrefs(context)
            try {
                val editor = sharedPrefs?.edit()
                editor?.putBoolean("tourcompletekey", value)
                editor?.apply()
            } catch (e: Exception) {
            }
        }

    }

    /**
     * Returns false when there is no context or no UserManager, which makes getPreferences use
     * device-protected storage.
     */
    private fun isDeviceUnlocked(): Boolean {
        val userManager = context?.getSystemService(Context.USER_SERVICE) as UserManager?
        return userManager?.isUserUnlocked ?: false
    }

    fun getPreferences(prefName: String): SharedPreferences? {
        val unlocked = isDeviceUnlocked()
        // While the user is locked, credential-protected storage can't be read, so the
        // device-protected context is used and the file is moved into it from the normal location
        // before opening.
        val ctx = if (unlocked) context else context?.createDeviceProtectedStorageContext()
        if (!unlocked && ctx != null) {
            try {
                ctx.moveSharedPreferencesFrom(context, prefName)
            } catch (e: Exception) {}
        }
        // Null only when the provider has no context.
        return ctx?.getSharedPreferences(prefName, Context.MODE_PRIVATE)
    }

    /**
     * Same storage choice and move as getPreferences, but the file is opened with
     * MODE_MULTI_PROCESS.
     */
    fun getMultiProcessPreferences(prefName: String): SharedPreferences? {
        val unlocked = isDeviceUnlocked()
        val ctx = if (unlocked) context else context?.createDeviceProtectedStorageContext()
        if (!unlocked && ctx != null) {
            try {
                ctx.moveSharedPreferencesFrom(context, prefName)
            } catch (e: Exception) {}
        }
        return ctx?.getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS)
    }
}
