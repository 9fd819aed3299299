/*
 * Keeps a PolylineShape drawing and a PolylineAnnotation in step in both directions, and adds
 * line-end handling on top of the shared line-shape behaviour. setAnnotation copies annotation
 * state into the shape. applyToAnnotation and createAnnotation convert the shape's points to PDF
 * coordinates, then push color, border and line ends back through updateAnnotationProperties. Each
 * method returns whether anything changed, so callers can skip work when both sides already match.
 * Both write paths need at least two points; with fewer, nothing is written or created.
 */
package com.pspdfkit.internal.annotations.shapes.annotations;

import android.graphics.Matrix;
import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.BorderEffect;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.annotations.PolylineAnnotation;
import com.pspdfkit.internal.annotations.shapes.PolylineShape;
import com.pspdfkit.internal.utilities.PresentationUtils;

import java.util.List;
import java.util.Objects;

/**
 * Base annotation shape used for line and {@link PolylineAnnotation} shapes.
 */
abstract class BasePolylineAnnotationShape<ShapeDelegate extends PolylineShape> extends
        BaseLineAnnotationShape<ShapeDelegate> {

    public BasePolylineAnnotationShape(@NonNull ShapeDelegate drawingShape) {
        super(drawingShape);
    }

    @Override
    public boolean applyToAnnotation(
            @NonNull Annotation annotation,
            @NonNull Matrix viewToPdfMatrix,
            float scale) {
        // Any other annotation type is rejected with an exception before any points are converted.
        if (!(annotation instanceof PolylineAnnotation)) {
            throw new IllegalArgumentException("You need to pass a PolylineAnnotation to this shape.");
        }

        List<PointF> points = getPointsInPdfCoordinates(viewToPdfMatrix, scale);

        // A single point or an empty shape is not a usable polyline, so the annotation is left
        // untouched and false is reported.
        if (points.size() < 2) {
            return false;
        }

        PolylineAnnotation polylineAnnotation = (PolylineAnnotation) annotation;
        boolean dirty = false;

        // Points are replaced only when the list differs, so unchanged geometry does not by itself
        // mark the annotation dirty.
        if (!polylineAnnotation.getPoints().equals(points)) {
            polylineAnnotation.setPoints(points);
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
        List<PointF> points = getPointsInPdfCoordinates(viewToPdfMatrix, scale);

        if (points.size() < 2) {
            return null;
        }

        Annotation annotation = new PolylineAnnotation(pageIndex, points);
        updateAnnotationProperties(annotation);
        return annotation;
    }

    @Override
    public boolean hasProperties(
            int color,
            int fillColor,
            float borderWidth,
            @NonNull BorderStyle borderStyle,
            @NonNull BorderEffect borderEffect,
            float borderEffectIntensity,
            @Nullable List<Integer> dashArray,
            float alpha,
            @Nullable Pair<LineEndType, LineEndType> lineEnds) {
        // Matches only when the base properties match and the shape's line-end pair equals the
        // requested one; a null request matches only a shape whose pair is also null.
        return super.hasProperties(color, fillColor, borderWidth, borderStyle, borderEffect, borderEffectIntensity, dashArray, alpha, lineEnds) &&
                Objects.equals(drawingShape.getLineEnds(), lineEnds);
    }

    @Override
    public boolean setAnnotation(
            @NonNull Annotation annotation,
            @NonNull Matrix pdfToViewMatrix,
            float scale,
            boolean isNewAnnotation) {
        final boolean dirty = super.setAnnotation(annotation, pdfToViewMatrix, scale, isNewAnnotation);
        final Pair<LineEndType, LineEndType> lineEndTypePair = PresentationUtils.getLineEnds(annotation);
        // A null pair from the annotation leaves the shape's line ends as they are; a real change
        // returns true even if the base call reported nothing.
        if (!Objects.equals(lineEndTypePair, drawingShape.getLineEnds()) && lineEndTypePair != null) {
            drawingShape.setLineEnds(lineEndTypePair);
            return true;
        }
        return dirty;
    }

    @Override
    public boolean updateAnnotationProperties(@NonNull Annotation annotation) {
        final boolean dirty = super.updateAnnotationProperties(annotation);
        final Pair<LineEndType, LineEndType> annotationLineEnds = PresentationUtils.getLineEnds(annotation);
        final Pair<LineEndType, LineEndType> shapeLineEnds = drawingShape.getLineEnds();
        if (!Objects.equals(annotationLineEnds, shapeLineEnds)) {
            // Null halves of the shape's pair are written as LineEndType.NONE, so a pair with only
            // its first end set becomes that end at the start and no decoration at the end.
            return dirty | PresentationUtils.setLineEnds(annotation,
                    shapeLineEnds.first != null ? shapeLineEnds.first : LineEndType.NONE,
                    shapeLineEnds.second != null ? shapeLineEnds.second : LineEndType.NONE);
        }
        return dirty;
    }
}
