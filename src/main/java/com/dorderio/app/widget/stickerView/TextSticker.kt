package com.dorderio.app.widget.stickerView

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import com.dorderio.app.model.TextSettings
import kotlin.math.ceil

/**
 * A text as a sticker: its lines set in the font size of [textSettings] and drawn in [fillColor]
 * (a colour string such as "#1A2B3C"). Given no size, the sticker takes the size of its text.
 */
class TextSticker(
    val textSettings: TextSettings,
    val text: String,
    val fillColor: String,
    fixedWidth: Int? = null,
    private val fixedHeight: Int? = null
) : Sticker() {
    private val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = textSettings.size
        color = Color.parseColor(fillColor)
    }

    private val lines: List<String> get() = text.split('\n')

    private val lineHeight: Float get() = paint.fontMetrics.let { it.descent - it.ascent } + textSettings.lineSpacing

    /** The width the text is set in, when fixed ([StickerView.setStickerWidth]). */
    var fixedWidth: Int? = fixedWidth

    val width: Int
        get() = fixedWidth ?: ceil(lines.maxOf { paint.measureText(it) }).toInt()

    val height: Int
        get() = fixedHeight ?: ceil(lineHeight * lines.size).toInt()

    /** The typeface the text is drawn in; null keeps the default one. */
    fun setTypeface(typeface: Typeface?) {
        paint.typeface = typeface
    }

    /** The text is set again from [textSettings] (after they changed). */
    fun refresh() {
        paint.textSize = textSettings.size
        paint.letterSpacing = textSettings.letterSpacing
        paint.isUnderlineText = textSettings.underline
    }

    /** Sets the type smaller when a fixed-size sticker's text no longer fits its box (never above the settings' size). */
    fun resizeText() {
        paint.textSize = textSettings.size
        val fitWidth = fixedWidth?.let { w -> lines.maxOf { paint.measureText(it) }.takeIf { it > w }?.let { w / it } } ?: 1f
        val fitHeight = fixedHeight?.let { h -> (lineHeight * lines.size).takeIf { it > h }?.let { h / it } } ?: 1f
        paint.textSize = textSettings.size * minOf(fitWidth, fitHeight)
    }

    /** Whether the point ([x], [y], on the view) falls on the sticker's box. */
    fun contains(x: Float, y: Float): Boolean {
        val inverse = android.graphics.Matrix()
        if (!transform.invert(inverse)) return false
        val p = floatArrayOf(x, y).also(inverse::mapPoints)
        return p[0] in 0f..width.toFloat() && p[1] in 0f..height.toFloat()
    }

    override fun draw(canvas: Canvas) {
        val ascent = paint.fontMetrics.ascent
        lines.forEachIndexed { index, line ->
            canvas.drawText(line, 0f, index * lineHeight - ascent, paint)
        }
    }
}
