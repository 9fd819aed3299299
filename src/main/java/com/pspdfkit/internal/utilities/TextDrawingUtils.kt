@file:JvmName("TextDrawingUtils")

package com.pspdfkit.internal.utilities

import android.graphics.Paint
import android.os.Build
import android.text.BoringLayout
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint

/**
 * An index into the size list, not a size. With FONT_SIZE_STEPS it selects 4f.
 */
private const val MINIMUM_SIZE_INDEX = 3

/**
 * List of supported font sizes when searching for a font size.
 */
@JvmField
internal val FONT_SIZE_STEPS = floatArrayOf(
    1f,
    2f,
    3f,
    4f,
    6f,
    8f,
    9f,
    10f,
    12f,
    14f,
    16f,
    18f,
    20f,
    25f,
    30f,
    35f,
    40f,
    45f,
    50f,
    55f,
    60f,
    70f,
    80f,
    90f,
    100f,
    110f,
    120f,
    130f,
    144f
)

/**
 * Calculates the font size to use to make text best fit within a rectangle of the specified size.
 *
 * The size can be interpreted as the maximum width / height and the text size is chosen to be as
 * large as possible while not being larger than the size in any dimension. If either dimension of
 * the display size is not set (i.e. set to 0) then this will return 0.
 *
 * @param text Text to fit.
 * @param paint Text paint used to draw the text.
 * @param maxWidth Maximum available width.
 * @param maxHeight Maximum available height.
 * @param isMultiLine If true then this calculates based on multiline wrapping, if false then
 * this calculates based on a single line.
 * @param isSizeToFit If true, the font size will be the calculated size. If false, the font size
 * will be at least the minimum size.
 * @param useSmallerFontsForMultiline When using multiline, the font may be too large for the
 * space given, with the text not wrapping at all at certain text lengths.
 * If this flag is set, the maximum size of the text will be limited to make it less likely for
 * this to happen.
 * @param fontSizes Font sizes to use in ascending order.
 * @return Computed font size, or 0 if the width or height is not positive.
 */
@JvmOverloads
fun calculateFittedTextSize(
    text: String,
    paint: Paint,
    maxWidth: Float,
    maxHeight: Float,
    isMultiLine: Boolean = false,
    isSizeToFit: Boolean = false,
    useSmallerFontsForMultiline: Boolean = true,
    fontSizes: FloatArray = FONT_SIZE_STEPS
): Float {
    // If either dimension is not set, we can't calculate the font size.
    if (maxWidth <= 0f || maxHeight <= 0f) return 0f

    // For multiline text the maximum is smaller so that we don't scale the text to a font size that is too large.
    // Therefore, for multiline text, we will take into account the width of the text as well as
    // the height.
    val maxFontSizeIndex = if (isMultiLine && useSmallerFontsForMultiline) fontSizes.size / 4 else fontSizes.size
    // With the 29 default steps, multiline search covers only indices 0 to 6 (29 / 4 = 7), so at
    // most 9f.
    var toIndex = maxFontSizeIndex - 1
    var middleIndex = maxFontSizeIndex / 2

    // Binary Search.
    // Go from first to last. If the size check succeeds, remember it and go right.
    // If it fails, go left. This approach returns the largest size that fits.
    var firstSmallerIndex = 0
    // Sizes are tried on a copy, so the caller's paint keeps its text size.
    val textPaintCopy = TextPaint(paint)

    var fromIndex = 0
    while (fromIndex <= toIndex) {
        textPaintCopy.textSize = fontSizes[middleIndex]
        val layout = createStaticLayout(text, textPaintCopy, maxWidth)

        // The width in pixels of the wrapped text layout. This is used to determine if we have a
        // font size that is too large for the width of the text.
        val fontWidth = if (isMultiLine) {
            // Clamped to maxWidth, so in multiline mode only the height check can reject a size.
            minOf(maxWidth, (0 until layout.lineCount).map { layout.getLineWidth(it) }.maxOrNull()!!)
        } else {
            // A single line is measured unwrapped, so text wider than maxWidth fails the check
            // even though the layout wrapped it.
            Layout.getDesiredWidth(text, textPaintCopy)
        }

        val width: Float = fontWidth

        // The height in pixels of the wrapped text layout. This is used to determine if we have a
        // font size that is too large for the height of the text.
        val boringMetrics: BoringLayout.Metrics? = BoringLayout.isBoring(text, textPaintCopy)
        // Single-line text with boring metrics is measured as one line; otherwise the height of
        // the wrapped layout is used.
        val height = if (!isMultiLine && boringMetrics != null) {
            BoringLayout(
                text,
                textPaintCopy,
                maxWidth.toInt(),
                Layout.Alignment.ALIGN_NORMAL,
                1f,
                1f,
                boringMetrics,
                false
            ).height.toFloat()
        } else {
            layout.height.toFloat()
        }

        // If the font size is too large, we go to the smaller values.
        // Otherwise, we remember it as the largest one that fits so far and go to the bigger values.
        if (width <= maxWidth && height <= maxHeight) {
            // Stays 0 if no size fits, so the search then falls back to the smallest entry.
            firstSmallerIndex = middleIndex
            fromIndex = middleIndex + 1
            middleIndex = (fromIndex + toIndex) / 2
        } else {
            toIndex = middleIndex - 1
            middleIndex = (fromIndex + toIndex) / 2
        }
    }

    // Size-to-fit may return fontSizes[0] even when nothing fits. Otherwise the result is never
    // below MINIMUM_SIZE_INDEX, so it may overflow the box.
    return if (isSizeToFit) {
        fontSizes[firstSmallerIndex]
    } else {
        fontSizes[Math.max(firstSmallerIndex, MINIMUM_SIZE_INDEX)]
    }
}

private fun createStaticLayout(
    text: String,
    textPaint: Paint,
    maxWidth: Float,
): StaticLayout {
    // StaticLayout.Builder exists only from API 23. Older versions use the deprecated constructor
    // with matching defaults.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        StaticLayout.Builder.obtain(text, 0, text.length, TextPaint(textPaint), maxWidth.toInt()).build()
    } else {
        @Suppress("DEPRECATION")
        StaticLayout(text, 0, text.length, TextPaint(textPaint), maxWidth.toInt(), Layout.Alignment.ALIGN_NORMAL, 1f, 1f, false)
    }
}
