/*
 * Turns a colour temperature into an opaque RGB colour. Each channel is computed from the
 * temperature in hundreds of kelvin, then rounded and clamped.
 */
package com.app.nightmode.darkmode.FilterServices

import android.graphics.Color
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.roundToInt

object FilterConstant {

    /**
     * The colour of black-body light at the given temperature, as an opaque colour. Uses the
     * published curve fit of black-body RGB to kelvin (temperature in hundreds of kelvin), so
     * 1000 K gives a warm red-orange (255, 68, 0) and 5000 K a near white (255, 228, 206).
     */
    fun getColorOfTemperature(kelvin: Int): Int {
        val t = kelvin / 100.0

        val red = if (t <= 66) 255.0 else 329.698727446 * (t - 60).pow(-0.1332047592)

        val green = if (t <= 66) 99.4708025861 * ln(t) - 161.1195681661
        else 288.1221695283 * (t - 60).pow(-0.0755148492)

        val blue = when {
            t >= 66 -> 255.0
            t <= 19 -> 0.0
            else -> 138.5177312231 * ln(t - 10) - 305.0447927307
        }

        // Worked: 2000 K gives t = 20. Red is 255, green is 99.47·ln 20 − 161.12 ≈ 136.9, rounded
        // to 137, and blue is 138.52·ln 10 − 305.04 ≈ 13.9, rounded to 14.
        return Color.rgb(channel(red), channel(green), channel(blue))
    }

    /**
     * Rounds to the nearest integer, then clamps values the formulas push outside 0..255, such as
     * the negative green at very low temperatures.
     */
    private fun channel(value: Double): Int = value.roundToInt().coerceIn(0, 255)
}
