/*
 * Links a PolygonShape drawing to a PolygonAnnotation and converts the shape's points to PDF
 * coordinates to update or create annotations. It extends the line-shape base directly, so unlike
 * the polyline and line shapes it has no line-end handling. Both write paths need at least two
 * points.
 */
package com.pspdfkit.internal.annotations.shapes.annotations;

import android.graphics.Matrix;
import android.graphics.PointF;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.PolygonAnnotation;
import com.pspdfkit.internal.annotations.shapes.PolygonShape;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

import java.util.List;

public class PolygonAnnotationShape extends BaseLineAnnotationShape<PolygonShape> {

    public PolygonAnnotationShape() {
        super(new PolygonShape());
    }

    public PolygonAnnotationShape(
            @NonNull PolygonShape drawingShape) {
        super(drawingShape);
    }

    public PolygonAnnotationShape(
            @ColorInt int strokeColor,
            @ColorInt int fillColor,
            float lineWidth,
            @FloatRange(from = 0.0, to = 1.0) float alpha,
            @NonNull BorderStylePreset borderStylePreset) {
        super(new PolygonShape(strokeColor, fillColor, lineWidth, alpha, borderStylePreset));
    }

    @Override
    public boolean applyToAnnotation(
            @NonNull Annotation annotation,
            @NonNull Matrix viewToPdfMatrix,
            float scale) {
        if (!(annotation instanceof PolygonAnnotation)) {
            throw new IllegalArgumentException("You need to pass a PolygonAnnotation to this shape.");
        }

        final List<PointF> points = getPointsInPdfCoordinates(viewToPdfMatrix, scale);

        // With fewer than two points the annotation is left untouched, and false tells the caller
        // nothing changed.
        if (points.size() < 2) {
            return false;
        }

        final PolygonAnnotation polygonAnnotation = (PolygonAnnotation) annotation;
        boolean dirty = false;

        // The point list is replaced only when it differs; color and border are then pushed
        // regardless, and their change is ORed into the result.
        if (!polygonAnnotation.getPoints().equals(points)) {
            polygonAnnotation.setPoints(points);
            dirty = true;
        }

        // Update the other annotation properties (color, thickness ...).
        dirty |= updateAnnotationProperties(annotation);

        return dirty;
    }


    @Nullable
    @Override
    public Annotation createAnnotation(
            int pageIndex,
            @NonNull Matrix viewToPdfMatrix,
            float scale) {
        final List<PointF> points = getPointsInPdfCoordinates(viewToPdfMatrix, scale);

        // No annotation is created from fewer than two points; the caller receives null.
        if (points.size() < 2) {
            return null;
        }

        final Annotation annotation = new PolygonAnnotation(pageIndex, points);
        updateAnnotationProperties(annotation);

        return annotation;
    }
}
