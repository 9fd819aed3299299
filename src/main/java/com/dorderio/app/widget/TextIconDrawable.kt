package com.dorderio.app.widget

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

/** An icon that is a short [text] in [textColor] on a rounded rectangle of [backgroundColor]. */
class TextIconDrawable(
    private val text: String,
    textColor: Int,
    textSize: Float,
    backgroundColor: Int,
    private val borderRadius: Float
) : Drawable() {
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = textColor
        this.textSize = textSize
        textAlign = Paint.Align.CENTER
    }
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = backgroundColor }
    private val padding = textSize / 3

    override fun getIntrinsicWidth(): Int = (textPaint.measureText(text) + 2 * padding).toInt()

    override fun getIntrinsicHeight(): Int = (textPaint.textSize + 2 * padding).toInt()

    override fun draw(canvas: Canvas) {
        val b = bounds
        canvas.drawRoundRect(RectF(b), borderRadius, borderRadius, backgroundPaint)
        val y = b.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(text, b.exactCenterX(), y, textPaint)
    }

    override fun setAlpha(alpha: Int) {
        textPaint.alpha = alpha
        backgroundPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        textPaint.colorFilter = colorFilter
        backgroundPaint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
