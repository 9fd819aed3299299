/*
 * Adapts a drawing shape to an annotation by passing drawing, point input, progress, validity and
 * measurement calls to the wrapped drawingShape. Color, fill color, alpha and stroke width are
 * synced both ways. setAnnotation copies them from the annotation into the shape,
 * updateAnnotationProperties copies them from the shape into the annotation, and each reports
 * whether any value differed. Ink annotations keep their stroke as line width and other types as
 * border width; getBorderWidth and a matching branch handle this in both directions.
 */
package com.pspdfkit.internal.annotations.shapes.annotations;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.internal.annotations.shapes.BaseShape;
import com.pspdfkit.internal.annotations.shapes.Shape;
import com.pspdfkit.internal.utilities.measurements.MeasurementProperties;

public class BaseAnnotationShape<DrawingShape extends BaseShape> implements AnnotationShape {

    /**
     * The wrapped shape holds all geometry and styling; subclasses read and change it directly.
     */
    @NonNull protected final DrawingShape drawingShape;

    public BaseAnnotationShape(@NonNull final DrawingShape drawingShape) {
        this.drawingShape = drawingShape;
    }

    @Override
    public void addPoint(@NonNull PointF point, @NonNull Matrix pdfToViewMatrix, float currentPageScale) {
        drawingShape.addPoint(point, pdfToViewMatrix, currentPageScale);
    }

    @Override
    public boolean setCurrentPageScaleAndMatrix(float currentPageScale, @NonNull Matrix pdfToViewMatrix) {
        return drawingShape.setCurrentPageScaleAndMatrix(currentPageScale, pdfToViewMatrix);
    }

    @Override
    public boolean setAnnotation(@NonNull Annotation annotation, @NonNull Matrix pdfToViewMatrix, float currentPageScale, boolean finishAnnotation) {
        boolean annotationChanged = false;
        if (drawingShape.getColor() != annotation.getColor()) {
            drawingShape.setColor(annotation.getColor());
            annotationChanged = true;
        }
        if (drawingShape.getFillColor() != annotation.getFillColor()) {
            drawingShape.setFillColor(annotation.getFillColor());
            annotationChanged = true;
        }
        if (drawingShape.getAlpha() != annotation.getAlpha()) {
            drawingShape.setAlpha(annotation.getAlpha());
            annotationChanged = true;
        }
        // Compares against the line width for ink and the border width otherwise, using exact
        // float equality.
        if (drawingShape.getStrokeWidth() != getBorderWidth(annotation)) {
            drawingShape.setStrokeWidth(getBorderWidth(annotation));
            annotationChanged = true;
        }
        return annotationChanged;
    }

    @Override
    public boolean setAnnotation(@NonNull Annotation annotation, @NonNull Matrix pdfToViewMatrix, float currentPageScale) {
        // Loads with finishAnnotation set to true.
        return setAnnotation(annotation, pdfToViewMatrix, currentPageScale, true);
    }

    @Override
    public boolean applyToAnnotation(@NonNull Annotation annotation, @NonNull Matrix pdfToViewMatrix, float currentPageScale) {
        // Style properties need neither the matrix nor the page scale, so they are ignored here.
        return updateAnnotationProperties(annotation);
    }

    public boolean updateAnnotationProperties(@NonNull Annotation annotation) {
        boolean annotationUpdated = false;
        if (drawingShape.getColor() != annotation.getColor()) {
            annotation.setColor(drawingShape.getColor());
            annotationUpdated = true;
        }
        if (drawingShape.getFillColor() != annotation.getFillColor()) {
            annotation.setFillColor(drawingShape.getFillColor());
            annotationUpdated = true;
        }
        if (drawingShape.getAlpha() != annotation.getAlpha()) {
            annotation.setAlpha(drawingShape.getAlpha());
            annotationUpdated = true;
        }
        // Ink annotations store their stroke as line width; other types use the border width.
        if (drawingShape.getStrokeWidth() != getBorderWidth(annotation)) {
            // The INK type check guards the cast.
            if (annotation.getType() == AnnotationType.INK) {
                ((InkAnnotation) annotation).setLineWidth(drawingShape.getStrokeWidth());
            } else {
                annotation.setBorderWidth(drawingShape.getStrokeWidth());
            }
            annotationUpdated = true;
        }
        return annotationUpdated;
    }

    @Nullable
    @Override
    public Annotation createAnnotation(int page, @NonNull Matrix pdfToViewMatrix, float currentPageScale) {
        // Returns null at this level, so no annotation is created from the shape.
        return null;
    }

    @NonNull
    @Override
    public Shape.DrawingProgress getDrawingProgress() {
        return drawingShape.getDrawingProgress();
    }

    @Override
    public void setDrawingProgress(@NonNull Shape.DrawingProgress drawingProgress) {
        drawingShape.setDrawingProgress(drawingProgress);
    }

    @Override
    public void hide() {
        drawingShape.hide();
    }

    @Override
    public boolean isShapeValid() {
        return drawingShape.isShapeValid();
    }

    @Override
    public final void draw(@NonNull Canvas canvas, @NonNull Paint outlinePaint, @Nullable Paint fillPaint) {
        // Final, so subclasses cannot change how drawing is passed to the wrapped shape.
        drawingShape.draw(canvas, outlinePaint, fillPaint);
    }

    @Override
    public final void drawUnscaled(@NonNull Canvas canvas, @NonNull Paint outlinePaint, @Nullable Paint fillPaint) {
        drawingShape.drawUnscaled(canvas, outlinePaint, fillPaint);
    }

    @Override
    public void setMeasurementProperties(@NonNull final MeasurementProperties measurementProperties) {
        drawingShape.setMeasurementProperties(measurementProperties);
    }

    @Override
    public boolean isMeasurement() {
        // A shape counts as a measurement exactly when its drawing shape holds non-null
        // measurement properties.
        return drawingShape.getMeasurementProperties() != null;
    }

    @Override
    public boolean showMeasurementText(boolean display) {
        return drawingShape.showMeasurementText(display);
    }

    @Nullable
    @Override
    public String getMeasurementText() {
        return drawingShape.getMeasurementValueText();
    }

    private float getBorderWidth(@NonNull Annotation annotation) {
        // Uses the same INK test as updateAnnotationProperties, so reading and writing touch the
        // same width field.
        if (annotation.getType() == AnnotationType.INK) {
            return ((InkAnnotation) annotation).getLineWidth();
        } else {
            return annotation.getBorderWidth();
        }
    }
}
