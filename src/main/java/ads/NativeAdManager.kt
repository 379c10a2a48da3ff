/*
 * Shows native ads in a caller's container, using either one cached, preloaded ad or a load made
 * for that container. loadNativeAd fills the shared nativeAd slot only when the network is up,
 * nothing is loading or cached, and the config has admstatus and isPreNAdm set to "1" and a
 * non-empty nativeGAd unit id. showOrLoadNativeAd first adds a loader view to the frame. If an ad
 * is cached, it binds and uses up that ad and may start the next preload. Otherwise it starts a
 * direct load whose result goes straight to showNativeAd and hides the container if that load
 * fails. populateAdView binds the ad's views on both paths. The loading flag and the nativeAd slot
 * are shared by all of these calls.
 */
package ads

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.resources.IdRes
import app.resources.LayoutRes
import com.app.nightmode.darkmode.DNWS_MyApplication
import com.app.nightmode.darkmode.DNWS_SplashActivity
import com.app.nightmode.darkmode.filtermodels.ModelApiResponse
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

object NativeAdManager {
    private var loading = false

    /**
     * Holds at most one preloaded ad; replaceNativeAd fills it and showOrLoadNativeAd empties it
     * when the ad is shown.
     */
    private var nativeAd: NativeAd? = null
    fun setLoading(value: Boolean) {
        loading = value
    }

    /**
     * Runs when a preload succeeds: it destroys any previous ad before storing the new one and
     * clears the loading flag.
     */
    private fun replaceNativeAd(nativeAdNext: NativeAd) {
        loading = false
        try {
            nativeAd?.destroy()
        } catch (_: Exception) {

        }
        nativeAd = nativeAdNext
    }


    class NativeAdLoadFailListener : AdListener() {
        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            // Clearing the flag lets a later loadNativeAd retry; the cached ad is left as it is.
            setLoading(false)
        }
    }

    /**
     * Registers the asset views on the NativeAdView before setNativeAd, which the SDK needs in
     * order to track them. A missing body or call to action is made INVISIBLE, which keeps its
     * space, while a missing icon is GONE. A null ad leaves the headline empty, hides the other
     * views and skips setNativeAd.
     */
    private fun populateAdView(ad: NativeAd?, view: NativeAdView) {
        try {
            view.headlineView = view.findViewById(IdRes.ad_headline)
            view.bodyView = view.findViewById(IdRes.ad_body)
            view.callToActionView = view.findViewById(IdRes.ad_call_to_action)
            view.iconView = view.findViewById(IdRes.ad_app_icon)
            (view.headlineView as TextView?)?.text = ad?.headline
            if (view.bodyView != null) {
                if (ad?.body == null) {
                    view.bodyView?.visibility = View.INVISIBLE
                } else {
                    view.bodyView?.visibility = View.VISIBLE
                    (view.bodyView as TextView?)?.text = ad?.body
                }
            }
            if (view.callToActionView != null) {
                if (ad?.callToAction == null) {
                    view.callToActionView?.visibility = View.INVISIBLE
                } else {
                    view.callToActionView?.visibility = View.VISIBLE
                    (view.callToActionView as Button?)?.text = ad?.callToAction
                }
            }
            if (view.iconView != null) {
                if (ad?.icon == null) {
                    view.iconView?.visibility = View.GONE
                } else {
                    (view.iconView as ImageView?)?.setImageDrawable(ad?.icon?.drawable)
                    view.iconView?.visibility = View.VISIBLE
                }
            }
            if (ad != null) {
                view.setNativeAd(ad)
            }

        } catch (e: Exception) {

        }
    }

    /**
     * Only the container is hidden, so the loader view added by showOrLoadNativeAd stays inside
     * the frame.
     */
    class BannerAdLoadFailListener(private val layout: RelativeLayout) : AdListener() {
        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            layout.visibility = View.GONE
        }
    }

    private fun showNativeAd(
        layout: RelativeLayout,
        layoutRoot: FrameLayout,
        activity: Activity,
        layoutLoader: LinearLayout,
        nativeAdNext: NativeAd
    ) {
        layout.visibility = View.VISIBLE
        layoutRoot.visibility = View.VISIBLE
        // If the activity is gone by the time the ad arrives, the ad is destroyed instead of
        // inflated, but the containers were already made visible.
        if (activity.isDestroyed || activity.isFinishing || activity.isChangingConfigurations) {
            nativeAdNext.destroy()
        } else {
            val adView: NativeAdView =
                activity.layoutInflater.inflate(LayoutRes.dnws_banner_custom, null) as NativeAdView
            populateAdView(nativeAdNext, adView)
            layoutLoader.visibility = View.GONE
            // Removes the loader view and any earlier ad view before the new ad is added.
            layoutRoot.removeAllViews()
            layoutRoot.addView(adView)
        }
    }

    fun loadNativeAd(activity: Activity) {
        if (!DNWS_SplashActivity.isNetworkAvailable(activity)) {
            return
        }
        try {
            if (loading) {
                return
            }
            if (nativeAd != null) {
                return
            }
            // Any exception while reading the config counts as having no config, so the check
            // below returns.
            var apiResponse: ModelApiResponse?
            try {
                apiResponse =
                    DNWS_MyApplication.getInstance()?.apiResponse
            } catch (e: Exception) {
                apiResponse = null
            }
            // All six conditions must pass. For example, admstatus "1" with a non-empty nativeGAd
            // but isPreNAdm "0" returns here, before the loading flag is set.
            if (apiResponse?.admstatus == null || TextUtils.isEmpty(apiResponse.admstatus) || !(apiResponse.admstatus.equals(
                    "1",
                )) || apiResponse.nativeGAd == null || TextUtils.isEmpty(apiResponse.nativeGAd) || apiResponse.isPreNAdm == null || TextUtils.isEmpty(
                    apiResponse.isPreNAdm
                )
                || !apiResponse.isPreNAdm.equals("1")
            ) {
                return
            }
            loading = true
            val adUnitId = apiResponse.nativeGAd ?: return
            val builder =
                AdLoader.Builder(activity, adUnitId).forNativeAd { loadedAd ->
                    replaceNativeAd(loadedAd)
                }
            val request: AdRequest = AdRequest.Builder().build()
            // On success the ad goes to replaceNativeAd, and on failure to
            // NativeAdLoadFailListener; both clear the loading flag.
            builder.withAdListener(NativeAdLoadFailListener()).build().loadAd(request)
        } catch (_: Exception) {
        }
    }


    /**
     * maxCount is only compared with 1: any value of 1 or more starts a preload for a later call,
     * and 0 or less does not.
     */
    fun showOrLoadNativeAd(
        activity: Activity,
        frameLayout: FrameLayout,
        rlNative: RelativeLayout,
        maxCount: Int,
    ) {
        try {
            rlNative.visibility = View.VISIBLE
            // Inflated with the frame as parent only for its layout params, then added by hand; it
            // stays visible until an ad is bound.
            val layoutLoader: LinearLayout =
                LayoutInflater.from(activity)
                    .inflate(LayoutRes.loadernative_dialog, frameLayout, false) as LinearLayout
            frameLayout.addView(layoutLoader)
            if (nativeAd != null) {
                rlNative.visibility = View.VISIBLE
                frameLayout.visibility = View.VISIBLE
                val adView: NativeAdView =
                    activity.layoutInflater.inflate(
                        LayoutRes.dnws_banner_custom,
                        null
                    ) as NativeAdView
                populateAdView(nativeAd, adView)
                layoutLoader.visibility = View.GONE
                frameLayout.removeAllViews()
                frameLayout.addView(adView)
                // The ad is given to the view and the reference is dropped without destroying it,
                // so the next preload can fill the slot.
                nativeAd = null
                loading = false
                if (maxCount >= 1) {
                    loadNativeAd(activity)
                }
            } else {
                if (DNWS_MyApplication.getInstance()?.apiResponse?.admstatus != null &&
                    !TextUtils.isEmpty(DNWS_MyApplication.getInstance()?.apiResponse?.admstatus)
                    &&
                    DNWS_MyApplication.getInstance()?.apiResponse?.admstatus.equals(
                        "1",
                    )
                ) {
                    if (DNWS_MyApplication.getInstance()?.apiResponse?.nativeGAd != null &&
                        !TextUtils.isEmpty(DNWS_MyApplication.getInstance()?.apiResponse?.nativeGAd)
                    ) {
                        // The network is checked only on this branch; the cached-ad path works
                        // offline.
                        if (!DNWS_SplashActivity.isNetworkAvailable(activity)) {
                            rlNative.visibility = View.GONE
                            return
                        }
                        // This load skips the cache: its result goes straight to showNativeAd and
                        // neither sets nor clears the loading flag.
                        val builder =
                            AdLoader.Builder(
                                activity,
                                DNWS_MyApplication.getInstance()?.apiResponse?.nativeGAd!!
                            ).forNativeAd { unifiedNativeAd ->
                                showNativeAd(
                                    rlNative, frameLayout, activity, layoutLoader,
                                    unifiedNativeAd
                                )
                            }
                        builder.withAdListener(BannerAdLoadFailListener(rlNative)).build()
                            .loadAd(AdRequest.Builder().build())
                        // A preload runs alongside the direct load so that a later call can use
                        // the cached path; it still needs isPreNAdm to be "1".
                        if (maxCount >= 1) {
                            if (nativeAd == null) {
                                loadNativeAd(activity)
                            }
                        }
                    } else {
                        // Without a non-empty unit id the container is hidden and no load is
                        // started.
                        rlNative.visibility = View.GONE
                    }
                } else {
                    // The container is hidden when admstatus is not "1".
                    rlNative.visibility = View.GONE
                }

            }
        } catch (_: Exception) {
        }
    }
}
