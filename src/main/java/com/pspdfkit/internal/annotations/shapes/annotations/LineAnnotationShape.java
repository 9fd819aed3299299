/*
 * Specializes the polyline shape for two-point LineAnnotations and uses the first two converted
 * points as start and end. applyToAnnotation replaces the inherited polyline write with a
 * start/end comparison on the annotation's point pair. It then pushes colors, border and line ends
 * through the inherited updateAnnotationProperties. createAnnotation builds the annotation through
 * createLineAnnotation and applies the same properties.
 */
package com.pspdfkit.internal.annotations.shapes.annotations;

import android.graphics.Matrix;
import android.graphics.PointF;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.LineAnnotation;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.internal.annotations.shapes.LineShape;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

import java.util.List;
import java.util.Objects;

public class LineAnnotationShape extends BasePolylineAnnotationShape<LineShape> {

    public LineAnnotationShape() {
        super(new LineShape());
    }

    public LineAnnotationShape(
            @NonNull LineShape lineShape) {
        super(lineShape);
    }

    public LineAnnotationShape(
            @ColorInt int strokeColor,
            @ColorInt int fillColor,
            float lineWidth,
            @FloatRange(from = 0.0, to = 1.0) float alpha,
            @NonNull BorderStylePreset borderStylePreset,
            @NonNull Pair<LineEndType, LineEndType> lineEnds) {
        super(new LineShape(strokeColor, fillColor, lineWidth, alpha, borderStylePreset, lineEnds));
    }

    @Nullable
    private PointF getEndInPdfCoordinates(@NonNull Matrix viewToPdfMatrix, float scale) {
        // Each call converts every point again, so applyToAnnotation and createAnnotation convert
        // the point list twice; points beyond the second are ignored.
        final List<PointF> points = getPointsInPdfCoordinates(viewToPdfMatrix, scale);
        // Returns null for fewer than two points, which callers treat as nothing to write or
        // create.
        return points.size() < 2 ? null : points.get(1);
    }

    @Nullable
    private PointF getStartInPdfCoordinates(@NonNull Matrix viewToPdfMatrix, float scale) {
        final List<PointF> points = getPointsInPdfCoordinates(viewToPdfMatrix, scale);
        return points.size() < 2 ? null : points.get(0);
    }

    @Override
    public boolean applyToAnnotation(
            @NonNull Annotation annotation,
            @NonNull Matrix viewToPdfMatrix,
            float scale) {
        // Any type other than LineAnnotation is rejected; the inherited PolylineAnnotation check
        // is not reached because this override replaces it.
        if (!(annotation instanceof LineAnnotation)) {
            throw new IllegalArgumentException("You need to pass a LineAnnotation to this shape.");
        }

        final PointF start = getStartInPdfCoordinates(viewToPdfMatrix, scale);
        final PointF end = getEndInPdfCoordinates(viewToPdfMatrix, scale);
        if (start == null || end == null) {
            return false;
        }

        final LineAnnotation lineAnnotation = (LineAnnotation) annotation;
        final Pair<PointF, PointF> startEndPair = lineAnnotation.getPoints();
        boolean dirty = false;

        // If either end differs, both are set, so moving only the end still calls setPoints with
        // the unchanged start.
        if (!Objects.equals(startEndPair.first, start) || !Objects.equals(startEndPair.second, end)) {
            lineAnnotation.setPoints(start, end);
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
        final PointF start = getStartInPdfCoordinates(viewToPdfMatrix, scale);
        final PointF end = getEndInPdfCoordinates(viewToPdfMatrix, scale);
        if (start == null || end == null) {
            return null;
        }

        final LineAnnotation lineAnnotation = createLineAnnotation(pageIndex, start, end);
        updateAnnotationProperties(lineAnnotation);

        return lineAnnotation;
    }

    /**
     * Public and non-final, so a subclass can supply its own LineAnnotation for createAnnotation.
     */
    public LineAnnotation createLineAnnotation(int pageIndex, PointF start, PointF end) {
        return new LineAnnotation(pageIndex, start, end);
    }
}
