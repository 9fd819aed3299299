package com.pspdfkit.internal.ui.inspector.color

import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils

class ColorVariationGenerator {

    /**
     * Generates a list of color variations based on the input [sourceColor] and number of items per row.
     *
     * It generates the following variations in order:
     * 1. A number of lightness variations starting from 10% lightness to 90% lightness that cover the source color's exact lightness value, but limited to [itemsPerRowToGenerate] colors.
     * 2. A number of hue variations starting from source color's hue - [HUE_RANGE] / 2 to source color's hue + [HUE_RANGE] / 2, but limited to [itemsPerRowToGenerate] colors.
     *
     * @param sourceColor The color for which to generate variations.
     * @param itemsPerRowToGenerate The number of colors to generate.
     * @return List<Int> A list of color variations in Int format.
     */
    fun generateVariations(@ColorInt sourceColor: Int, itemsPerRowToGenerate: Int): List<Int> {
        val hsl = FloatArray(3)
        ColorUtils.colorToHSL(sourceColor, hsl)

        // Special case for grayscale colors
        if (hsl[1] == 0f) {
            return generateGrayscalePattern(itemsPerRowToGenerate)
        }

        val variations = mutableListOf<Int>()

        // 1. Lightness variations
        val centerLightness = when {
            hsl[2] <= MIN_LIGHTNESS -> MID_LIGHTNESS
            hsl[2] >= MAX_LIGHTNESS -> MID_LIGHTNESS
            else -> hsl[2]
        }

        // Item n/2 lands on centerLightness. Example: 5 items at 0.3 use steps 0.1 then 0.3,
        // giving 0.1, 0.2, 0.3, 0.6, 0.9.
        val itemsBeforeCenter = itemsPerRowToGenerate / 2
        val itemsAfterCenter = itemsPerRowToGenerate - itemsBeforeCenter - 1
        val darkerStep = (centerLightness - MIN_LIGHTNESS) / itemsBeforeCenter
        val lighterStep = (MAX_LIGHTNESS - centerLightness) / itemsAfterCenter

        var lightness = MIN_LIGHTNESS
        for (i in 0 until itemsPerRowToGenerate) {
            val variationHSL = hsl.copyOf()
            variationHSL[2] = lightness
            variations.add(ColorUtils.HSLToColor(variationHSL))

            // Increment the step size dynamically based on the position
            lightness += if (i < itemsBeforeCenter) darkerStep else lighterStep
        }

        // 2. Hue variations
        val hueStep = HUE_RANGE / itemsPerRowToGenerate
        // Example: 4 items give step 40 and hues h-80, h-40, h, h+40.
        var hue = hsl[0] - (HUE_RANGE / 2)
        for (i in 0 until itemsPerRowToGenerate) {
            val variationHSL = hsl.copyOf()
            // Adding 360 first keeps the result non-negative, as Kotlin % keeps the dividend's
            // sign: hue 20 starts at -60, giving 300.
            variationHSL[0] = (hue + 360) % 360 // Adjusting hue to be within [0, 360)
            variations.add(ColorUtils.HSLToColor(variationHSL))

            hue += hueStep
        }

        return variations
    }

    /**
     * Generates a pattern of grayscale colors ranging from black to white.
     *
     * @param itemsPerRowToGenerate The number of grayscale colors to generate.
     * @return List<Int> A list of grayscale color variations in Int format.
     */
    private fun generateGrayscalePattern(itemsPerRowToGenerate: Int): List<Int> {
        val grayscaleVariations = mutableListOf<Int>()
        // Example: 5 items give step 0.25 and lightness 0, 0.25, 0.5, 0.75, 1.
        val lightnessStep = MAX_LIGHTNESS_GRAY / (itemsPerRowToGenerate - 1)

        var currentLightness = 0f
        for (i in 0 until itemsPerRowToGenerate) {
            val hsl = floatArrayOf(0f, 0f, currentLightness) // Grayscale has no hue or saturation
            grayscaleVariations.add(ColorUtils.HSLToColor(hsl))
            currentLightness += lightnessStep
        }

        return grayscaleVariations
    }

    companion object {
        private const val MIN_LIGHTNESS = 0.1f
        private const val MID_LIGHTNESS = 0.5f
        private const val MAX_LIGHTNESS = 0.9f
        private const val MAX_LIGHTNESS_GRAY = 1f
        private const val HUE_RANGE = 160f
    }
}
