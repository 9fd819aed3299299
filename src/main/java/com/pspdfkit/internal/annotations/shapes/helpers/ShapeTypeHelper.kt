/*
 * Classifies annotation types and tools into shape families, so callers can treat lines, polylines
 * and polygons, or the measurement tools, as one group.
 */
package com.pspdfkit.internal.annotations.shapes.helpers

import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

/**
 * Returns if the specified annotation type belongs to a basic line annotation.
 */
fun isBaseLineAnnotation(type: AnnotationType): Boolean =
    when (type) {
        // Only these three types count; every other annotation type returns false.
        AnnotationType.LINE, AnnotationType.POLYLINE, AnnotationType.POLYGON -> true
        else -> false
    }

/**
 * Returns true for the distance, perimeter and area (rectangle, ellipse, polygon) measurement
 * tools only.
 */
fun isMeasurementTool(tool: AnnotationTool): Boolean =
    when (tool) {
        AnnotationTool.MEASUREMENT_DISTANCE,
        AnnotationTool.MEASUREMENT_PERIMETER,
        AnnotationTool.MEASUREMENT_AREA_RECT,
        AnnotationTool.MEASUREMENT_AREA_ELLIPSE,
        AnnotationTool.MEASUREMENT_AREA_POLYGON,
        -> true
        else -> false
    }
