/*
 * Shows a three-page intro in a ViewPager with a dots indicator and a Next button that steps
 * through the pages and ends the intro on the last one. The isfromsplash extra decides two things:
 * whether the back button is hidden, and whether finishing the intro leads to the home screen
 * through an interstitial ad or simply closes the screen. The Next label is reset on every page
 * change. The tour is marked complete only when DNWS_MyApplication.isWantTour returns true.
 */
package com.app.nightmode.darkmode

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.app.nightmode.darkmode.filtermodels.LanguageHelper
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator

import fragments.LightFiltersFragment
import fragments.ModeIntroFragment
import fragments.IntroWallFragment

import ads.InterstitialAdManager2
import ads.NativeAdManager
import ads.PrefsProvider

class HowtouseActivity : AppCompatActivity() {

    val backButton: ImageView by lazy { findViewById<ImageView>(R.id.imgBackk) }

    val nextText: TextView by lazy { findViewById<TextView>(R.id.txtButtonNext) }
    val viewPager: ViewPager by lazy { findViewById<ViewPager>(R.id.viewpager) }

    val nextButton: LinearLayout by lazy { findViewById<LinearLayout>(R.id.btnNext) }

    val dotsIndicator: DotsIndicator by lazy { findViewById<DotsIndicator>(R.id.dotsIndicator) }

    /**
     * Read once in onCreate from the isfromsplash extra, defaulting to false.
     */
    private var isFromSplash = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_howtouse)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        isFromSplash = intent.getBooleanExtra("isfromsplash", false)
        if (isFromSplash) {
            backButton.visibility = View.INVISIBLE
        } else {
            backButton.visibility = View.VISIBLE
        }

        NativeAdManager.showOrLoadNativeAd(
            this,
            findViewById(R.id.frameNativeBanner),
            findViewById(R.id.relBanner),
            1
        )


        backButton.setOnClickListener {
            DNWS_MyApplication.logCustomEvent("HowToUseScreen", "BackPress")
            finish()
        }

        val fragmentAdapter =
            HowtoPagerAdapter(supportFragmentManager)
        viewPager.adapter = fragmentAdapter
        dotsIndicator.attachTo(viewPager)
        // Steps from page 0 to 1 to 2; on page 2 it ends the intro instead of moving on.
        nextButton.setOnClickListener {
            try {
                if (viewPager.currentItem == 0) {
                    viewPager.currentItem = 1
                } else if (viewPager.currentItem == 1) {
                    viewPager.currentItem = 2
                } else if (viewPager.currentItem == 2) {
                    if (DNWS_MyApplication.isWantTour()) {
                        PrefsProvider.helper.setTourComplete(this, true)
                    }

                    if (isFromSplash) {

                        // Opening home and finishing run inside the callback given to
                        // showInterstitial, so they wait for that callback, while the log event
                        // below is sent right away.
                        InterstitialAdManager2.helper.getOrCreateInstance().showInterstitial(this) {
                            startActivity(
                                Intent(
                                    this,
                                    DNWS_HomeActivity::class.java
                                )
                            )
                            finish()
                        }
                        DNWS_MyApplication.logCustomEvent("HowToUseScreen", "Next_Home")
                    } else {
                        finish()
                        DNWS_MyApplication.logCustomEvent("HowToUseScreen", "Next_finish")
                    }
                }
            } catch (ex: Exception) {
                startActivity(
                    Intent(
                        this,
                        DNWS_HomeActivity::class.java
                    )
                )
                finish()
            }
        }

        // The first page is not reported as selected, so its label is set here.
        nextText.text = LanguageHelper.getRealStringFromRes(this, R.string.next)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Pages 0 and 1 show next and page 2 shows finish, matching what the button does on
            // each page.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> nextText.text = LanguageHelper.getRealStringFromRes(this@HowtouseActivity,R.string.next)
                    1 -> nextText.text = LanguageHelper.getRealStringFromRes(this@HowtouseActivity,R.string.next)
                    2 -> nextText.text = LanguageHelper.getRealStringFromRes(this@HowtouseActivity,R.string.finish)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    /**
     * Each adapter builds its three fragments once, and getItem returns those same instances by
     * position, so getCount is 3 and positions 0 to 2 follow the list order.
     */
    inner class HowtoPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {
        private val fragments = listOf(
            LightFiltersFragment(),
            ModeIntroFragment(),
            IntroWallFragment()
        )

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

    }
}
