package com.pspdfkit.internal.utilities.measurements

import com.pspdfkit.annotations.AnnotationType
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.EnumSet

object MeasurementToolsConstants {
    /**
     * Input limits for the scale fields; the decimal places match the five '#' digits in
     * scaleUiFormatter.
     */
    const val scaleUiMaxDigits = 50
    const val scaleUiDecimalPlaces = 5

    /**
     * How much is the measurement tool magnifier zooming into the content by.
     */
    const val magnifierZoomAmount = 2f

    /**
     * Minimum scale value.
     */
    const val minimumScaleValue = 0.00001f

    /**
     * The supported measurement annotation types.
     */
    val measurementAnnotationTypes = EnumSet.of(
        AnnotationType.LINE,
        AnnotationType.POLYLINE,
        AnnotationType.POLYGON,
        AnnotationType.CIRCLE,
        AnnotationType.SQUARE
    )

    /**
     * Decimal formatter used for the scale ui text fields. At most 5 decimal places are used, rounding half up.
     */
    private val scaleUiFormatter = DecimalFormat("#.#####").apply {
        // DecimalFormat defaults to HALF_EVEN.
        roundingMode = RoundingMode.HALF_UP
    }

    /**
     * Formats the given float value to the scale ui text field.
     */
    @JvmStatic fun formatScaleUiTextField(value: Float): String {
        // Trailing zeros are dropped, so 3.0 gives "3" and 2.5 gives "2.5". The decimal separator
        // follows the default locale.
        return scaleUiFormatter.format(value)
    }
}
