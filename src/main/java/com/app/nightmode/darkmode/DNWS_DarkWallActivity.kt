/*
 * Shows the wallpaper images bundled in the app's assets as a two-column grid and opens a tapped
 * one full screen. onCreate gathers asset paths from the day and black folders, filtered by the
 * "wallnumber" extra, into wallpaperPaths and shuffles them. The inner adapter reads that same
 * list and loads each image with Glide. A tap first goes through the interstitial manager, then
 * starts DNWS_FullDarkWallActivity with the chosen path. With no paths, or if setup throws, the
 * no-wallpaper text appears instead, and the banner is requested only when the list is non-empty.
 */
package com.app.nightmode.darkmode

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import app.resources.IdRes
import app.resources.LayoutRes

import ads.BannerAdManager
import ads.InterstitialAdManager2

class DNWS_DarkWallActivity : AppCompatActivity() {
    private var wallRecycler: RecyclerView? = null; private var backImage: ImageView? = null
    private var noWallText: TextView? = null; private val wallpaperPaths = ArrayList<String>()
    // 1 = day wallpapers only, 2 = black wallpapers only, 3 = both
    private var wallType = 3
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState); setContentView(LayoutRes.dnws_activity_dark_wall)
        // Defaults to 3, so both folders load when the extra is absent; a value such as 4 passes
        // neither folder check, leaving the list empty and the no-wallpaper text visible.
        wallType = intent.getIntExtra("wallnumber", 3)
        wallRecycler = findViewById(IdRes.rvDarkWall); backImage = findViewById(IdRes.imgBackk); noWallText = findViewById(IdRes.txtNoWallFound)
        val layoutManager = GridLayoutManager(this, 2, RecyclerView.VERTICAL, false)
        wallRecycler?.layoutManager = layoutManager
        backImage?.setOnClickListener { onBackPressed(); DNWS_MyApplication.logCustomEvent("WallpaperScreen", "BackPress") }
        try {
            val files = assets.list("daywallpapers")
            if (files != null && files.size >= 1) {
                for (i in files.indices) {
                    // assets.list returns bare file names, so the folder prefix is added here to
                    // give a path like "daywallpapers/<name>" that bind can resolve under the
                    // asset URI.
                    val path = "daywallpapers/${files[i]}"
                    if (wallType == 1 || wallType == 3) wallpaperPaths.add(path)
                }
            }
        } catch (_: Exception) {}
        try {
            val files = assets.list("blackwallpapers")
            if (files != null && files.size >= 1) {
                for (i in files.indices) {
                    val path = "blackwallpapers/${files[i]}"
                    if (wallType == 2 || wallType == 3) wallpaperPaths.add(path)
                }
            }
        } catch (_: Exception) {}
        // Order is randomized on every onCreate, so recreating the activity shows a different
        // arrangement.
        try { if (wallpaperPaths.size >= 1) wallpaperPaths.shuffle() } catch (_: Exception) {}
        try {
            if (wallpaperPaths.size >= 1) {
                // The adapter holds this same list instance, so positions in bind and
                // openFullScreen refer to the shuffled order.
                wallRecycler?.adapter = WallpaperAdapter(this, wallpaperPaths)
                BannerAdManager.getOrCreate().showBanner(
                    this,
                    findViewById<RelativeLayout>(IdRes.cardBanner),
                    findViewById<FrameLayout>(IdRes.ad_view_container)
                )
            } else {
                noWallText?.visibility = View.VISIBLE
            }
        } catch (_: Exception) { try { noWallText?.visibility = View.VISIBLE } catch (_: Exception) {} }
    }
    inner class WallpaperAdapter(private val context: Context, private val imageList: ArrayList<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        fun bind(holder: WallpaperViewHolder, pos: Int) {
            try { 
                Glide.with(context).load("file:///android_asset/" + imageList[pos]).centerCrop().into(holder.image) 
            } catch (_: Exception) {}
            // Navigation is passed as the callback to showInterstitial, so the full-screen screen
            // opens only when that manager invokes it.
            holder.itemView.setOnClickListener { DNWS_MyApplication.logCustomEvent("WallpaperScreen", "ItemClick"); InterstitialAdManager2.helper.getOrCreateInstance().showInterstitial(this@DNWS_DarkWallActivity) { openFullScreen(this@DNWS_DarkWallActivity,pos) } }
        }
        private fun openFullScreen(activity: AppCompatActivity, position: Int) {
            val intent = Intent(activity, DNWS_FullDarkWallActivity::class.java)
            intent.putExtra("pathWallpaper", imageList.get(position))
            activity.startActivity(intent)
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(LayoutRes.dnws_item_wallpaper, parent, false)
            return WallpaperViewHolder(view)
        }
        override fun getItemCount() = imageList.size
        /**
         * The cast holds because onCreateViewHolder only ever returns WallpaperViewHolder.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) = bind(holder as WallpaperViewHolder, pos)
        inner class WallpaperViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) { val image: ImageView = itemView.findViewById(IdRes.img_wallpaper); val itemBackground: RelativeLayout = itemView.findViewById(IdRes.r_itembg) }
    }
}
