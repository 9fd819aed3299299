/*
 * Draws a small badge onto whatever bounds it is given: a rounded rectangle in the background
 * paint, an optional icon scaled to the text size at the left, then the text centred in the space
 * right of the icon. The intrinsic size comes from the measured text plus padding, but drawing
 * always follows the actual bounds. Alpha and colour filters go to the text and background paints.
 */
package com.dorderio.app.widget

import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

/**
 * An icon that is a short [text] in [textColor] on a rounded rectangle of [backgroundColor], with an
 * optional [icon] before the text; the text can be moved up or down by [verticalTextShift].
 */
class TextIconDrawable(
    private val text: String,
    textColor: Int,
    textSize: Float,
    backgroundColor: Int,
    private val borderRadius: Float,
    private val padding: Float = textSize / 3,
    private val icon: Drawable? = null,
    private val verticalTextShift: Float = 0f
) : Drawable() {
    /**
     * Only the default colour of each list is used; a null background list becomes transparent.
     */
    constructor(
        text: String, textColors: ColorStateList, textSize: Float, backgroundColors: ColorStateList?, borderRadius: Float,
        padding: Float = textSize / 3, icon: Drawable? = null, verticalTextShift: Float = 0f
    ) : this(text, textColors.defaultColor, textSize, backgroundColors?.defaultColor ?: Color.TRANSPARENT, borderRadius, padding, icon, verticalTextShift)

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = textColor
        this.textSize = textSize
        textAlign = Paint.Align.CENTER
    }
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = backgroundColor }
    /** The icon is drawn as tall as the text. */
    private val iconWidth: Float
        get() = icon?.let { if (it.intrinsicHeight > 0) it.intrinsicWidth * textPaint.textSize / it.intrinsicHeight else textPaint.textSize } ?: 0f

    /**
     * Width is padding on both sides plus the text, plus the icon and one padding gap when there
     * is an icon; e.g. textSize 30 gives padding 10, so a 50-pixel text with no icon is 70 wide.
     */
    override fun getIntrinsicWidth(): Int = (iconWidth + (if (icon != null) padding else 0f) + textPaint.measureText(text) + 2 * padding).toInt()

    /**
     * With the same textSize 30 and padding 10, the height is 50.
     */
    override fun getIntrinsicHeight(): Int = (textPaint.textSize + 2 * padding).toInt()

    override fun draw(canvas: Canvas) {
        val b = bounds
        canvas.drawRoundRect(RectF(b), borderRadius, borderRadius, backgroundPaint)
        // Ascent is negative, so subtracting half of descent plus ascent puts the text's vertical
        // middle on the bounds' centre before the shift.
        val y = b.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2 + verticalTextShift
        val iconSpace = if (icon != null) iconWidth + padding else 0f
        icon?.let {
            // The icon is as tall as the text size and centred vertically.
            val top = (b.exactCenterY() - textPaint.textSize / 2).toInt()
            it.setBounds((b.left + padding).toInt(), top, (b.left + padding + iconWidth).toInt(), (top + textPaint.textSize).toInt())
            it.draw(canvas)
        }
        // The space to the right of the icon is centred at centerX plus half the icon space, so
        // the text centres there.
        canvas.drawText(text, b.exactCenterX() + iconSpace / 2, y, textPaint)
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
