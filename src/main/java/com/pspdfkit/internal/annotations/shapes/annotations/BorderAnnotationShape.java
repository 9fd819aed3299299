/*
 * Mirrors border settings and measurement data between a BorderShape drawing and an annotation.
 * setAnnotation reads border style, effect, effect intensity and dash array from the annotation
 * into the shape, then refreshes measurement scale, precision and value text.
 * updateAnnotationProperties writes the same fields back the other way. Both run after the base
 * class's own sync, set only fields that differ, and OR each change into the returned dirty flag.
 * Measurement work happens only when the drawing shape already carries measurement properties.
 */
package com.pspdfkit.internal.annotations.shapes.annotations;

import android.graphics.Matrix;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.measurements.MeasurementPrecision;
import com.pspdfkit.annotations.measurements.Scale;
import com.pspdfkit.annotations.measurements.SecondaryMeasurementUnit;
import com.pspdfkit.internal.annotations.shapes.BorderShape;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.utilities.PresentationUtils;
import com.pspdfkit.internal.utilities.Utilities;
import com.pspdfkit.internal.utilities.measurements.MeasurementProperties;

import java.util.Objects;

/**
 * Annotation shape used for shapes drawn with a border.
 */
class BorderAnnotationShape<DrawingShape extends BorderShape> extends BaseAnnotationShape<DrawingShape> {
    /**
     * Secondary unit last copied into the shape's measurement properties. Comparing against it
     * lets a change of the document's secondary unit alone trigger a rebuild, even when scale and
     * precision are unchanged. It starts null, so the first non-null document unit counts as a
     * change.
     */
    @Nullable
    private SecondaryMeasurementUnit previousSecondaryUnit = null;

    public BorderAnnotationShape(@NonNull DrawingShape drawingShape) {
        super(drawingShape);
    }

    /**
     * Returns false at once for shapes without measurement properties, so those shapes never read
     * the annotation's measurement data.
     */
    private boolean setMeasurementAnnotation(@NonNull Annotation annotation) {
        final MeasurementProperties properties = drawingShape.getMeasurementProperties();
        if (properties == null) {
            return false;
        }

        final MeasurementPrecision measurementPrecision = annotation.getInternal().getMeasurementPrecision();
        final Scale measurementScale = annotation.getInternal().getMeasurementScale();
        final InternalPdfDocument internalPdfDocument = annotation.getInternal().getInternalDocument();
        // An annotation without an internal document yields no secondary unit, which is handled
        // the same as a document that has none.
        final SecondaryMeasurementUnit secondaryMeasurementUnit = internalPdfDocument != null ?
                internalPdfDocument.getSecondaryMeasurementUnit() : null;
        boolean dirty = false;

        // The rebuild needs both scale and precision from the annotation; if either is null, the
        // shape keeps its current properties. The new properties keep the shape's own mode.
        if ((!properties.getPrecision().equals(measurementPrecision) || !properties.getScale().equals(measurementScale)
                || !Objects.equals(secondaryMeasurementUnit, previousSecondaryUnit)) && measurementScale != null && measurementPrecision != null) {
            previousSecondaryUnit = secondaryMeasurementUnit;
            drawingShape.setMeasurementProperties(new MeasurementProperties(measurementScale, measurementPrecision, properties.getMode(), secondaryMeasurementUnit));
            dirty = true;
        }

        String annotationContents = annotation.getContents();
        // Null contents never clear the shape's value text; only a non-null, different string
        // replaces it.
        if (annotationContents != null && !Objects.equals(drawingShape.getMeasurementValueText(), annotationContents)) {
            drawingShape.setMeasurementValueText(annotationContents);
            dirty = true;
        }

        return dirty;
    }

    @Override
    public boolean setAnnotation(
            @NonNull Annotation annotation,
            @NonNull Matrix pdfToViewMatrix,
            float scale,
            boolean isNewAnnotation) {
        boolean dirty = super.setAnnotation(annotation, pdfToViewMatrix, scale, isNewAnnotation);

        // Border fields flow from annotation to shape here; updateAnnotationProperties runs the
        // opposite direction with the same comparisons.
        if (drawingShape.getBorderStyle() != annotation.getBorderStyle()) {
            drawingShape.setBorderStyle(annotation.getBorderStyle());
            dirty = true;
        }

        if (drawingShape.getBorderEffect() != annotation.getBorderEffect()) {
            drawingShape.setBorderEffect(annotation.getBorderEffect());
            dirty = true;
        }

        // Intensity is compared with exact float equality, so any difference at all counts as a
        // change.
        if (drawingShape.getBorderEffectIntensity() != annotation.getBorderEffectIntensity()) {
            drawingShape.setBorderEffectIntensity(annotation.getBorderEffectIntensity());
            dirty = true;
        }

        if (!Objects.equals(drawingShape.getDashArray(), annotation.getBorderDashArray())) {
            drawingShape.setDashArray(annotation.getBorderDashArray());
            dirty = true;
        }

        // Measurement sync runs last, after the base class and the border fields have been
        // applied.
        if (setMeasurementAnnotation(annotation)) {
            dirty = true;
        }

        return dirty;
    }

    @Override
    public boolean updateAnnotationProperties(@NonNull Annotation annotation) {
        boolean dirty = super.updateAnnotationProperties(annotation);

        if (drawingShape.getBorderStyle() != annotation.getBorderStyle()) {
            annotation.setBorderStyle(drawingShape.getBorderStyle());
            dirty = true;
        }
        if (drawingShape.getBorderEffect() != annotation.getBorderEffect()) {
            annotation.setBorderEffect(drawingShape.getBorderEffect());
            dirty = true;
        }
        if (drawingShape.getBorderEffectIntensity() != annotation.getBorderEffectIntensity()) {
            annotation.setBorderEffectIntensity(drawingShape.getBorderEffectIntensity());
            dirty = true;
        }
        if (!Objects.equals(drawingShape.getDashArray(), annotation.getBorderDashArray())) {
            // The dash array is passed through Utilities.copyOrNull rather than handing the
            // shape's list straight to the annotation.
            annotation.setBorderDashArray(Utilities.copyOrNull(drawingShape.getDashArray()));
            dirty = true;
        }

        final MeasurementProperties measurementProperties = drawingShape.getMeasurementProperties();
        if (measurementProperties != null) {
            // When the annotation has no string stored under internal property 1001, the default
            // measurement text properties are written before precision and scale are compared.
            if (annotation.getInternal().getProperties().getString(1001) == null) {
                PresentationUtils.setDefaultMeasurementTextProperties(annotation);
                dirty = true;
            }
            if (!measurementProperties.getPrecision().equals(annotation.getInternal().getMeasurementPrecision())) {
                annotation.getInternal().setMeasurementPrecision(measurementProperties.getPrecision());
                dirty = true;
            }
            if (!measurementProperties.getScale().equals(annotation.getInternal().getMeasurementScale())) {
                annotation.getInternal().setMeasurementScale(measurementProperties.getScale());
                dirty = true;
            }
            // Unlike the read direction, a null measurement text is written to the annotation
            // contents here when the two differ.
            if (!Objects.equals(annotation.getContents(), drawingShape.getMeasurementValueText())) {
                annotation.setContents(drawingShape.getMeasurementValueText());
                dirty = true;
            }
        }

        return dirty;
    }
}
