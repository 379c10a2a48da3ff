/*
 * Lets the user pick an app language from a fixed list and, on Done, saves and applies it, then
 * either closes or continues a first-run flow. A row tap sets currentLanguageCode, which drives
 * the radio icons, and through the adapter callback sets selectedLanguage, which the Done handler
 * reads. The "isfromsplash" intent flag decides whether the back button shows and where Done leads
 * afterwards. A native ad is requested into the banner area during onCreate.
 */
package com.app.nightmode.darkmode

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import ads.InterstitialAdManager2
import ads.NativeAdManager
import ads.PrefsProvider
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.resources.DrawableRes
import app.resources.IdRes
import app.resources.LayoutRes
import com.app.nightmode.darkmode.filtermodels.Language
import com.app.nightmode.darkmode.filtermodels.LanguageHelper

class LanguageActivity : AppCompatActivity() {
    /**
     * Nullable only because it is built in onCreate; every later use comes after that.
     */
    private var adapter: LanguageAdapter? = null
    private var isFromSplash = false
    val backButton by lazy { findViewById<ImageView>(IdRes.imgBackk) }
    val doneButton by lazy { findViewById<ImageView>(IdRes.imgDone) }
    val recyclerView by lazy { findViewById<RecyclerView>(IdRes.recyclerLanguage) }
    /**
     * Stays null until a row is tapped, so pressing Done without a tap leaves the stored language
     * unchanged.
     */
    private var selectedLanguage: Language? = null
    /**
     * Shared with the inner view holders: bind compares each row against it to pick the radio
     * icon, and a row tap overwrites it. The "en" start value is replaced by the saved code in
     * onCreate before the list is submitted.
     */
    var currentLanguageCode = "en"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Edge-to-edge lets content draw behind the system bars, so the root's insets listener
        // below pads it back inside them.
        enableEdgeToEdge()
        setContentView(LayoutRes.activity_language)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(IdRes.main)) { view, insets ->
            applySystemBarInsets(view, insets)
        }
        isFromSplash = intent.getBooleanExtra("isfromsplash", false)
        // INVISIBLE rather than GONE keeps the button's space in the layout; on first run the only
        // way forward is Done.
        backButton.visibility = if (isFromSplash) View.INVISIBLE else View.VISIBLE
        val nativeAdLayout = findViewById<FrameLayout>(IdRes.frameNativeBanner)
        val adPlaceholder = findViewById<RelativeLayout>(IdRes.relBanner)

        NativeAdManager.showOrLoadNativeAd(
            activity = this,
            frameLayout = nativeAdLayout,
            rlNative = adPlaceholder,
            maxCount = 1
        )

        initBackButton()
        // Read before submitList so the first bind already marks the saved language as selected.
        currentLanguageCode = PrefsProvider.helper.getLanguageCode(this)
        adapter = LanguageAdapter { language -> selectLanguage(language) }
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = adapter
        val languages = listOf(
            Language(DrawableRes.ic_flag_us, "English", "en"),
            Language(DrawableRes.ic_flag_in, "Hindi", "hi"),
            Language(DrawableRes.ic_flag_pt, "Portuguese", "pt"),
            Language(DrawableRes.ic_flag_fr, "French", "fr"),
            Language(DrawableRes.ic_flag_ru, "Russian", "ru"),
            Language(DrawableRes.ic_flag_jp, "Japanese", "ja"),
            Language(DrawableRes.ic_flag_kr, "Korean", "ko"),
            Language(DrawableRes.ic_flag_my, "Malay", "ms"),
            Language(DrawableRes.ic_flag_it, "Italian", "it")
        )
        // These codes are what gets saved and passed to LanguageHelper, and the diff callback
        // matches rows by code, so each code must be unique.
        adapter?.submitList(languages)
        initDoneButton()
    }

    private fun selectLanguage(language: Language) {
        selectedLanguage = language
    }

    private fun initBackButton() {
        backButton.setOnClickListener {
            DNWS_MyApplication.logCustomEvent("LanguageScreen", "BackPress")
            finish()
        }
    }

    private fun initDoneButton() {
        doneButton.setOnClickListener {
            // The completion flag is set even when no row was tapped, so first run can pass this
            // screen keeping the current language.
            if (DNWS_MyApplication.isLangPageEnabled()) {
                PrefsProvider.helper.setLanguageComplete(this, true)
            }
            val language: Language? = selectedLanguage
            if (language != null) {
                PrefsProvider.helper.setLanguageCode(this, language.code)
                LanguageHelper.changeAppLanguage(this, language.code)
                DNWS_MyApplication.logCustomEvent("LanguageScreen", "Done_${language.name}")
            }
            // From splash, the interstitial's callback opens the next screen and finishes this
            // one; otherwise the activity closes at once with no ad.
            if (isFromSplash) {
                // The tour screen is shown only on first launch when enabled
                if (!DNWS_MyApplication.isWantTour() || PrefsProvider.helper.isTourComplete(this)) {
                    // Goes to home when the tour is off or already done; for example, tour enabled
                    // and not yet complete takes the else branch to HowtouseActivity, passing the
                    // same flag on.
                    InterstitialAdManager2.helper.getOrCreateInstance().showInterstitial(this, {
                        startActivity(Intent(this, DNWS_HomeActivity::class.java))
                        finish()
                    })
                } else {
                    InterstitialAdManager2.helper.getOrCreateInstance().showInterstitial(this, {
                        startActivity(Intent(this, HowtouseActivity::class.java).apply {
                            putExtra("isfromsplash", true)
                        })
                        finish()
                    })
                }
            } else {
                finish()
            }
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

    /**
     * Rows count as the same item when codes match; contents use Language's ==, so a changed name
     * or flag under the same code rebinds that row.
     */
    class LanguageDiffCallback : DiffUtil.ItemCallback<Language>() {
        override fun areItemsTheSame(oldItem: Language, newItem: Language) =
            oldItem.code == newItem.code

        override fun areContentsTheSame(oldItem: Language, newItem: Language) = oldItem == newItem
    }

    /**
     * Inner so its view holders can read and write the activity's currentLanguageCode.
     */
    inner class LanguageAdapter(private val onItemClick: (Language) -> Unit) :
        ListAdapter<Language, LanguageAdapter.LanguageViewHolder>(LanguageDiffCallback()) {

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): LanguageViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(LayoutRes.item_language, parent, false)
            return LanguageViewHolder(view)
        }

        override fun onBindViewHolder(
            holder: LanguageViewHolder,
            position: Int
        ) {
            holder.bind(getItem(position))
        }

        inner class LanguageViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            private val flagImage: ImageView = itemView.findViewById(IdRes.flagImageView)
            private val radioImage: ImageView = itemView.findViewById(IdRes.imgRadio)
            private val nameText: TextView = itemView.findViewById(IdRes.languageNameTextView)

            fun bind(language: Language) {
                flagImage.setImageResource(language.flag)
                val radioRes =
                    if (currentLanguageCode == language.code) DrawableRes.radio_select else DrawableRes.radio_unselect
                radioImage.setImageResource(radioRes)
                nameText.text = language.name

                itemView.setOnClickListener {
                    // The shared code is updated before the refresh below so every rebind sees the
                    // new selection.
                    currentLanguageCode = language.code
                    onItemClick(language)
                    try {
                        // Rebinds every row, so the old selection's radio clears and the tapped
                        // one fills; the submitted list itself did not change, so no diff would
                        // trigger this.
                        notifyDataSetChanged()
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

}
