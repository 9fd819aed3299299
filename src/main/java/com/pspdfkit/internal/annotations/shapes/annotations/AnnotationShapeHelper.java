/*
 * Static helpers that act on an AnnotationShape: one passes an annotation, matrix and float to the
 * shape's setAnnotation and returns its result, while the others return fixed values or do
 * nothing, whatever shape they get.
 */
package com.pspdfkit.internal.annotations.shapes.annotations;

import android.graphics.Matrix;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.internal.utilities.measurements.MeasurementProperties;

public final class AnnotationShapeHelper {
    public static boolean applyAnnotation(AnnotationShape shape, @NonNull Annotation annotation, @NonNull Matrix matrix, float f) {
        // Always passes true as the last argument; the returned boolean comes from the shape
        // itself.
        return shape.setAnnotation(annotation, matrix, f, true);
    }

    @Nullable
    public static String getShapeLabel(AnnotationShape shape) {
        return null;
    }

    public static boolean isShapeSupported(AnnotationShape shape) {
        return false;
    }

    public static void setMeasurementProperties(AnnotationShape shape, @NonNull MeasurementProperties properties) {
    }

    public static boolean setShapeFlag(AnnotationShape shape, boolean selected) {
        return false;
    }
}
