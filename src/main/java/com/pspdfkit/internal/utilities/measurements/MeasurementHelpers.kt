/*
 * Converts measurement annotation geometry into labelled values by mapping annotation types to
 * measurement modes and computing a distance, perimeter or area through the native calculator.
 * View points enter through viewPointsToMeasurementLabelValue, which converts each one to a PDF
 * point and passes the list on to pdfPointsToMeasurementLabelValue. Both of these return null for
 * an empty point list. Circle sizes take their own path through circleSizeToAreaLabelValue. Each
 * result pairs the formatted label text with the raw float value, and the remaining helpers build
 * modified copies of a Scale.
 */
package com.pspdfkit.internal.utilities.measurements

import android.graphics.Matrix
import android.graphics.PointF
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.measurements.MeasurementMode
import com.pspdfkit.annotations.measurements.Scale
import com.pspdfkit.annotations.measurements.Scale.UnitFrom
import com.pspdfkit.annotations.measurements.Scale.UnitTo
import com.pspdfkit.internal.core.scaleToNativeMeasurementScale
import com.pspdfkit.internal.jni.NativeMeasurementCalculator
import com.pspdfkit.internal.utilities.TransformationUtils
import com.pspdfkit.internal.utilities.toArrayList

/**
 * Any type other than these five gives null, and both circles and squares are measured as area.
 */
fun getMeasurementModeFromAnnotationType(annotationType: AnnotationType): MeasurementMode? {
    return when (annotationType) {
        AnnotationType.LINE -> MeasurementMode.DISTANCE
        AnnotationType.POLYLINE -> MeasurementMode.PERIMETER
        AnnotationType.POLYGON -> MeasurementMode.AREA
        AnnotationType.CIRCLE -> MeasurementMode.AREA
        AnnotationType.SQUARE -> MeasurementMode.AREA
        else -> null
    }
}

/**
 * This is used to determine if the measurement value of the annotation type is based on its bounding box.
 */
fun isMeasurementValueBasedOnBoundingBox(annotationType: AnnotationType): Boolean {
    return annotationType == AnnotationType.SQUARE || annotationType == AnnotationType.CIRCLE
}

private fun getUnitString(mode: MeasurementMode, to: UnitTo): String {
    return when (mode) {
        // A thin space separates the value from the unit, and area units get a superscript two
        // appended.
        MeasurementMode.AREA -> "\u2009" + to + "\u00B2"
        else -> "\u2009" + to
    }
}

fun pdfPointsToMeasurementLabelValue(measurementProperties: MeasurementProperties, pdfPoints: List<PointF>): MeasurementLabelValue? {
    if (pdfPoints.isEmpty()) return null

    val scale = measurementProperties.scale
    val pdfPointsList = pdfPoints.toArrayList()
    val nativeScale = scale.scaleToNativeMeasurementScale()
    // The when over the mode is exhaustive, and perimeter reuses the distance calculation over the
    // same ordered point list.
    val measurementValue = when (measurementProperties.mode) {
        MeasurementMode.DISTANCE, MeasurementMode.PERIMETER -> NativeMeasurementCalculator.getMeasurementDistance(pdfPointsList, nativeScale)
        MeasurementMode.AREA -> NativeMeasurementCalculator.getMeasurementArea(pdfPointsList, nativeScale)
    }.let {
        // A NaN from the native calculator is reported as 0.0, so the label shows zero instead of
        // NaN.
        if (it.isNaN()) {
            0.0
        } else {
            it
        }
    }

    return MeasurementLabelValue(Formatter.format(measurementProperties, measurementValue.toFloat()), measurementValue.toFloat())
}

fun viewPointsToMeasurementLabelValue(measurementProperties: MeasurementProperties, pageScale: Float, viewPoints: List<PointF>, viewPointsToPdfPointsTransformationMatrix: Matrix): MeasurementLabelValue? {
    if (viewPoints.isEmpty()) return null
    // Every view point is converted with the same matrix and page scale before any measuring
    // happens.
    val unscaledPdfPoints = viewPoints.map { viewPoint ->
        TransformationUtils.getUnscaledViewPointAsPdfPoint(viewPoint, viewPointsToPdfPointsTransformationMatrix, pageScale)
    }

    return pdfPointsToMeasurementLabelValue(measurementProperties, unscaledPdfPoints)
}

fun circleSizeToAreaLabelValue(measurementProperties: MeasurementProperties, width: Float, height: Float): MeasurementLabelValue {
    // Absolute values make a negative width or height give the same area as its positive
    // counterpart, so a width of -4 is treated as 4.
    val area = NativeMeasurementCalculator.getMeasurementCircularArea(Math.abs(width.toDouble()), Math.abs(height.toDouble()), measurementProperties.scale.scaleToNativeMeasurementScale())
    return MeasurementLabelValue(Formatter.format(measurementProperties, area.toFloat()), area.toFloat())
}

/**
 * Each createScaleWith helper builds a new Scale that copies the source and replaces exactly one
 * of its four fields.
 */
fun createScaleWithNewValueFrom(valueFrom: Float, sourceScale: Scale): Scale {
    return Scale(valueFrom, sourceScale.unitFrom, sourceScale.valueTo, sourceScale.unitTo)
}

fun createScaleWithNewValueTo(valueTo: Float, sourceScale: Scale): Scale {
    return Scale(sourceScale.valueFrom, sourceScale.unitFrom, valueTo, sourceScale.unitTo)
}

fun createScaleWithNewUnitFrom(unitFrom: UnitFrom, sourceScale: Scale): Scale {
    return Scale(sourceScale.valueFrom, unitFrom, sourceScale.valueTo, sourceScale.unitTo)
}

fun createScaleWithNewUnitTo(unitTo: UnitTo, sourceScale: Scale): Scale {
    return Scale(sourceScale.valueFrom, sourceScale.unitFrom, sourceScale.valueTo, unitTo)
}
