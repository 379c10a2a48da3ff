/*
 * Shows an adaptive banner inside a caller-supplied frame, wrapped in a RelativeLayout whose
 * visibility reflects the outcome. Offline state, disabled config or a failed load hide the
 * wrapper. A placeholder layout fills the frame while the request runs, and the loaded AdView then
 * replaces it. One shared instance is created lazily by getOrCreate. Any exception in showBanner
 * is swallowed, leaving the views in whatever state they had reached.
 */
package ads

import android.app.Activity
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.resources.LayoutRes
import com.app.nightmode.darkmode.DNWS_MyApplication
import com.app.nightmode.darkmode.DNWS_SplashActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

class BannerAdManager {

    /**
     * relativeLayout is the outer container whose visibility is toggled; frameLayout receives the
     * placeholder and then the AdView.
     */
    fun showBanner(activity: Activity, relativeLayout: RelativeLayout, frameLayout: FrameLayout) {
        try {
            // The offline check runs first, so no request is made without a network.
            if (!DNWS_SplashActivity.isNetworkAvailable(activity)) {
                relativeLayout.visibility = View.GONE
                return
            }

            // Shown before the config check; the else branch below hides it again if ads are
            // disabled.
            relativeLayout.visibility = View.VISIBLE

            // Requires admstatus exactly "1" and a non-empty bannerGAd id, the same gating as the
            // app-open ads.
            if (DNWS_MyApplication.getInstance() != null && DNWS_MyApplication.getInstance()
                    ?.apiResponse != null && DNWS_MyApplication.getInstance()
                    ?.apiResponse?.admstatus != null && !TextUtils.isEmpty(DNWS_MyApplication.getInstance()
                    ?.apiResponse?.admstatus) && DNWS_MyApplication.getInstance()
                    ?.apiResponse?.admstatus
                    .equals("1") && DNWS_MyApplication.getInstance()?.apiResponse?.bannerGAd != null && !TextUtils.isEmpty(DNWS_MyApplication.getInstance()?.apiResponse?.bannerGAd)
            ) {
                // Inflated with attachToRoot false and added by hand below, after the frame is
                // emptied.
                val blankView: LinearLayout = LayoutInflater.from(activity).inflate(
                    LayoutRes.loader_bann_dialog,
                    frameLayout,
                    false
                ) as LinearLayout

                val adView = AdView(activity)

                adView.adUnitId =
                    DNWS_MyApplication.getInstance()?.apiResponse?.bannerGAd!!

                // Clearing the frame first keeps repeated calls from stacking banners or
                // placeholders.
                frameLayout.removeAllViews()
                frameLayout.addView(blankView)

                // The size is computed before loading, when the frame may not yet have been laid
                // out; computeAdSize falls back to the screen width then.
                adView.adSize = computeAdSize(activity, frameLayout)
                val adRequest = AdRequest.Builder().build()
                adView.loadAd(adRequest)
                adView.setAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        // A failure hides the whole container; the placeholder stays in the frame
                        // but is no longer visible.
                        relativeLayout.visibility = View.GONE
                    }

                    override fun onAdLoaded() {
                        blankView.visibility = View.GONE
                        // The placeholder is removed so only the AdView remains in the frame.
                        frameLayout.removeAllViews()
                        frameLayout.addView(adView)
                        relativeLayout.visibility = View.VISIBLE
                    }
                })
            } else {
                relativeLayout.visibility = View.GONE
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Converts the container width in pixels to dp for an anchored adaptive banner in the current
     * orientation. Example: width 0 before layout and a 1080 px screen at density 2.75 gives 392
     * dp.
     */
    private fun computeAdSize(activity: Activity, adContainer: FrameLayout): AdSize {
        val display = activity.windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        var adWidthPixels = adContainer.width.toFloat()
        // A width of 0 means the frame has not been measured yet.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        // toInt truncates, so the banner width never exceeds the available dp.
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
    }

    companion object {

        /**
         * Public and mutable, so it can also be set or cleared outside getOrCreate.
         */
        var instance: BannerAdManager? = null

        fun getOrCreate(): BannerAdManager {
            return instance ?: BannerAdManager().also { instance = it }
        }
    }
}
