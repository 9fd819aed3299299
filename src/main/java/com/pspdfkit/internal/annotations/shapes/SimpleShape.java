/*
 * Builds and draws a rectangle or an ellipse from one bounding rectangle, which is either set
 * directly or grown from touch points through addPoint. Each draw rebuilds a path from that
 * rectangle, inset by half the stroke width, and picks a cloudy or plain outline from the border
 * effect. It then fills, strokes and finally draws an optional measurement label. The rectangle,
 * the label text and a flag saying whether the label fits inside are shared state. addPoint and
 * setRect change the rectangle, updateMeasurementValueText recomputes the label and fit from it,
 * and drawInner reads them all.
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
import android.graphics.RectF;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.annotations.shapes.helpers.RoundedRectPathFactory;
import com.pspdfkit.internal.utilities.DrawingUtils;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.utilities.measurements.MeasurementHelpersKt;
import com.pspdfkit.internal.utilities.measurements.MeasurementLabelValue;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

import java.util.Arrays;
import java.util.List;

/**
 * Draws a rectangle or an ellipse with a border of a given thickness.
 */
public class SimpleShape extends BorderShape {

    /**
     * Smallest side, in PDF units, that a newly started shape gets; addPoint converts it to view
     * units.
     */
    private static final float DEFAULT_MIN_PDF_SIZE = 32;

    /**
     * Type of the shape.
     */
    public enum Type {
        SQUARE,
        CIRCLE
    }

    /**
     * Fixed at construction; selects rectangle or ellipse geometry for both drawing and
     * measurement.
     */
    @NonNull private final Type type;

    /**
     * Bounds of the shape, kept sorted so left <= right and top <= bottom; drawing multiplies it
     * by the scale passed to drawInner.
     */
    @NonNull private final RectF rect = new RectF();
    /**
     * The path, its scaled copy, the matrix and the inset rectangle are fields that drawInner
     * resets and refills on every call.
     */
    @NonNull private final Path path = new Path();
    @NonNull private final Path scaledPath = new Path();
    @NonNull private final Matrix pathTransformation = new Matrix();
    @NonNull private final RectF drawnRect = new RectF();
    /**
     * A value of -1 in either coordinate marks that addPoint has not yet recorded a starting
     * point.
     */
    private float startX = -1, startY = -1;

    /**
     * Becomes true once setRect or addPoint has produced a rectangle; isShapeValid reports it.
     */
    private boolean isValidShape = false;
    @NonNull private final Rect reuseRect = new Rect();
    /**
     * Cached result of checkIfMeasurementValueFitsInsideShape, recomputed whenever the label text
     * changes and read by drawMeasurementText.
     */
    private boolean measurementTextFitsInside = false;

    public SimpleShape(@NonNull Type type) {
        // Uses color and fill 0, stroke width 1, full opacity and a solid border.
        this(0, 0, 1.0f, 1.0f, BorderStylePreset.SOLID, type);
    }

    public SimpleShape(
            @ColorInt final int color,
            @ColorInt final int fillColor,
            final float strokeWidth,
            @FloatRange(from = 0, to = 1) final float alpha,
            @NonNull final BorderStylePreset borderStylePreset,
            @NonNull final Type type) {

        super(color, fillColor, strokeWidth, alpha, borderStylePreset);
        this.type = type;
    }

    public void setRect(@NonNull final RectF rect) {
        setRect(rect.left, rect.top, rect.right, rect.bottom);
    }

    public void setRect(float left, float top, float right, float bottom) {
        rect.set(left, top, right, bottom);
        // Sorting lets callers pass corners in any order: (50, 80, 10, 20) becomes (10, 20, 50,
        // 80). The shape is marked valid even with zero width or height, and drawInner then draws
        // nothing.
        rect.sort();
        isValidShape = true;
    }

    @NonNull
    public RectF getRect() {
        // Returns the internal rectangle itself, not a copy, so edits made through it bypass
        // setRect and the measurement update.
        return rect;
    }

    /**
     * Return the type of the shape.
     */
    @NonNull
    public Type getType() {
        return type;
    }

    @Override
    public void addPoint(@NonNull final PointF point, @NonNull final Matrix pdfToViewMatrix, float currentPageScale) {
        // The first call only records the start point; later calls build the rectangle from that
        // point to the new one.
        if (startX == -1 || startY == -1) {
            startX = point.x;
            startY = point.y;
        } else {
            // Both the minimum size and the stroke width go from PDF units to unscaled view units
            // by dividing by the page scale.
            final float minPointsDiff = TransformationUtils.convertPdfSizeToViewSize(DEFAULT_MIN_PDF_SIZE, pdfToViewMatrix) / currentPageScale;
            float strokeWidth = TransformationUtils.convertPdfSizeToViewSize(getStrokeWidth(), pdfToViewMatrix) / currentPageScale;
            if (hasCloudyBorderEffect()) {
                // A cloudy border reaches outward by its arc radius, so that radius is added to
                // the stroke before the minimum size is computed.
                strokeWidth += CloudyBorderPathFactory.getArcRadius(unscaledBorderEffectIntensity);
            }
            // We need to calculate the diameter from the strokeWidth as it's the centerline of the drawn Path
            final float strokeThickness = strokeWidth * 2;
            // Example: a stroke of 5 gives a thickness of 10; with a 40-unit minimum from
            // DEFAULT_MIN_PDF_SIZE, the shape must be at least 40 wide and 40 high.
            final float minStartingShapeSize = Math.max(strokeThickness, minPointsDiff);
            // The rectangle follows the pointer only once it is at least the minimum away on both
            // axes; smaller moves leave an already valid rectangle unchanged.
            if (Math.abs(point.x - startX) >= minStartingShapeSize
                    && Math.abs(point.y - startY) >= minStartingShapeSize) {
                rect.set(startX, startY, point.x, point.y);
                rect.sort();
                isValidShape = true;
            } else if (!isValidShape) {
                // Before any valid rectangle exists, a minimum-size square is placed toward the
                // pointer. Start (100, 100), point (90, 130) and minimum 40 give (100, 100, 60,
                // 140), which sorts to (60, 100, 100, 140).
                final float directionX = point.x < startX ? -1f : 1f;
                final float directionY = point.y < startY ? -1f : 1f;
                // We click with a single tap and want to register the minimum possible shape.
                // Since no points have been registered yet we need to manually make this
                // shape draw-able.
                rect.set(
                        startX,
                        startY,
                        startX + (directionX * minStartingShapeSize),
                        startY + (directionY * minStartingShapeSize));
                rect.sort();
                isValidShape = true;
            }
            // Runs for every point after the first, whether or not the rectangle changed.
            updateMeasurementValueText();
        }
    }

    @Override
    public boolean isShapeValid() {
        return isValidShape;
    }

    @Override
    public void drawInner(@NonNull final Canvas canvas, @NonNull final Paint outlinePaint, @Nullable final Paint fillPaint, float scale) {
        // A degenerate rectangle draws nothing, not even the measurement label.
        if (rect.width() <= 0 || rect.height() <= 0) {
            return;
        }
        path.reset();

        drawnRect.set(rect);
        // shrink the area for the line width, otherwise it gets clipped.
        drawnRect.inset(unscaledStrokeWidth / 2, unscaledStrokeWidth / 2);
        // When the stroke is wider than the shape, the inset leaves a negative width, and
        // insetting by (width - 1) grows it back. The new width is 2 minus the old one, so -6
        // becomes 8.
        if (drawnRect.width() <= 0) {
            drawnRect.inset(drawnRect.width() - 1, 0);
        }
        if (drawnRect.height() <= 0) {
            drawnRect.inset(0, drawnRect.height() - 1);
        }
        drawnRect.sort();

        switch (type) {
            case SQUARE:
                if (hasCloudyBorderEffect()) {
                    CloudyBorderPathFactory.createCloudyBorderPathForRectangle(drawnRect, unscaledBorderEffectIntensity, path);
                } else {
                    RoundedRectPathFactory.createRoundedRectPath(drawnRect, 0, 0, path);
                }
                break;

            case CIRCLE:
                if (hasCloudyBorderEffect()) {
                    CloudyBorderPathFactory.createCloudyBorderPathForEllipse(drawnRect, unscaledBorderEffectIntensity, path);
                } else {
                    // Corner radii of half the width and half the height turn the rounded
                    // rectangle into an ellipse.
                    RoundedRectPathFactory.createRoundedRectPath(drawnRect, drawnRect.width() / 2, drawnRect.height() / 2, path);
                }
                break;

            default:
                throw new IllegalStateException("Shape type is not implemented: " + type);
        }

        // The saved count lets one restoreToCount undo both this save and the optional layer
        // below.
        int canvasClipCount = canvas.save();
        // When alpha is below 1, drawing goes into an offscreen layer bounded by the current clip.
        // The CLEAR pass in drawOutlinePath then erases only this layer's fill, not page content
        // already on the canvas.
        if (getAlpha() < 1.0f) {
            // Get current clip bounds, not matrix is set, so we should be fine to just use it.
            if (canvas.getClipBounds(reuseRect)) {
                canvas.saveLayer(reuseRect.left, reuseRect.top, reuseRect.right, reuseRect.bottom, null);
            } else {
                // No clip bounds, so the layer covers the whole canvas.
                canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null);
            }
        }

        // The path stays in unscaled coordinates; when scale is not 1, a scaled copy is drawn and
        // the path itself is left unchanged.
        if (scale != 1.0f) {
            pathTransformation.setScale(scale, scale);
            DrawingUtils.transformPath(path, scaledPath, pathTransformation);
            // Fill the path
            if (fillPaint != null) {
                canvas.drawPath(scaledPath, fillPaint);
            }
            // Draw outline
            drawOutlinePath(canvas, scaledPath, outlinePaint, fillPaint);
        } else {
            // Fill the path
            if (fillPaint != null) {
                canvas.drawPath(path, fillPaint);
            }
            // Draw outline
            drawOutlinePath(canvas, path, outlinePaint, fillPaint);
        }

        // Composites the layer, if one was pushed, before the label is drawn, so the label lands
        // outside the layer.
        canvas.restoreToCount(canvasClipCount);

        drawMeasurementText(canvas, scale);
    }

    @Override
    public void setMeasurementValueText(@NonNull String measurementValueText) {
        super.setMeasurementValueText(measurementValueText);
        // The fit depends on the new text's measured bounds, so it is checked again here.
        measurementTextFitsInside = checkIfMeasurementValueFitsInsideShape();
    }

    @Override
    public void updateMeasurementValueText() {
        // Without measurement properties or a positive page scale, no label is computed and the
        // previous text is kept.
        if (measurementProperties == null || currentPageScale <= 0) {
            return;
        }

        @Nullable MeasurementLabelValue measurementLabelValue = null;
        switch (type) {
            case SQUARE:
                // The four corners, in the order top-left, top-right, bottom-right, bottom-left,
                // go to the helper together with the page scale and the PDF-to-view matrix.
                final List<PointF> points = Arrays.asList(
                        new PointF(rect.left, rect.top),
                        new PointF(rect.right, rect.top),
                        new PointF(rect.right, rect.bottom),
                        new PointF(rect.left, rect.bottom)
                );
                measurementLabelValue = MeasurementHelpersKt.viewPointsToMeasurementLabelValue(
                        measurementProperties,
                        currentPageScale,
                        points,
                        pdfPointsToPageViewTransformation);
                break;

            case CIRCLE:
                // We have to un-scale the bounds, because now they are in a scaled PDF view coordinates.
                final float unzoomScale = TransformationUtils.getScaleXFromPdfTransformationMatrix(pdfPointsToPageViewTransformation) / currentPageScale;
                final float unzoomedRectWidth = rect.width() / unzoomScale;
                final float unzoomedRectHeight = rect.height() / unzoomScale;
                measurementLabelValue = MeasurementHelpersKt.circleSizeToAreaLabelValue(measurementProperties,
                        unzoomedRectWidth, unzoomedRectHeight);
                break;

            default:
                // We are not supposed to measure these shapes.
                break;
        }

        // A null result leaves the displayed text and the fit flag unchanged.
        if (measurementLabelValue != null) {
            measurementDisplayText = measurementLabelValue.getLabel();
            measurementTextFitsInside = checkIfMeasurementValueFitsInsideShape();
        }
    }

    private boolean checkIfMeasurementValueFitsInsideShape() {
        // We can only check the measurement value if we have a text paint and a display text.
        if (measurementTextPaint == null || measurementDisplayText == null) {
            return false;
        }

        // Calculate text size.
        final Rect textBounds = new Rect();
        measurementTextPaint.getTextBounds(measurementDisplayText, 0, measurementDisplayText.length(), textBounds);

        // 7pt for each side should be enough for borders, etc.
        final float insideMarginMinSize = TransformationUtils.getUnscaledViewSizeFromPdfPoints(7f, pdfPointsToPageViewTransformation, currentPageScale);
        final float totalInsideMarginMinSize = (2f * unscaledStrokeWidth) + (2f * insideMarginMinSize);

        // The text must be strictly smaller than rect minus two strokes and two margins on each
        // axis. With stroke 2 and margin 14 the total is 32, so a 100 x 50 rect fits 60 x 15 text
        // (68 > 60 and 18 > 15).
        return rect.width() - totalInsideMarginMinSize > textBounds.width()
                && rect.height() - totalInsideMarginMinSize > textBounds.height();
    }

    private void drawMeasurementText(@NonNull final Canvas canvas, float scale) {
        // All three must be set; a shape without measurement properties draws no label.
        if (measurementTextPaint == null || measurementProperties == null || measurementDisplayText == null) {
            return;
        }

        // Draw measurement text only if it fits inside the shape.
        if (measurementTextFitsInside) {
            drawMeasurementTextOnShape(measurementDisplayText, canvas, scale);
        } else {
            // Draw empty text.
            drawMeasurementTextOnShape("", canvas, scale);
        }
    }

    private void drawMeasurementTextOnShape(@NonNull final String measurementValueText,
                                            @NonNull final Canvas canvas, float scale) {
        if (measurementTextPaint == null) {
            return;
        }

        // The label anchors at rect's center. Its baseline moves down by half the text size, then
        // back up by 3 PDF points converted to view units.
        final float unscaledYOffset = TransformationUtils.getUnscaledViewSizeFromPdfPoints(3f, pdfPointsToPageViewTransformation, currentPageScale);
        final float xPos = rect.centerX();
        final float yPos = rect.centerY() + (measurementTextPaint.getTextSize() / 2f) - unscaledYOffset;

        canvas.save();
        // The canvas is scaled rather than the coordinates, so text position and text size scale
        // together with the shape.
        if (scale != 1.0f) {
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            canvas.concat(matrix);
        }
        canvas.drawText(measurementValueText, xPos, yPos, measurementTextPaint);
        canvas.restore();
    }

    private void drawOutlinePath(@NonNull final Canvas canvas, @NonNull final Path path, @NonNull final Paint outlinePaint, @Nullable final Paint fillPaint) {
        // Without a border, only the fill is drawn.
        if (!hasBorder()) {
            return;
        }

        // Wiping canvas before drawing the outline.
        if (fillPaint != null && getAlpha() < 1.0f) {
            // Clearing first removes the translucent fill under the stroke, so the stroke alone
            // sets those pixels instead of blending over the fill. This only happens when
            // drawInner has pushed a layer, because both check for alpha below 1.
            outlinePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPath(path, outlinePaint);
            // The mode must be reset because the same Paint then draws the real stroke and belongs
            // to the caller.
            outlinePaint.setXfermode(null);
        }
        canvas.drawPath(path, outlinePaint);
    }
}
