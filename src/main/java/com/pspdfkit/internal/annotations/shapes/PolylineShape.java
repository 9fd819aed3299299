/*
 * Draws a polyline annotation onto a canvas: the stroke path (plain or cloudy), a decoration at
 * each end and an optional measurement label. drawInner first works out each end with
 * calculateLineEndLocation, which may shorten the stroke so a line-end shape can fill the gap, and
 * stores the end angles in firstLineAngle and lastLineAngle. The label methods read those angles,
 * so they only give correct results after drawInner has set them in the same pass.
 * calculateDrawingParams refreshes the constant term that getLineEndLength uses to size the ends,
 * and path and pathScratch are reused on every draw.
 */
package com.pspdfkit.internal.annotations.shapes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.annotations.measurements.MeasurementMode;
import com.pspdfkit.internal.utilities.DrawingUtils;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

import java.util.ArrayList;
import java.util.List;

public class PolylineShape extends BaseLineShape {

    /**
     * Helper class for calculating line end location.
     *
     * Line ends are being state calculated on end points of a line because the line needs to be altered
     * as well. Line ends are being drawn manually with the same width as the one used for drawing the line.
     */
    public static class CalculatedLineEndValues {
        /**
         * End location after any shortening, plus the end's direction in radians (from 0 up to
         * 2π), used to rotate the end shape and the label.
         */
        public float x = 0f;
        public float y = 0f;
        public float angle = 0f;

        /**
         * Private, so only this class creates instances, one per end on each draw.
         */
        private CalculatedLineEndValues() {

        }
    }

    /**
     * Rebuilt from scratch on every drawInner call, in unscaled view coordinates.
     */
    @NonNull protected final Path path = new Path();
    @NonNull private final Path pathScratch = new Path(); // Just a scratch path we use to avoid new allocations when scaling the path.
    /**
     * Written by drawInner and read by the measurement text methods; if drawInner returns early,
     * these keep their previous values.
     */
    protected float firstLineAngle = 0f;
    protected float lastLineAngle = 0f;
    /**
     * Passed with lineEndLengthConstantTerm to LineEndsDrawingHelper.getLineEndLength to size the
     * end shapes.
     */
    private final float lineLengthSlope = 1.75f;
    /**
     * Starts at 12 and is replaced in calculateDrawingParams by 12 PDF points converted to view
     * size and divided by the page scale.
     */
    private float lineEndLengthConstantTerm = 12f;

    @NonNull
    private Pair<LineEndType, LineEndType> lineEnds;

    public PolylineShape() {
        // Defaults: colour and fill 0, width 1, full opacity, solid border, no line ends.
        this(0, 0, 1, 1, BorderStylePreset.SOLID, Pair.create(LineEndType.NONE, LineEndType.NONE));
    }

    public PolylineShape(@ColorInt int strokeColor, @ColorInt int fillColor, float borderWidth, @FloatRange(from = 0, to = 1) float opacity,
                            @NonNull BorderStylePreset borderPreset, @NonNull Pair<LineEndType, LineEndType> lineEnds) {
        super(strokeColor, fillColor, borderWidth, opacity, borderPreset);
        this.lineEnds = lineEnds;
    }

    @NonNull
    public Pair<LineEndType, LineEndType> getLineEnds() {
        return lineEnds;
    }

    public void setLineEnds(@NonNull Pair<LineEndType, LineEndType> lineEnds) {
        this.lineEnds = lineEnds;
    }

    @Override
    public void calculateDrawingParams() {
        super.calculateDrawingParams();
        // Dividing by currentPageScale gives a length in the same unscaled units as
        // unscaledStrokeWidth.
        lineEndLengthConstantTerm = TransformationUtils.convertPdfSizeToViewSize(12, pdfPointsToPageViewTransformation) / currentPageScale;
    }

    @Override
    public void drawInner(@NonNull Canvas canvas, @NonNull Paint paint, @Nullable Paint fillPaint, float drawingScale) {
        // A single point or an empty list draws nothing, not even the label.
        if (points.size() < 2) {
            return;
        }

        PointF firstPoint = points.get(0);
        PointF secondToLastPoint = points.get(1);
        PointF lastButOnePoint = points.get(points.size() - 2);
        PointF lastPoint = points.get(points.size() - 1);
        // The first end takes its direction from points[1], and the last end takes its direction
        // from the point before it.
        final CalculatedLineEndValues calculatedFirstLineEndValues = calculateLineEndLocation(lineEnds.first, firstPoint, secondToLastPoint);
        firstLineAngle = calculatedFirstLineEndValues.angle;
        final CalculatedLineEndValues calculatedSecondLineEndValues = calculateLineEndLocation(lineEnds.second, lastPoint, lastButOnePoint);
        lastLineAngle = calculatedSecondLineEndValues.angle;

        if (!hasCloudyBorderEffect()) {
            // Polyline.
            path.reset();
            // Move to first point and start drawing to second point and from
            // second point onwards, just draw lines.
            path.moveTo(calculatedFirstLineEndValues.x, calculatedFirstLineEndValues.y);
            // With exactly two points, index 1 and the last index are the same object, so the only
            // segment runs straight to the shortened end. Otherwise the middle vertex comes next
            // and the end point is added after the loop.
            if (secondToLastPoint == lastPoint) path.lineTo(calculatedSecondLineEndValues.x, calculatedSecondLineEndValues.y);
            else path.lineTo(secondToLastPoint.x, secondToLastPoint.y);
            // For three points the loop would not run anyway; each point from index 2 up to the
            // last-but-one becomes a vertex.
            if (points.size() > 3) {
                for (int i = 2; i < points.size() - 1; i++) {
                    path.lineTo(points.get(i).x, points.get(i).y);
                }
            }
            if (secondToLastPoint != lastPoint) path.lineTo(calculatedSecondLineEndValues.x, calculatedSecondLineEndValues.y);
        } else {
            // Cloudy polygon.
            List<PointF> helperPoints = new ArrayList<>(points.size());
            // The same vertex order as the plain branch, collected as a list because the cloud
            // factory builds from points.
            helperPoints.add(new PointF(calculatedFirstLineEndValues.x, calculatedFirstLineEndValues.y));
            if (secondToLastPoint == lastPoint) helperPoints.add(new PointF(calculatedSecondLineEndValues.x, calculatedSecondLineEndValues.y));
            else helperPoints.add(new PointF(secondToLastPoint.x, secondToLastPoint.y));
            if (points.size() > 3) {
                for (int i = 2; i < points.size() - 1; i++) {
                    helperPoints.add(points.get(i));
                }
            }
            if (secondToLastPoint != lastPoint) helperPoints.add(new PointF(calculatedSecondLineEndValues.x, calculatedSecondLineEndValues.y));
            // The factory writes the cloud outline into path.
            CloudyBorderPathFactory.createCloudyBorderPathForPolygon(helperPoints, unscaledBorderEffectIntensity, path, false);
        }

        // The scaled copy goes into pathScratch, so path keeps its unscaled coordinates.
        if (drawingScale != 1.f) {
            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(drawingScale, drawingScale);
            DrawingUtils.transformPath(path, pathScratch, scaleMatrix);
            canvas.drawPath(pathScratch, paint);
        } else {
            canvas.drawPath(path, paint);
        }

        // Drawn after the stroke so the label sits on top of it.
        drawMeasurementText(canvas, drawingScale);

        if (lineEnds.first != LineEndType.NONE) {
            // Ends are placed at the original end points rather than the shortened ones, so each
            // shape covers the part the stroke left out.
            drawLineEnd(canvas, paint, fillPaint, drawingScale, lineEnds.first, firstPoint, getLineEndLength(firstPoint, secondToLastPoint),
                    calculatedFirstLineEndValues.angle);
        }
        if (lineEnds.second != LineEndType.NONE) {
            drawLineEnd(canvas, paint, fillPaint, drawingScale, lineEnds.second, lastPoint, getLineEndLength(lastButOnePoint, lastPoint),
                    calculatedSecondLineEndValues.angle);
        }
    }

    private void drawMeasurementText(@NonNull Canvas canvas, float drawingScale) {
        // All three must be set, or no label is drawn.
        if (measurementProperties == null || measurementTextPaint == null || measurementDisplayText == null) {
            return;
        }

        // DISTANCE labels follow the first segment, and every other mode places the label at the
        // last point.
        if (measurementProperties.getMode() == MeasurementMode.DISTANCE) {
            drawDistanceMeasurementText(measurementDisplayText, canvas, drawingScale);
        } else {
            drawPerimeterMeasurementText(measurementDisplayText, canvas, drawingScale);
        }
    }

    private void drawDistanceMeasurementText(@NonNull String measureStr,
                                             @NonNull Canvas canvas,
                                             float drawingScale) {
        PointF firstPoint = points.get(0);
        PointF secondPoint = points.get(1);
        double drawAngle = firstLineAngle;

        // A direction between π/2 and 3π/2 would render the rotated text upside down, so it is
        // turned by π. For example, 2.5 rad becomes 2.5 + π ≈ 5.64.
        if (firstLineAngle < 3 * Math.PI / 2 && firstLineAngle > Math.PI / 2) {
            if (drawAngle > Math.PI) {
                drawAngle -= Math.PI;
            } else {
                drawAngle += Math.PI;
            }
        }
        
        double degrees = Math.toDegrees(drawAngle);

        // The anchor is the midpoint of the first segment, pushed sideways by the offset along the
        // perpendicular (drawAngle − π/2).
        double offsetFromLineToDrawText = offsetFromLineToDrawMeasurementText(0);
        double distanceAngle = drawAngle - Math.PI / 2;
        double x = (firstPoint.x + secondPoint.x) / 2.0 + Math.cos(distanceAngle) * offsetFromLineToDrawText;
        double y = (firstPoint.y + secondPoint.y) / 2.0;
        y += Math.sin(distanceAngle) * offsetFromLineToDrawText;

        // To get the position of the text on "imaginary line", we first need to calculate its radius from starting point
        // and its angle from positive x axis, then rotate it properly and calculate back it's new x and y coordinates from
        // starting point.
        double startingAngle = Math.atan2(y, x); // Angle between positive x and x/y.
        // canvas.rotate turns around the origin, so the anchor is rotated by −drawAngle to end up
        // at (x, y) after the canvas rotation. For example, with drawAngle π/2 the point (0, 10)
        // becomes (10, 0), and rotating by 90° maps that back to (0, 10).
        double radius = Math.sqrt(x * x + y * y); // Distance of x/y from starting point.
        double secondAngle = startingAngle - drawAngle; // Angle between x/y and line we are drawing against.
        float shiftedX = (float) (radius * Math.cos(secondAngle));
        float shiftedY = (float) (radius * Math.sin(secondAngle));

        canvas.save();
        canvas.rotate((float) degrees);

        drawMeasurementTextOnPosition(canvas, drawingScale, measureStr, shiftedX, shiftedY);

        canvas.restore();
    }

    private void drawPerimeterMeasurementText(@NonNull String measureStr,
                                              @NonNull Canvas canvas,
                                              float drawingScale) {
        float shiftedY;

        PointF lastPoint = points.get(points.size() - 1);
        double drawAngle = lastLineAngle;

        // For an end direction in (π, 2π) the label goes above the last point. Otherwise it goes
        // below, with a smaller base offset plus the text size.
        if (drawAngle > Math.PI && drawAngle < 2 * Math.PI) {
            shiftedY = -offsetFromLineToDrawMeasurementText(0.f);
        } else {
            shiftedY = offsetFromLineToDrawMeasurementText(-6.f) + measurementTextPaint.getTextSize();
        }

        float drawPositionX = lastPoint.x;
        float drawPositionY = lastPoint.y + shiftedY;

        canvas.save();

        drawMeasurementTextOnPosition(canvas, drawingScale, measureStr, drawPositionX, drawPositionY);

        canvas.restore();
    }

    private float offsetFromLineToDrawMeasurementText(float offsetFromRect) {
        // The gap is the stroke width plus 14 plus offsetFromRect, in PDF points, converted to
        // unscaled view size. For example, a stroke of 2 with offset 0 gives 16 points.
        return TransformationUtils.getUnscaledViewSizeFromPdfPoints(getStrokeWidth() + (offsetFromRect + 14.f),
                pdfPointsToPageViewTransformation, currentPageScale);
    }

    @NonNull
    private CalculatedLineEndValues calculateLineEndLocation(@NonNull LineEndType lineEndType, @NonNull PointF endPoint, @NonNull PointF previousPoint) {
        final CalculatedLineEndValues calculatedLineEndValues = new CalculatedLineEndValues();
        calculatedLineEndValues.x = endPoint.x;
        calculatedLineEndValues.y = endPoint.y;

        float previousX = previousPoint.x;
        float previousY = previousPoint.y;
        // With no end shape, the end point is returned unchanged and the angle stays 0.
        if (lineEndType == LineEndType.NONE)
            return calculatedLineEndValues;

        final float lineLength = getLineEndLength(endPoint, previousPoint);
        // Prevent div by 0 when calculating angle.
        if (endPoint.x == previousX) previousX += 0.01f;
        if (endPoint.y == previousY) previousY += 0.01f;
        float length = (float) Math.sqrt(Math.pow(previousX - endPoint.x, 2) + Math.pow(previousY - endPoint.y, 2));
        if (length <= 0.001f) length = 0.001f;
        float y0 = calculatedLineEndValues.y;
        float cosTheta = (previousX - calculatedLineEndValues.x) / length;
        float sinTheta = (previousY - y0) / length;
        // Subtracting atan2 from π gives a value in [0, 2π) pointing away from the previous point.
        // For end (0,0) with previous (10,0), y is nudged to 0.01 and the angle is about π +
        // 0.001, pointing towards −x.
        calculatedLineEndValues.angle = (float) (Math.PI - Math.atan2(y0 - previousY, previousX - calculatedLineEndValues.x));

        // End types that need the full line keep the end point. The others pull it back towards
        // the previous point by lineLength along the unit vector (cosTheta, sinTheta). For
        // example, end (0,0), previous (10,0) and length 3 give x = 3.
        if (LineEndsDrawingHelper.lineEndNeedsFullLine(lineEndType)) {
            calculatedLineEndValues.x = endPoint.x;
            calculatedLineEndValues.y = endPoint.y;
        } else {
            calculatedLineEndValues.x = endPoint.x + (cosTheta * lineLength);
            calculatedLineEndValues.y = endPoint.y + (sinTheta * lineLength);
        }

        return calculatedLineEndValues;
    }

    private float getLineEndLength(@NonNull PointF endPoint, @NonNull PointF previousPoint) {
        return LineEndsDrawingHelper.getLineEndLength(endPoint, previousPoint, unscaledStrokeWidth, lineLengthSlope, lineEndLengthConstantTerm);
    }

    private void drawLineEnd(Canvas canvas, Paint paint, @Nullable Paint fillPaint, float drawingScale, LineEndType lineEndType, PointF point, float lineEndLength, float angle) {
        if (points.size() < 2) {
            return;
        }
        final Path lineEndPathUnscaled = LineEndsDrawingHelper.createLineEndPath(lineEndType, unscaledStrokeWidth, lineEndLength);
        Matrix lineEndsTransformMatrix = new Matrix();
        lineEndsTransformMatrix.setScale(drawingScale, drawingScale);
        // The end shape is built around the origin, so the order is to scale it, rotate it to the
        // end's angle, then move it to the scaled end point.
        lineEndsTransformMatrix.postRotate((float) Math.toDegrees(angle));
        lineEndsTransformMatrix.postTranslate(point.x * drawingScale, point.y * drawingScale);

        DrawingUtils.transformPath(lineEndPathUnscaled, pathScratch, lineEndsTransformMatrix);
        // The paint's path effect and cap are saved and cleared so the end shape is drawn solid
        // with square corners, then restored for later strokes with this paint.
        PathEffect pathEffect = paint.getPathEffect();
        Paint.Cap cap = paint.getStrokeCap();
        paint.setPathEffect(null);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        // Fill is drawn only for filled end types with a fill paint whose colour is not fully
        // transparent, before the outline so the outline stays on top.
        if (fillPaint != null && LineEndsDrawingHelper.isLineEndFilled(lineEndType) && fillPaint.getColor() != Color.TRANSPARENT) {
            canvas.drawPath(pathScratch, fillPaint);
        }
        canvas.drawPath(pathScratch, paint);
        paint.setPathEffect(pathEffect);
        paint.setStrokeCap(cap);
    }
}
