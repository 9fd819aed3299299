/*
 * Turns a measured float into display text for a measurement annotation, either as a rounded
 * decimal followed by a unit string or as inches with a fraction. The public format formats the
 * value in the primary unit. If a secondary unit is set, it converts the value with
 * Converters.convertUnit and appends that text in parentheses. Decimal precisions use the shared
 * DecimalFormat objects. Fractional precisions go through getFraction and formatFraction, which
 * split the value into yards, feet and inches and take a reduced fraction from getFractionString.
 */
package com.pspdfkit.internal.utilities.measurements

import com.pspdfkit.annotations.measurements.MeasurementMode
import com.pspdfkit.annotations.measurements.MeasurementPrecision
import com.pspdfkit.annotations.measurements.Scale
import java.math.BigInteger
import java.math.RoundingMode
import java.text.DecimalFormat

internal class Formatter {

    companion object FormatterCompanion {

        /**
         * The "#" patterns drop trailing zeros, so twoDp turns 2.50 into "2.5".
         */
        val whole = DecimalFormat("#")
        val oneDp = DecimalFormat("#.#")
        val twoDp = DecimalFormat("#.##")
        val threeDp = DecimalFormat("#.###")
        val fourDp = DecimalFormat("#.####")

        /**
         * Sets HALF_UP rounding on every shared format, so whole turns 2.5 into "3" rather than
         * the default half-even "2".
         */
        init {
            whole.roundingMode = RoundingMode.HALF_UP
            oneDp.roundingMode = RoundingMode.HALF_UP
            twoDp.roundingMode = RoundingMode.HALF_UP
            threeDp.roundingMode = RoundingMode.HALF_UP
            fourDp.roundingMode = RoundingMode.HALF_UP
        }

        /**
         * The keys are the reduced "n/d" strings that getFractionString builds, and a matching key
         * is swapped for its single glyph.
         */
        val fractionToFormatted = mapOf(
            "1/2" to "\u00bd", // one-half fraction (U+00BD)
            "1/4" to "\u00bc", // one-quarter fraction (U+00BC)
            "3/4" to "\u00be", // three-quarters fraction (U+00BE)
            "1/8" to "\u215b", // vulgar fraction one eighth (U+215B)
            "3/8" to "\u215c", // vulgar fraction three eighths (U+215C)
            "5/8" to "\u215d", // vulgar fraction five eighths (U+215D)
            "7/8" to "\u215e" // vulgar fraction seven eighths (U+215E)
        )

        /**
         * A fraction with no glyph, such as "3/16", gets a thin space (U+2009) in front so it
         * stands apart from the inch digits, giving "5 3/16". A mapped fraction comes back bare,
         * giving "5½".
         */
        private fun formatFraction(s: String): String {
            val fraction = fractionToFormatted[s] ?: s
            return if (fraction == s) "\u2009$s" else fraction
        }

        /**
         * The value is in unitTo units. For example, 6.7 FT with denominator 16 gives feet 6, then
         * 0.7×12 = 8.4 gives inches 8, then 0.4×16 truncates to 6/16, which reduces to 3/8. The
         * result is 6'-8⅜".
         */
        private fun formatFraction(mode: MeasurementMode, unitTo: Scale.UnitTo, value: Float, denominator: Int): String {
            if (mode == MeasurementMode.AREA) {
                // Area values are not split into feet and inches.
                return twoDp.format(value) + getUnitString(mode, unitTo)
            }

            // 6'-8 7/16"
            var feet = value.toInt()
            val inches: Int
            var yards = 0
            var frac = value % 1

            when (unitTo) {
                Scale.UnitTo.FT -> {
                    frac *= 12f
                    inches = frac.toInt()
                    frac %= 1
                }
                // For 2.5 YD, yards is 2, then 0.5×3 = 1.5 gives feet 1, then 0.5×12 gives inches
                // 6, so the output is 2 yd 1'-6" with thin spaces.
                Scale.UnitTo.YD -> {
                    frac *= 3f
                    feet = frac.toInt()
                    frac = (frac % 1) * 12f
                    inches = frac.toInt()
                    frac %= 1
                    yards = value.toInt()
                }
                else -> {
                    // IN and the other units put the whole part into inches and leave feet at
                    // zero, so frac stays the fraction of that same unit.
                    inches = feet
                    feet = 0
                }
            }

            var inchString = if (inches != 0) inches.toString() else ""
            val fractionString = getFractionString(frac, denominator)
            if (inchString.isEmpty()) {
                inchString = ""
            }
            if (fractionString.isNotEmpty()) {
                inchString += fractionString
            }

            var resultString = ""
            val yardsString = if (yards != 0) "$yards\u2009yd\u2009" else ""
            // The hyphen goes after the foot mark only when an inch part follows, as in 6'-8"
            // compared with 6'.
            val feetString = if (feet != 0) {
                if (inchString.isNotEmpty()) {
                    "$feet'-"
                } else {
                    "$feet'"
                }
            } else {
                ""
            }

            // When both the inches and the fraction come out empty, no inch mark is added. A value
            // of 0 in FT, YD or IN therefore returns an empty string.
            if (inchString.isNotEmpty()) {
                resultString = inchString + "\""
            }

            when (unitTo) {
                Scale.UnitTo.FT -> resultString = feetString + resultString
                Scale.UnitTo.YD -> resultString = yardsString + feetString + resultString
                Scale.UnitTo.IN -> {}
                else -> {
                    // Other units get their unit string instead of an inch mark.
                    resultString = inchString + getUnitString(mode, unitTo)
                }
            }

            return resultString
        }

        /**
         * When no secondary unit is set, the secondary side falls back to inches.
         */
        private fun getUnit(measurementProperties: MeasurementProperties, isSecondary: Boolean): String {
            val unitTo = if (isSecondary) {
                measurementProperties.secondaryUnit?.unit ?: Scale.UnitTo.IN
            } else {
                measurementProperties.scale.unitTo
            }
            return getUnitString(measurementProperties.mode, unitTo)
        }

        /**
         * Needs secondaryUnit to be non-null. The public format only calls this inside
         * secondaryUnit?.let. The AREA flag tells the converter that the value is an area.
         */
        private fun getSecondaryValue(measurementProperties: MeasurementProperties, value: Float): Float {
            return Converters.convertUnit(
                measurementProperties.scale.unitTo,
                measurementProperties.secondaryUnit!!.unit,
                value,
                measurementProperties.mode == MeasurementMode.AREA
            )
        }

        /**
         * The fraction is found by truncation, not rounding. For example, 0.9 with denominator 8
         * gives 7.2, which becomes 7/8. A denominator of 1 always gives numerator 0 and so no
         * fraction, which means WHOLE_INCH drops any part below one inch.
         */
        private fun getFractionString(value: Float, denominator: Int): String {
            var fractionString = ""
            val frac = value % 1
            val fracNumerator = (frac * denominator).toInt()
            val fracDenominator = denominator
            if (frac > 0) {
                val gcd = BigInteger.valueOf(fracNumerator.toLong()).gcd(
                    BigInteger.valueOf(
                        fracDenominator.toLong()
                    )
                ).toInt()
                val numerator = if (gcd > 1) fracNumerator / gcd else fracNumerator
                val denominatorReduced = if (gcd > 1) fracDenominator / gcd else fracDenominator
                if (numerator != denominatorReduced) {
                    fractionString = formatFraction("$numerator/$denominatorReduced")
                }
            }
            // No fraction when the numerator rounds down to zero.
            if (fracNumerator == 0) {
                fractionString = ""
            }
            return fractionString
        }

        private fun getFraction(
            measurementProperties: MeasurementProperties,
            value: Float,
            denominator: Int,
            isSecondary: Boolean
        ): String {
            val unitTo = if (isSecondary) {
                measurementProperties.secondaryUnit?.unit ?: Scale.UnitTo.IN
            } else {
                measurementProperties.scale.unitTo
            }
            return formatFraction(measurementProperties.mode, unitTo, value, denominator)
        }

        /**
         * Returns the primary text, followed by a space and the secondary text in parentheses when
         * secondaryUnit is set.
         */
        fun format(properties: MeasurementProperties, value: Float): String {
            return format(properties, value, isSecondary = false) +
                (
                    properties.secondaryUnit?.let {
                        " (${format(properties, getSecondaryValue(properties, value), isSecondary = true)})"
                    } ?: ""
                    )
        }

        /**
         * The secondary side uses TWO_DP when secondaryUnit carries no precision.
         */
        private fun format(measurementProperties: MeasurementProperties, value: Float, isSecondary: Boolean): String {
            val precision = if (isSecondary) {
                measurementProperties.secondaryUnit?.precision ?: MeasurementPrecision.TWO_DP
            } else {
                measurementProperties.precision
            }
            return when (precision) {
                MeasurementPrecision.WHOLE -> whole.format(value) + getUnit(measurementProperties, isSecondary)
                MeasurementPrecision.ONE_DP -> oneDp.format(value) + getUnit(measurementProperties, isSecondary)
                MeasurementPrecision.TWO_DP -> twoDp.format(value) + getUnit(measurementProperties, isSecondary)
                MeasurementPrecision.THREE_DP -> threeDp.format(value) + getUnit(measurementProperties, isSecondary)
                MeasurementPrecision.FOUR_DP -> fourDp.format(value) + getUnit(measurementProperties, isSecondary)
                // The inch precisions pass their denominator of 1, 2, 4, 8 or 16 to getFraction,
                // which sets how finely the leftover fraction is cut.
                MeasurementPrecision.WHOLE_INCH -> getFraction(measurementProperties, value, 1, isSecondary)
                MeasurementPrecision.HALVES_INCH -> getFraction(measurementProperties, value, 2, isSecondary)
                MeasurementPrecision.QUARTERS_INCH -> getFraction(measurementProperties, value, 4, isSecondary)
                MeasurementPrecision.EIGHTHS_INCH -> getFraction(measurementProperties, value, 8, isSecondary)
                MeasurementPrecision.SIXTEENTHS_INCH -> getFraction(measurementProperties, value, 16, isSecondary)
            }
        }
    }
}
