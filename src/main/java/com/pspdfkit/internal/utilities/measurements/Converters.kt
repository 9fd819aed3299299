package com.pspdfkit.internal.utilities.measurements

import com.pspdfkit.annotations.measurements.Scale

/**
 * Converts measurement units. Internally, all conversions go through meters.
 */
internal object Converters {
    private const val CM_TO_M = 0.01f
    private const val FT_TO_M = 0.3048f
    private const val IN_TO_M = 0.025400002f
    private const val IN_TO_MM = 25.4f
    private const val KM_TO_M = 1000f
    private const val MI_TO_M = 1609.344f
    private const val MM_TO_M = 0.001f
    private const val M_TO_CM = 100f
    private const val M_TO_FT = 3.28084f
    private const val M_TO_IN = 39.3701f
    private const val M_TO_KM = 0.001f
    private const val M_TO_MI = 0.0006213712f
    private const val M_TO_MM = 1000f
    private const val M_TO_YD = 1.09361f
    private const val YD_TO_M = 0.9144027f

    private val toMeters = mapOf(Scale.UnitTo.IN to IN_TO_M,
        Scale.UnitTo.FT to FT_TO_M,
        Scale.UnitTo.YD to YD_TO_M,
        Scale.UnitTo.MI to MI_TO_M,
        Scale.UnitTo.MM to MM_TO_M,
        Scale.UnitTo.CM to CM_TO_M,
        Scale.UnitTo.M to 1f,
        Scale.UnitTo.KM to KM_TO_M)

    private val fromMeters = mapOf(Scale.UnitTo.IN to M_TO_IN,
        Scale.UnitTo.FT to M_TO_FT,
        Scale.UnitTo.YD to M_TO_YD,
        Scale.UnitTo.MI to M_TO_MI,
        Scale.UnitTo.MM to M_TO_MM,
        Scale.UnitTo.CM to M_TO_CM,
        Scale.UnitTo.M to 1f,
        Scale.UnitTo.KM to M_TO_KM)

    /**
     * Converts a quantity in one type of unit into another, by standard linear or squared unit
     * conversion. If the scale representation is not linear or square (e.g. depth, volume) be
     * careful with this method.
     *
     * @throws IllegalArgumentException If unit is not recognised.
     */
    fun convertUnit(
        from: Scale.UnitTo, to: Scale.UnitTo, value: Float, isArea: Boolean
    ): Float {
        // The same unit returns the input untouched, avoiding the float rounding of a trip through
        // meters.
        if (from == to) {
            return value
        }

        // Both units are looked up before any arithmetic, so an unmapped unit throws
        // IllegalArgumentException rather than yielding a half-converted value.
        val toMeter =
            requireNotNull(toMeters[from]) { "Unrecognised unit $from" }

        val fromMeter = requireNotNull(fromMeters[to]) { "Unrecognised unit $to" }

        // Each factor is applied twice for areas, squaring it: 2 ft² to m² is 2 × 0.3048 × 0.3048
        // ≈ 0.186. Lengths use it once: 1 in to cm is 1 × 0.0254 × 100 = 2.54.
        var result = value
        result *= toMeter
        if (isArea) {
            result *= toMeter
        }

        result *= fromMeter
        if (isArea) {
            result *= fromMeter
        }

        return result
    }
}
