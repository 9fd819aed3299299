package com.pspdfkit.internal.utilities

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import androidx.annotation.FloatRange

/**
 * Converts text to a bitmap in a horizontal orientation.
 *
 * @param text The text to convert into a bitmap.
 * @param textSize The text size in pixels.
 * @param textColor The color corresponding to the font color.
 * @param font The typeface to use for the text.
 * @param textAlpha Overall text alpha with value between 0 and 1.
 * @return A Bitmap object containing the text.
 */
fun textAsBitmap(text: String, textSize: Float, textColor: Int, font: Typeface, @FloatRange(from = 0.0, to = 1.0) textAlpha: Float): Bitmap {
    // Throws IllegalArgumentException for values outside 0 to 1.
    require(textAlpha in 0.0..1.0) { "TextToBitmapUtils: Text alpha must be between 0 and 1." }

    val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.textSize = textSize
        color = textColor
        typeface = font
        // Maps 0..1 to 0..255, truncating: 0.5 gives 127.
        alpha = (255 * textAlpha).toInt() // apply the alpha.
    }

    // Get the top = ascent. Move all the text so it fully fits into the view.
    val translateY = -textPaint.ascent()
    // Create a bitmap with the exact width of the text at full size and text's height.
    val image = Bitmap.createBitmap(
        (textPaint.measureText(text) + 0.5f).toInt(),
        (translateY + textPaint.descent() + 0.5f).toInt(),
        Bitmap.Config.ARGB_8888
    )

    // The baseline sits at -ascent, so the glyph tops touch row 0 and the descent fills the rest
    // of the bitmap, whose sizes were rounded up by 0.5.
    Canvas(image).apply {
        drawText(text, 0f, translateY, textPaint)
    }
    return image
}
