package com.pspdfkit.internal.annotations.shapes;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.utilities.DrawingUtils;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.utils.PdfUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Ink shape with special handling for lines with only one point, in order to be able
 * to render lines with one point (which are valid in PDF documents).
 */
public final class InkShape extends BaseShape {

    /**
     * Whether paths are built from cubic bezier curves.
     */
    private static final boolean USE_CUBIC_BEZIER = true;

    // Initial capacity of the points list of a curve.
    private static final int AVERAGE_POINTS_IN_ONE_CURVE = 500;

    @NonNull private final List<List<PointF>> lines = new ArrayList<>();
    private boolean isDirty;
    private final Path scaledPath = new Path();
    private final Matrix scaleTransformation = new Matrix();
    @NonNull private List<PointF> points = new ArrayList<>(AVERAGE_POINTS_IN_ONE_CURVE);
    private final Path path = new Path();

    /**
     * Constructs a new ink shape with default values.
     */
    public InkShape() {
        // Defaults are fill color 0, which the fill check treats as no fill, stroke color 0, width
        // 1 and full opacity.
        this(0, 0, 1f, 1f);
    }

    /**
     * Constructs a new ink shape.
     *
     * @param fillColor   Fill color of the ink shape.
     * @param strokeColor Line color of the ink shape.
     * @param strokeWidth Line thickness of the ink shape.
     * @param alpha       Alpha of the ink shape.
     */
    public InkShape(@ColorInt final int fillColor, @ColorInt final int strokeColor, @FloatRange(from = 1f) final float strokeWidth,
                    @FloatRange(from = 0f, to = 1f) final float alpha) {
        super(fillColor, strokeColor, strokeWidth, alpha);
        // The current stroke list is shared with lines, so points added later also appear in
        // getLines().
        lines.add(points);
    }

    @Override
    public void drawInner(@NonNull final Canvas canvas, @NonNull final Paint borderPaint, @Nullable final Paint fillPaint, final float scale) {

        // The fill covers the rectangle bounding all lines, widened by the stroke width, not the
        // ink outline.
        if ((fillPaint != null) && (getFillColor() != 0)) {
            RectF boundingBox = PdfUtils.boundingBoxFromLines(lines, borderPaint.getStrokeWidth());
            if (scale != 1.0f) {
                scaleTransformation.setScale(scale, scale);
                TransformationUtils.transformPdfRect(boundingBox, scaleTransformation);
            }
            canvas.drawRect(boundingBox, fillPaint);
        }

        for (List<PointF> l : lines) {
            // Single-point lines add no path segment, so they are drawn as dots; the round cap
            // from updatePaint makes them round.
            if (l.size() == 1) {
                PointF p = l.get(0);
                canvas.drawPoint(p.x * scale, p.y * scale, borderPaint);
            }
        }

        if (!path.isEmpty()) {
            // The path stays in unscaled coordinates; a scaled copy is made on each draw with
            // another scale.
            if (scale == 1.0f) {
                canvas.drawPath(path, borderPaint);
            } else {
                scaleTransformation.setScale(scale, scale);
                DrawingUtils.transformPath(path, scaledPath, scaleTransformation);
                canvas.drawPath(scaledPath, borderPaint);
            }
        }
    }

    @Override
    public void updatePaint(@NonNull final Paint paint, @Nullable final Paint fillPaint, final float scale) {
        super.updatePaint(paint, fillPaint, scale);
        paint.setStyle(Paint.Style.STROKE);
        // Set the stroke cap to round so single points will be round dots.
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setPathEffect(null);
    }

    @Override
    public boolean isShapeValid() {
        return !points.isEmpty();
    }

    public boolean isDirty() {
        return isDirty;
    }

    public void clearDirty() {
        isDirty = false;
    }

    @Override
    public void addPoint(@NonNull final PointF point, @NonNull final Matrix viewToDocumentMatrix, final float offset) {
        isDirty = true;
        // The first point only moves the path. With one point there is no segment, so drawInner
        // shows it as a dot.
        if (points.isEmpty()) {
            path.moveTo(point.x, point.y);
            points.add(point);
        } else {
            points.add(point);
            // From the second point on, the interpolator moves back to the first point and appends
            // curves through every stored point, so work grows with the stroke length.
            InkPathInterpolator.addCubicBezierToPath(path, points);
        }
    }

    @NonNull
    public List<List<PointF>> getLines() {
        return lines;
    }

    public void setLines(@NonNull final List<List<PointF>> newLines, @NonNull final Matrix viewToDocumentMatrix, final float offset) {
        lines.clear();
        isDirty = true;
        // The interpolator only appends, so the path must be emptied before rebuilding.
        path.reset();

        lines.addAll(newLines);
        for (List<PointF> l : newLines) {
            // Lines with fewer than two points would make the interpolator throw; single points
            // are drawn separately in drawInner.
            if (l.size() < 2) {
                continue;
            }

            InkPathInterpolator.addCubicBezierToPath(path, l);
        }
    }
}
