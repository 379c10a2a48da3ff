/*
 * Builds the settings screen: pads the root for system bars, shows a banner ad, and wires each
 * menu row to an action logged as an analytics event. The how-to-use and language screens open
 * only from the interstitial manager's callback, while feedback, rate, share and privacy launch
 * straight away. Launches of outside apps (browser, store page, share sheet) are wrapped in try
 * blocks so exceptions from starting them are caught.
 */
package com.app.nightmode.darkmode

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import ads.BannerAdManager
import ads.InterstitialAdManager2
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.resources.IdRes
import app.resources.LayoutRes

class SettingsActivity : AppCompatActivity() {

    val backButton by lazy { findViewById<ImageView>(IdRes.imgBackk) }
    val shareMenu by lazy { findViewById<LinearLayout>(IdRes.menuClickShare) }
    val rateMenu by lazy { findViewById<LinearLayout>(IdRes.menuClickRate) }
    val privacyMenu by lazy { findViewById<LinearLayout>(IdRes.menuClickPrivacy) }
    val howToUseMenu by lazy { findViewById<LinearLayout>(IdRes.menuClickHTU) }
    val languageMenu by lazy { findViewById<LinearLayout>(IdRes.menuClickLanguage) }
    val feedbackMenu by lazy { findViewById<LinearLayout>(IdRes.menuClickFeedback) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Edge-to-edge draws content behind the system bars; the root's insets listener below pads
        // it back inside them.
        enableEdgeToEdge()
        setContentView(LayoutRes.activity_settings)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(IdRes.main)) { view, insets ->
            applySystemBarInsets(view, insets)
        }

        initBackButton()

        val bannerManager = BannerAdManager.getOrCreate()

        val bannerContainer = findViewById<RelativeLayout>(IdRes.cardBanner)
        val adView = findViewById<FrameLayout>(IdRes.ad_view_container)

        bannerManager.showBanner(
            activity = this,
            relativeLayout = bannerContainer,
            frameLayout = adView
        )

        privacyMenu?.setOnClickListener {
            try {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://privacy-policy.example/home")
                ).apply {
                    // Prefer Chrome, fall back to any browser
                    try {
                        // setPackage pins the intent to one browser app; if that app is absent,
                        // startActivity throws and the catch clears the package so any browser
                        // handling the link can open it. The launch happens inside apply, so the
                        // intent variable is not used afterwards.
                        setPackage("com.android.chrome")
                        startActivity(this)
                    } catch (e: Exception) {
                        setPackage(null)
                        startActivity(this)
                    }
                }
            } catch (e: Exception) {
            }
            // Logged whether or not a browser opened, since the outer catch swallows any failure.
            DNWS_MyApplication.logCustomEvent("Setting", "PrivacyPress")
        }
        howToUseMenu.setOnClickListener {
            // The screen opens only when the interstitial manager invokes the callback, while the
            // event below is logged right away.
            InterstitialAdManager2.helper.getOrCreateInstance().showInterstitial(this, {
                startActivity(Intent(this, HowtouseActivity::class.java))
            })
            DNWS_MyApplication.logCustomEvent("Setting", "HowToUse")
        }

        languageMenu.setOnClickListener {
            InterstitialAdManager2.helper.getOrCreateInstance().showInterstitial(this, {
                // Started without the "isfromsplash" extra, so LanguageActivity shows its back
                // button and Done just finishes back here.
                startActivity(Intent(this, LanguageActivity::class.java))
            })
            DNWS_MyApplication.logCustomEvent("Setting", "Language")
        }

        feedbackMenu.setOnClickListener {
            startActivity(Intent(this, FeedbackActivity::class.java))
            DNWS_MyApplication.logCustomEvent("Setting", "Feedback")
        }

        rateMenu.setOnClickListener {
            try {
                val appPackageName = packageName
                // The listing URL is built from this app's own package name, so it points at the
                // installed app's page.
                val uri = Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (e: Exception) {
                // Shown only when starting the view intent throws, for example when nothing can
                // handle it.
                Toast.makeText(this, "Unable to open...!", Toast.LENGTH_LONG).show()
            }
            DNWS_MyApplication.logCustomEvent("Setting", "RateUs")
        }

        shareMenu.setOnClickListener {
            try {
                val share = Intent(Intent.ACTION_SEND)
                share.setType("text/plain")
                share.putExtra(
                    Intent.EXTRA_TEXT,
                    "Dark mode for all apps...\n\nDownload now...\n https://play.google.com/store/apps/details?id=$packageName\n"
                )
                // The chooser asks the user for a target app each time instead of using a saved
                // default.
                startActivity(Intent.createChooser(share, "choose one"))
            } catch (e: Exception) {
            }
            DNWS_MyApplication.logCustomEvent("Setting", "Share")
        }


    }

    private fun applySystemBarInsets(
        view: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        // Pads the root by the bar sizes and returns the insets unconsumed so child views can
        // still read them.
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
        return insets
    }

    private fun initBackButton() {
        backButton.setOnClickListener {
            DNWS_MyApplication.logCustomEvent("Setting", "BackPress")
            // Routes through the normal back handling, so the button acts like the system back
            // gesture after logging.
            onBackPressed()
        }
    }


}
