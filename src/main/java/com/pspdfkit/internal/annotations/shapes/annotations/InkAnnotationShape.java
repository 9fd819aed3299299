/*
 * Connects a freehand InkShape drawing to an InkAnnotation by converting the annotation's
 * PDF-space lines into the shape's view-space lines; it also exposes stroke data, drawing times
 * and eraser support. Lines are stored as view coordinates divided by the zoom scale.
 * updateInkLines applies the pdf-to-view matrix and then 1/scale, and getLinesInPdfCoordinates
 * multiplies by scale before applying the view-to-pdf matrix. While the shape is dirty,
 * setAnnotation ignores annotation updates. applyToAnnotation and createAnnotation always return
 * false and null.
 */
package com.pspdfkit.internal.annotations.shapes.annotations;

import android.graphics.Matrix;
import android.graphics.PointF;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.internal.annotations.shapes.ErasableShape;
import com.pspdfkit.internal.annotations.shapes.InkShape;
import com.pspdfkit.internal.annotations.shapes.Shape;
import com.pspdfkit.internal.annotations.shapes.helpers.EraserHelper;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

public class InkAnnotationShape extends BaseAnnotationShape<InkShape> implements ErasableShape {

    /**
     * Hash of the annotation line list that was last converted. It starts at 0, and an empty list
     * hashes to 1, so even an annotation with no lines is converted on the first call.
     */
    private int annotationLinesHashCode;

    /**
     * Set once at construction; endDrawingTime stays 0 until drawing progress is first set to
     * DONE.
     */
    private final long startDrawingTime;
    private long endDrawingTime;
    /**
     * Identity transform passed by eraseAt, whose erased lines are already in the shape's own
     * coordinates.
     */
    private final Matrix identityMatrix = new Matrix();

    public InkAnnotationShape() {
        super(new InkShape());
        startDrawingTime = System.currentTimeMillis();
    }

    public InkAnnotationShape(
            @ColorInt int strokeColor,
            @ColorInt int fillColor,
            @FloatRange(from = 1.0) float lineWidth,
            @FloatRange(from = 0.0, to = 1.0) float alpha) {
        super(new InkShape(strokeColor, fillColor, lineWidth, alpha));
        startDrawingTime = System.currentTimeMillis();
    }

    private boolean updateInkLines(
            @NonNull InkAnnotation inkAnnotation,
            @NonNull Matrix pdfToViewMatrix,
            float scale) {
        final List<List<PointF>> annotationInkLines = Utilities.listOrEmpty(inkAnnotation.getLines());
        final int linesHashCode = annotationInkLines.hashCode();
        // An unchanged hash skips the whole conversion, so repeated calls with the same lines cost
        // only one hash computation.
        if (annotationLinesHashCode == linesHashCode) {
            return false;
        }
        annotationLinesHashCode = linesHashCode;

        // Scale the transformation down by the given scale factor before converting the points.
        final Matrix modifiedPdfToViewMatrix = new Matrix(pdfToViewMatrix);
        final float downScaleFactor = 1.0f / scale;
        // Post-scaling by 1/scale makes the stored points independent of zoom. At scale 2, a PDF
        // point that the matrix maps to view (100, 40) is stored as (50, 20).
        modifiedPdfToViewMatrix.postScale(downScaleFactor, downScaleFactor);

        final List<List<PointF>> linesPoints = new ArrayList<>(annotationInkLines.size());
        for (List<PointF> annotationLine : annotationInkLines) {
            List<PointF> viewLinePoints = new ArrayList<>(annotationLine.size());
            for (PointF pdfPoint : annotationLine) {
                final PointF viewPoint = new PointF();
                TransformationUtils.convertPdfPointToViewPoint(pdfPoint, viewPoint, modifiedPdfToViewMatrix);
                viewLinePoints.add(viewPoint);
            }
            linesPoints.add(viewLinePoints);
        }
        if (!getLines().equals(linesPoints)) {
            drawingShape.setLines(linesPoints, pdfToViewMatrix, scale);
            // Marking DONE after replacing the lines also stamps endDrawingTime through
            // setDrawingProgress.
            setDrawingProgress(Shape.DrawingProgress.DONE);
            return true;
        }

        return false;
    }

    public float getAlpha() {
        return drawingShape.getAlpha();
    }

    public float getBorderWidth() {
        return drawingShape.getStrokeWidth();
    }

    @ColorInt
    public int getColor() {
        return drawingShape.getColor();
    }

    public long getEndDrawingTime() {
        return endDrawingTime;
    }

    @ColorInt
    public int getFillColor() {
        return drawingShape.getFillColor();
    }

    @Nullable
    public PointF getFirstPoint() {
        // Returns null when there are no lines or when the first line has no points; later lines
        // are not searched.
        final List<List<PointF>> lines = drawingShape.getLines();
        if (lines.isEmpty()) {
            return null;
        }
        final List<PointF> firstLine = lines.get(0);
        if (firstLine.isEmpty()) {
            return null;
        }
        return firstLine.get(0);
    }

    @NonNull
    public List<List<PointF>> getLines() {
        return drawingShape.getLines();
    }

    /**
     * Converts the InkAnnotation lines to
     * expected PDF coordinates.
     */
    @NonNull
    public List<List<PointF>> getLinesInPdfCoordinates(@NonNull Matrix viewToPdfMatrix, float scale) {
        final List<List<PointF>> linesPoints = drawingShape.getLines();
        final List<List<PointF>> pdfCoordinates = new ArrayList<>(linesPoints.size());
        for (List<PointF> linePoints : linesPoints) {
            final List<PointF> linePointsView = new ArrayList<>();
            for (PointF point : linePoints) {
                // Stored points are first multiplied back by scale to real view coordinates, which
                // reverses the 1/scale step in updateInkLines. New PointF objects keep the shape's
                // own points unchanged by the conversion.
                linePointsView.add(new PointF(point.x * scale, point.y * scale));
            }
            TransformationUtils.convertViewPointsToPdfPoints(linePointsView, viewToPdfMatrix);
            pdfCoordinates.add(linePointsView);
        }
        return pdfCoordinates;
    }

    public long getStartDrawingTime() {
        return startDrawingTime;
    }

    public boolean isDirty() {
        return drawingShape.isDirty();
    }

    @Override
    public boolean setAnnotation(
            @NonNull Annotation annotation,
            @NonNull Matrix pdfToViewMatrix,
            float scale,
            boolean isNewAnnotation) {
        // If we are trying to update something from annotation, but are still drawing
        // we should ignore the annotation updates since we have a valid internal state rendered
        // already.
        if (drawingShape.isDirty()) {
            return false;
        }

        if (!(annotation instanceof InkAnnotation)) {
            throw new IllegalArgumentException("setAnnotation is implemented only for InkAnnotations.");
        }
        InkAnnotation inkAnnotation = (InkAnnotation) annotation;
        boolean dirty = false;
        // Lines are converted before the base sync. clearDirty runs last, so on the next call the
        // shape does not read as being drawn, whatever the steps above did to the flag.
        dirty |= updateInkLines(inkAnnotation, pdfToViewMatrix, scale);
        dirty |= super.setAnnotation(annotation, pdfToViewMatrix, scale, isNewAnnotation);
        drawingShape.clearDirty();
        return dirty;
    }

    @Override
    public void setDrawingProgress(@NonNull Shape.DrawingProgress drawingProgress) {
        super.setDrawingProgress(drawingProgress);
        // Each DONE overwrites the end time, so it records the most recent completion.
        if (drawingProgress == Shape.DrawingProgress.DONE) {
            endDrawingTime = System.currentTimeMillis();
        }
    }

    @Override
    public boolean eraseAt(float viewX, float viewY, float scaledLineWidth) {
        final PointF viewPoint = new PointF(viewX, viewY);
        final List<List<PointF>> points = drawingShape.getLines();
        // The eraser width arrives already scaled by the caller, while the stroke width is the
        // shape's own.
        List<List<PointF>> resultLines = EraserHelper.eraseLines(
                points,
                drawingShape.getStrokeWidth(),
                scaledLineWidth,
                viewPoint);
        // Lines are replaced only when erasing changed them, and the result tells the caller
        // whether anything was erased.
        if (!points.equals(resultLines)) {
            drawingShape.setLines(resultLines, identityMatrix, 1.0f);
            return true;
        }
        return false;
    }

    @Override
    public boolean applyToAnnotation(
            @NonNull Annotation annotation,
            @NonNull Matrix viewToPdfMatrix,
            float scale) {
        // Always false: ink lines are never pushed to an annotation through this method.
        return false;
    }

    @Nullable
    @Override
    public Annotation createAnnotation(
            int pageIndex,
            @NonNull Matrix viewToPdfMatrix,
            float scale) {
        return null;
    }
}
