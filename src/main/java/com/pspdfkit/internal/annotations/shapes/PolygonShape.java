/*
 * Draws a polygon from the inherited points list. The path is regenerated on every drawInner call,
 * either as straight segments or as a cloudy border. drawInner then runs, in order, the
 * measurement text, the fill and the outline on the canvas. When alpha is below 1, all three go
 * into one offscreen layer that is composited once. The path, its scaled copy, the matrix and the
 * clip rect are reused fields, so drawing is not reentrant.
 */
package com.pspdfkit.internal.annotations.shapes;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.utilities.DrawingUtils;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

public class PolygonShape extends BaseLineShape {

    @NonNull private final Path path = new Path();
    @NonNull private final Path scaledPath = new Path();
    @NonNull private final Matrix pathTransformation = new Matrix();
    @NonNull private final Rect reuseRect = new Rect();

    public PolygonShape() {
        this(0, 0, 1f, 1f, BorderStylePreset.SOLID);
    }

    public PolygonShape(@ColorInt final int fillColor, @ColorInt final int strokeColor, final float strokeThickness,
                        @FloatRange(from = 0f, to = 1f) final float alpha, @NonNull final BorderStylePreset borderStylePreset) {
        super(fillColor, strokeColor, strokeThickness, alpha, borderStylePreset);
    }

    /**
     * Finds the topmost point, with the smallest y and ties broken by the smaller x. The label is
     * anchored above that point by the offset.
     */
    private void drawAreaMeasurementText(@NonNull final String text, @NonNull final Canvas canvas, final float shapeScale) {
        PointF topPoint = points.get(0);
        for (PointF point : points) {
            if ((point.y < topPoint.y) || ((point.y == topPoint.y) && (point.x < topPoint.x))) {
                topPoint = point;
            }
        }

        float offset = offsetFromLineToDrawMeasurementText();

        float textStartX = topPoint.x;
        float textStartY = topPoint.y - offset;

        canvas.save();
        drawMeasurementTextOnPosition(canvas, shapeScale, text, textStartX, textStartY);
        canvas.restore();
    }

    private void drawMeasurementText(@NonNull final Canvas canvas, final float shapeScale) {
        if ((measurementDisplayText != null) && (measurementProperties != null) && (measurementTextPaint != null)) {
            // The area value is shown only once there are more than two points and the shape is
            // finished or DONE. Otherwise an empty string is drawn at the same anchor.
            if ((points.size() > 2) && (isFinished() || (getDrawingProgress() == DrawingProgress.DONE))) {
                drawAreaMeasurementText(measurementDisplayText, canvas, shapeScale);
            } else {
                drawAreaMeasurementText("", canvas, shapeScale);
            }
        }
    }

    private void drawOutlinePath(@NonNull final Canvas canvas, @NonNull final Path path, @NonNull final Paint borderPaint,
                                 @Nullable final Paint fillPaint) {
        // Inside the translucent layer, CLEAR first erases the fill under the stroke. The stroke
        // then replaces the fill rather than blending over it. This relies on the layer opened in
        // drawInner, because otherwise it would erase the page below.
        if (fillPaint != null && points.size() > 2 && getAlpha() < 1.0f) {
            borderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPath(path, borderPaint);
            borderPaint.setXfermode(null);
        }
        canvas.drawPath(path, borderPaint);
    }

    private void drawPolygonFill(@NonNull final Canvas canvas, @Nullable final Paint fillPaint, final float scale) {

        if ((fillPaint != null) && (points.size() > 2)) {
            // The scaled copy goes into scaledPath, so path itself always stays in unscaled
            // coordinates for the next use.
            if (scale != 1.0f) {
                pathTransformation.setScale(scale, scale);
                DrawingUtils.transformPath(path, scaledPath, pathTransformation);
                canvas.drawPath(scaledPath, fillPaint);
            } else {
                canvas.drawPath(path, fillPaint);
            }
        }
    }

    private void drawPolygonOutline(@NonNull final Canvas canvas, @NonNull final Paint borderPaint, @Nullable final Paint fillPaint,
                                    final float scale) {
        if (!hasBorder()) {
            return;
        }
        if (scale != 1.0f) {
            pathTransformation.setScale(scale, scale);
            DrawingUtils.transformPath(path, scaledPath, pathTransformation);
            drawOutlinePath(canvas, scaledPath, borderPaint, fillPaint);
        } else {
            drawOutlinePath(canvas, path, borderPaint, fillPaint);
        }
    }

    private void generatePolygonPath() {
        // The factory writes straight into path, and its outline uses WINDING so the overlapping
        // cloud arcs fill solidly.
        if (hasCloudyBorderEffect()) {
            CloudyBorderPathFactory.createCloudyBorderPathForPolygon(points, unscaledBorderEffectIntensity, path, isFinished());
            path.setFillType(Path.FillType.WINDING);
            return;
        }

        path.reset();
        path.moveTo(points.get(0).x, points.get(0).y);
        // The loop starts at index 0, so the first segment has zero length. Closing only when
        // finished leaves a polygon that is still being drawn open at its last point.
        for (int i = 0; i < points.size(); i++) {
            path.lineTo(points.get(i).x, points.get(i).y);
        }
        if (isFinished()) {
            path.close();
        }
        // With EVEN_ODD, regions where a self-intersecting polygon overlaps itself are left
        // unfilled.
        path.setFillType(Path.FillType.EVEN_ODD);
    }

    private float offsetFromLineToDrawMeasurementText() {
        // 14 PDF points plus the stroke width are converted into an unscaled view distance for the
        // current page scale.
        final float lineOffset = 14f;
        return TransformationUtils.getUnscaledViewSizeFromPdfPoints(getStrokeWidth() + lineOffset, pdfPointsToPageViewTransformation, currentPageScale);
    }

    @Override
    public void drawInner(@NonNull final Canvas canvas, @NonNull final Paint borderPaint, @Nullable final Paint fillPaint, final float scale) {

        // With fewer than two points there is no edge to draw, and this also keeps points.get(0)
        // below safe.
        if (points.size() < 2) {
            return;
        }

        // The path is rebuilt from the current points on every draw.
        generatePolygonPath();

        // restoreToCount(layerId) at the end pops both this save and any layer pushed below.
        int layerId = canvas.save();
        if (getAlpha() < 1.0f) {
            // getClipBounds returns false for an empty clip, and in that case the layer covers the
            // whole canvas.
            if (canvas.getClipBounds(reuseRect)) {
                canvas.saveLayer(reuseRect.left, reuseRect.top, reuseRect.right, reuseRect.bottom, null);
            } else {
                canvas.saveLayer(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight(), null);
            }
        }

        // The order matters: the text first, then the fill, then the outline last, so its CLEAR
        // pass can erase the fill beneath it.
        drawMeasurementText(canvas, scale);
        drawPolygonFill(canvas, fillPaint, scale);
        drawPolygonOutline(canvas, borderPaint, fillPaint, scale);

        canvas.restoreToCount(layerId);
    }
}
