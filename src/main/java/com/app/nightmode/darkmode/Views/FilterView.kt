/*
 * Draws the night filter as a system overlay window. readColors reads colours from
 * FilterPreference at construction, whenever showOverlay adds the view, and on refreshSettings.
 * overlayParams builds the window's layout only when the view is added. The owner adds the view
 * with showOverlay and takes it off with removeOverlay. A view with a parent counts as added, so
 * repeating either call does nothing.
 */
package com.app.nightmode.darkmode.Views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Build
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import com.app.nightmode.darkmode.FilterServices.FilterConstant
import com.app.nightmode.darkmode.FilterServices.FilterPreference
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * The colour overlay drawn over all apps. It paints the colour of the stored temperature at
 * intensity% of full alpha, then black at dim% of full alpha over it, the same colours the
 * light-filter screen shows in its intensity and dim circles. The window takes no touch and no
 * focus. Its shape is read from FilterPreference when it is added, so a settings change
 * ("reset_update") builds a new view.
 */
class FilterView(context: Context) : View(context) {
    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private var filterColor = Color.TRANSPARENT
    private var dimColor = Color.TRANSPARENT

    init {
        readColors()
    }

    /**
     * Adds the view to the WindowManager. With animate the filter fades in; a rebuilt overlay is
     * shown at once (animate false) so the screen does not flash while it is swapped. A view
     * that is already added (it has the window's root as parent) is left alone.
     */
    @JvmOverloads
    fun showOverlay(animate: Boolean = true) {
        if (parent != null) return
        // Rereading here lets a view built earlier pick up settings stored since then.
        readColors()
        // Starting from alpha 0 lets the 400 ms fade bring the filter and the dim up to full
        // opacity together.
        alpha = if (animate) 0f else 1f
        windowManager.addView(this, overlayParams())
        if (animate) animate().alpha(1f).setDuration(400).start()
    }

    /**
     * Removed at once, not on the next frame, so isShown is false as soon as this returns.
     */
    fun removeOverlay() {
        // Stops a fade-in that is still running, so it does not keep animating a view that is
        // leaving the window.
        animate().cancel()
        if (parent != null) windowManager.removeViewImmediate(this)
    }

    fun refreshSettings() {
        // Only the colours change here; flags, size and window type stay as they were when the
        // view was added.
        readColors()
        invalidate()
    }

    private fun readColors() {
        // Only the hue of this colour is kept; its alpha is replaced by the intensity percentage.
        val base = FilterConstant.getColorOfTemperature(FilterPreference.colorTemperature(context))
        filterColor = Color.argb(
            percentAlpha(FilterPreference.maxIntesity(context)),
            Color.red(base),
            Color.green(base),
            Color.blue(base)
        )
        dimColor = Color.argb(percentAlpha(FilterPreference.dim(context)), 0, 0, 0)
    }

    /**
     * Clamps the percentage, then scales it: 50% gives 127.5, rounded to 128; 20% gives 51; 40%
     * gives 102.
     */
    private fun percentAlpha(percent: Int): Int =
        (percent.coerceIn(0, 100).toFloat() / 100f * 255f).roundToInt()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Dim is painted after the filter colour, so the black layer lies on top of the tint.
        canvas.drawColor(filterColor)
        canvas.drawColor(dimColor)
    }

    /**
     * Navigation on: the window ignores the screen's limits and is a square of the screen's
     * longest real side, so status and navigation bars are covered in any rotation. Fullscreen
     * on: it is laid out over the status bar. Neither: it fills the area between the bars. GPU
     * rendering asks for a hardware-accelerated window.
     */
    private fun overlayParams(): WindowManager.LayoutParams {
        val navigation = FilterPreference.isNavEnable(context)
        val fullscreen = FilterPreference.isFullscreen(context)

        var flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        if (fullscreen || navigation) flags = flags or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        if (navigation) flags = flags or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        if (FilterPreference.isGpuRendering(context)) {
            flags = flags or WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        }

        var size = WindowManager.LayoutParams.MATCH_PARENT
        if (navigation) {
            val metrics = DisplayMetrics()
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getRealMetrics(metrics)
            // Example: a 1080×2400 display gives a 2400×2400 window, so the square still spans
            // both sides after a rotation.
            size = max(metrics.widthPixels, metrics.heightPixels)
        }

        // Before API 26 overlays of other apps' screens used the phone window type.
        @Suppress("DEPRECATION")
        val type = if (Build.VERSION.SDK_INT >= 26) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        else WindowManager.LayoutParams.TYPE_PHONE
        val params = WindowManager.LayoutParams(
            size,
            size,
            type,
            flags,
            PixelFormat.TRANSLUCENT
        )
        // Anchoring at the top-left makes the oversized square start at the screen's corner and
        // spill off the far edges.
        params.gravity = Gravity.TOP or Gravity.START
        if (Build.VERSION.SDK_INT >= 28 && (fullscreen || navigation)) {
            params.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        if (Build.VERSION.SDK_INT >= 30) {
            // Sets which bar insets the window keeps clear: none with navigation, only the
            // navigation bar with fullscreen, and both bars otherwise.
            params.fitInsetsTypes = when {
                navigation -> 0
                fullscreen -> WindowInsets.Type.navigationBars()
                else -> WindowInsets.Type.systemBars()
            }
        }
        return params
    }
}
