/*
 * Draws one filled, antialiased circle in a colour that callers set, and redraws on each change.
 */
package com.app.nightmode.darkmode.Views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.math.min

/**
 * A round preview: a circle filled with the colour given to setColor, as large as fits inside
 * the padding, centred. Until a colour is set it draws nothing (transparent).
 */
class ThemeCircleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.TRANSPARENT
    }

    fun setColor(color: Int) {
        // invalidate schedules onDraw, so the new colour appears on the next frame.
        paint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Example: a 100×60 view with 10 px padding gives an 80×40 area, centre (50, 30) and
        // radius 20.
        val w = width - paddingLeft - paddingRight
        val h = height - paddingTop - paddingBottom
        canvas.drawCircle(
            paddingLeft + w / 2f,
            paddingTop + h / 2f,
            min(w, h) / 2f,
            paint
        )
    }
}
