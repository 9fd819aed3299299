package com.pspdfkit.internal.annotations.shapes.annotations;

import android.graphics.Matrix;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.internal.annotations.shapes.Shape;
import com.pspdfkit.internal.utilities.measurements.MeasurementProperties;

/**
 * A shape that can be copied from and onto an Annotation; the boolean results report whether
 * anything changed.
 */
public interface AnnotationShape extends Shape {

    /**
     * Copies the properties of the annotation to this shape.
     */
    boolean setAnnotation(@NonNull Annotation annotation, @NonNull Matrix pdfToViewMatrix, float currentPageScale, boolean finishAnnotation);

    /**
     * Copies the properties of the annotation to this shape.
     */
    boolean setAnnotation(@NonNull Annotation annotation, @NonNull Matrix pdfToViewMatrix, float currentPageScale);

    /**
     * Writes this shape's properties onto the annotation and returns true when the annotation was
     * modified.
     */
    boolean applyToAnnotation(@NonNull Annotation annotation, @NonNull Matrix pdfToViewMatrix, float currentPageScale);

    /**
     * May return null when no annotation can be built from the shape.
     */
    @Nullable
    Annotation createAnnotation(int page, @NonNull Matrix pdfToViewMatrix, float currentPageScale);

    /**
     * Sets measurement properties on the shape.
     */
    void setMeasurementProperties(@NonNull final MeasurementProperties measurementProperties);

    /**
     * Checks whether shape has measurement properties assigned. So it is considered as a measurement shape.
     */
    boolean isMeasurement();

    /**
     * Asks shape to display measurement text near itself. Will return true if shape accepted to display its measurement text.
     */
    boolean showMeasurementText(boolean display);

    /**
     * Returns measurement text that represents this shape's measurement.
     */
    @Nullable
    String getMeasurementText();
}
