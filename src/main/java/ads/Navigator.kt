/*
 * Offers Play in-app updates and picks the screen that follows the splash. checkForUpdate gets the
 * cached manager from getAppUpdateManager and waits for update info. isThisVersionIn then checks
 * the config lists to choose no offer, a flexible update or an immediate one, and the dialog's
 * Update Now button starts Play's flow. completeUpdate later installs a downloaded flexible
 * update. Each method catches its own exceptions, so a failure shows only as no dialog, no install
 * or no navigation.
 */
package ads

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import app.resources.IdRes
import app.resources.LayoutRes
import com.app.nightmode.darkmode.DNWS_HomeActivity
import com.app.nightmode.darkmode.DNWS_MyApplication
import com.app.nightmode.darkmode.HowtouseActivity
import com.app.nightmode.darkmode.LanguageActivity
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

/**
 * In-app update through Play, and the splash's next screen when the splash itself is gone.
 */
object Navigator {
    /** This build's version code, the one the config's update lists name. */
    const val VERSION_CODE = 39
    /**
     * Request code handed to startUpdateFlowForResult with every flow the dialog starts.
     */
    private const val UPDATE_REQUEST_CODE = 1039

    /**
     * The app's one update manager, made from the application on first use. Tests put a
     * FakeAppUpdateManager here, since no Play Store runs there.
     */
    var updateManager: AppUpdateManager? = null

    /**
     * Null while the application has not been created, since the manager needs its context.
     */
    fun getAppUpdateManager(): AppUpdateManager? {
        // Creates the manager only once, so a value already stored, including one a test put
        // there, is returned as is.
        if (updateManager == null) {
            // Leaves updateManager null, so a later call can try again once the application
            // exists.
            val app = DNWS_MyApplication.app ?: return null
            updateManager = AppUpdateManagerFactory.create(app)
        }
        return updateManager
    }

    /**
     * Offers an available update. This version in forceupdatelist makes it immediate and the
     * dialog cannot be dismissed; in noupdatelist it is not offered; otherwise it is flexible, and
     * Home completes it on resume once downloaded.
     */
    fun checkForUpdate(activity: Activity) {
        try {
            val manager = getAppUpdateManager() ?: return
            // The info arrives asynchronously, so the listener may run when the activity is
            // already closing.
            manager.appUpdateInfo.addOnSuccessListener { info ->
                if (info.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE) return@addOnSuccessListener
                val config = DNWS_MyApplication.getInstance()?.apiResponse
                // The no-update list is checked first, so a version named in both lists gets no
                // offer at all.
                if (isThisVersionIn(config?.getNoupdatelist())) return@addOnSuccessListener
                val type = if (isThisVersionIn(config?.getForceupdatelist())) AppUpdateType.IMMEDIATE
                else AppUpdateType.FLEXIBLE
                // Showing a Dialog on a finishing or destroyed activity would throw, so the offer
                // is dropped instead.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    showUpdateDialog(activity, manager, info, type)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Compares each trimmed entry with the text of VERSION_CODE: [" 39"] matches, ["39.0"] and
     * ["40"] do not, and a null list or a null entry counts as no match.
     */
    fun isThisVersionIn(versions: List<String?>?): Boolean =
        versions?.any { it?.trim() == VERSION_CODE.toString() } == true

    private fun showUpdateDialog(activity: Activity, manager: AppUpdateManager, info: AppUpdateInfo, type: Int) {
        try {
            val forced = type == AppUpdateType.IMMEDIATE
            val dialog = Dialog(activity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(LayoutRes.dnws_dialog_inappupdate)
            dialog.setCancelable(!forced)
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.setGravity(Gravity.CENTER)
            dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dialog.window?.setDimAmount(0.6f)

            val btnCancel = dialog.findViewById<View>(IdRes.btnCancelUpdate)
            // With the cancel button gone and the dialog not cancelable, the only way out of a
            // forced dialog is Update Now.
            if (forced) btnCancel?.visibility = View.GONE
            btnCancel?.setOnClickListener { dialog.dismiss() }

            // A forced update keeps the dialog up, so leaving the Play flow without updating
            // brings the user back to it.
            dialog.findViewById<View>(IdRes.btnUpdateNow)?.setOnClickListener {
                try {
                    if (!forced) dialog.dismiss()
                    // Uses the same type the dialog was opened with: IMMEDIATE runs Play's
                    // blocking flow and FLEXIBLE downloads in the background.
                    manager.startUpdateFlowForResult(
                        info, activity, AppUpdateOptions.newBuilder(type).build(), UPDATE_REQUEST_CODE
                    )
                } catch (e: Exception) {
                }
            }
            dialog.show()
        } catch (e: Exception) {
        }
    }

    fun completeUpdate() {
        try {
            // Asks Play to install a downloaded flexible update. Before the application exists
            // there is no manager, and nothing happens.
            getAppUpdateManager()?.completeUpdate()
        } catch (e: Exception) {
        }
    }

    /**
     * Same route as the splash's scheduleNavigation: language page, then tour, then Home. The
     * splash is already destroyed here, so the screen is started as a new task entry.
     */
    fun openNextScreen(activity: Activity) {
        try {
            val intent = when {
                // The language page wins over the tour, so when both are enabled and incomplete
                // the language page opens first.
                DNWS_MyApplication.isLangPageEnabled() && !PrefsProvider.helper.isLanguageComplete(activity) ->
                    Intent(activity, LanguageActivity::class.java).putExtra("isfromsplash", true)
                DNWS_MyApplication.isWantTour() && !PrefsProvider.helper.isTourComplete(activity) ->
                    Intent(activity, HowtouseActivity::class.java).putExtra("isfromsplash", true)
                else -> Intent(activity, DNWS_HomeActivity::class.java)
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        } catch (e: Exception) {
        }
    }
}
