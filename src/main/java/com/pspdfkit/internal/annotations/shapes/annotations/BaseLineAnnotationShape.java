/*
 * Connects a point-based line shape to an annotation and adds point access plus conversion between
 * the shape's unscaled view coordinates and PDF coordinates. Loading from an annotation first
 * syncs styling through the parent, then converts the annotation's PDF points to view points and
 * replaces the shape's points when they differ. A hash of the last loaded PDF point list lets
 * repeat loads of unchanged points skip the conversion. addPoint clears that hash so the next load
 * compares again.
 */
package com.pspdfkit.internal.annotations.shapes.annotations;

import android.graphics.Matrix;
import android.graphics.PointF;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.BorderEffect;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.internal.annotations.shapes.BaseLineShape;
import com.pspdfkit.internal.utilities.PresentationUtils;
import com.pspdfkit.internal.utilities.TransformationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BaseLineAnnotationShape<ShapeDelegate extends BaseLineShape> extends BorderAnnotationShape<ShapeDelegate> {

    /**
     * Hash of the PDF point list last loaded; it is reset to 0 when a point is added.
     */
    private int annotationPointsHashCode;

    public BaseLineAnnotationShape(@NonNull ShapeDelegate drawingShape) {
        super(drawingShape);
    }

    public final void removeLastPoint() {
        drawingShape.removeLastPoint();
    }

    public final void setTouching(boolean touching) {
        drawingShape.setTouching(touching);
    }

    public final PointF getFirstPoint() {
        // Returns null when the shape has no points.
        return !drawingShape.getPoints().isEmpty() ? drawingShape.getPoints().get(0) : null;
    }

    public final PointF getLastPoint() {
        // With more than two points this returns the second-to-last point, for example index 3 of
        // five; with one or two points it returns the first.
        return drawingShape.getPoints().isEmpty()
                ? null
                : drawingShape.getPoints().size() > 2
                ? drawingShape.getPoints().get(drawingShape.getPoints().size() - 2)
                : drawingShape.getPoints().get(0);
    }

    public final void finish() {
        drawingShape.finish();
    }

    public int getNumberOfPoints() {
        return drawingShape.getPoints().size();
    }

    public List<PointF> getPoints() {
        return drawingShape.getPoints();
    }

    @NonNull
    public List<PointF> getPointsInPdfCoordinates(@NonNull Matrix pdfToViewTransformation, float currentPageScale) {
        List<PointF> points = new ArrayList<>(drawingShape.getPoints().size());
        for (PointF point : drawingShape.getPoints()) {

            // Converts each shape point to PDF space with the given matrix and page scale, keeping
            // the order.
            points.add(TransformationUtils.getUnscaledViewPointAsPdfPoint(point,
                    pdfToViewTransformation, currentPageScale));
        }
        return points;
    }

    @Override
    public void addPoint(@NonNull PointF point, @NonNull Matrix pdfToViewMatrix, float currentPageScale) {
        // Invalidate point hash code cache of the annotation so it can recompute.
        annotationPointsHashCode = 0;
        super.addPoint(point, pdfToViewMatrix, currentPageScale);
    }

    @Override
    public boolean setAnnotation(@NonNull Annotation annotation, @NonNull Matrix pdfToViewMatrix, float currentPageScale, boolean finishAnnotation) {
        boolean annotationChanged = super.setAnnotation(annotation, pdfToViewMatrix, currentPageScale, finishAnnotation);
        // setAnnotationPoints sits on the left of || so it always runs; with the operands swapped,
        // a style change would short-circuit it and skip the point update.
        return setAnnotationPoints(annotation, pdfToViewMatrix, currentPageScale, finishAnnotation) || annotationChanged;
    }

    private boolean setAnnotationPoints(@NonNull Annotation annotation, @NonNull Matrix pdfToViewMatrix, float currentPageScale, boolean finish) {
        boolean annotationChanged = false;

        final List<PointF> pdfPoints = PresentationUtils.getPoints(annotation);
        // The hash comes from the list's contents; an equal hash is taken to mean unchanged
        // points, with no element-by-element comparison.
        int pdfPointsHash = pdfPoints.hashCode();
        // If the shape still matches the annotation, don't update.
        if (annotationPointsHashCode == pdfPointsHash) {
            return false;
        }

        // Recompute the hash code of the annotation.
        annotationPointsHashCode = pdfPointsHash;

        final Matrix scaledPdfToViewMatrix = new Matrix(pdfToViewMatrix);
        // Post-scaling by 1 / currentPageScale maps PDF points into unscaled view coordinates; at
        // page scale 2, every converted coordinate is halved.
        final float scale = 1.0f / currentPageScale;
        scaledPdfToViewMatrix.postScale(scale, scale);

        // PDF positions are bottom left and the views are top left based -> convert them.
        final List<PointF> viewPoints = new ArrayList<>(pdfPoints.size());
        for (PointF point : pdfPoints) {
            PointF viewPoint = new PointF();
            TransformationUtils.convertPdfPointToViewPoint(point,
                    viewPoint, scaledPdfToViewMatrix);
            viewPoints.add(viewPoint);
        }

        final List<PointF> existingDrawingShapePoints = drawingShape.getPoints();
        // Fewer than two existing points always forces a replace, even when the lists are equal;
        // otherwise the lists are compared element by element.
        if (existingDrawingShapePoints.size() < 2 || !viewPoints.equals(existingDrawingShapePoints)) {
            drawingShape.setPoints(viewPoints);
            // Finishing only follows a replace; unchanged points leave the shape as it is.
            if (finish) {
                drawingShape.finish();
            }
            annotationChanged = true;
        }
        return annotationChanged;
    }

    public boolean hasProperties(@ColorInt int color, @ColorInt int fillColor, float thickness, @NonNull BorderStyle borderStyle,
                                 @NonNull BorderEffect borderEffect, float borderEffectIntensity, @Nullable List<Integer> dashArray,
                                 float alpha, @Nullable Pair<LineEndType, LineEndType> lineEnds) {
        // True only when color, fill, thickness, border style, border effect, effect intensity,
        // dash array and alpha all match. Dash arrays are compared with Objects.equals, so two
        // nulls count as equal.
        return drawingShape.getColor() == color
                && drawingShape.getFillColor() == fillColor
                && drawingShape.getStrokeWidth() == thickness
                && drawingShape.getBorderStyle() == borderStyle
                && drawingShape.getBorderEffect() == borderEffect
                && drawingShape.getBorderEffectIntensity() == borderEffectIntensity
                && Objects.equals(drawingShape.getDashArray(), dashArray)
                && drawingShape.getAlpha() == alpha;
    }
}
