/*
 * Holds the shared state of annotation shapes, namely colors, stroke width, alpha, drawing
 * progress and an optional measurement label, and turns it into Paint settings before subclasses
 * render. draw and drawUnscaled both check shouldDraw, call updatePaint and then the subclass
 * drawInner, differing only in where the page scale is applied. setCurrentPageScaleAndMatrix
 * stores the PDF-to-view matrix that stroke width and label text size are converted through, and
 * setMeasurementProperties lazily creates the label paint; subclasses hook in through
 * calculateDrawingParams and updateMeasurementValueText.
 */
package com.pspdfkit.internal.annotations.shapes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.utilities.measurements.MeasurementProperties;
import com.pspdfkit.ui.fonts.Font;

public abstract class BaseShape implements Shape {
    public static final int COORDINATE_NOT_SET = -1;

    @ColorInt
    private int color;

    @NonNull
    private Shape.DrawingProgress drawingProgress = Shape.DrawingProgress.IN_PROGRESS;
    private boolean showMeasurementText;

    @Nullable
    protected String measurementDisplayText;

    @Nullable
    protected MeasurementProperties measurementProperties;

    @Nullable
    protected Paint measurementTextPaint;
    /**
     * Forces the first setCurrentPageScaleAndMatrix call to apply its matrix even when it equals
     * the identity matrix the field starts with.
     */
    private boolean transformationMatrixInitialised;

    /**
     * -1 marks a scale that has not been set yet; BaseLineShape checks for a positive value before
     * computing labels.
     */
    protected float currentPageScale = -1.0f;

    @NonNull
    protected Matrix pdfPointsToPageViewTransformation = new Matrix();

    @FloatRange(from = 0.0d, to = 1.0d)
    private float alpha;

    @ColorInt
    private int fillColor;

    @FloatRange(from = 0.0d)
    private float strokeWidth;

    public BaseShape(@ColorInt int color, @ColorInt int fillColor, @FloatRange(from = 0.0d) float strokeWidth, @FloatRange(from = 0.0d, to = 1.0d) float alpha) {
        this.measurementTextPaint = null;
        this.measurementProperties = null;
        this.showMeasurementText = true;
        this.measurementDisplayText = null;
        this.transformationMatrixInitialised = false;
        this.color = color;
        this.fillColor = fillColor;
        this.alpha = alpha;
        this.strokeWidth = strokeWidth;
    }

    /**
     * Each call returns a new Paint, so a caller can change it without affecting other callers.
     */
    @NonNull
    public static Paint getDefaultFillPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    @NonNull
    public static Paint getDefaultPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    private void updateMeasurementTextSize() {
        Paint paint = this.measurementTextPaint;
        if (paint == null) {
            return;
        }
        // The label size is 18 PDF points converted through the current matrix and page scale;
        // nothing happens until setMeasurementProperties has created the paint.
        paint.setTextSize(TransformationUtils.getUnscaledViewSizeFromPdfPoints(18.0f, this.pdfPointsToPageViewTransformation, this.currentPageScale));
    }

    public void calculateDrawingParams() {
    }

    @Override
    public final void draw(@NonNull Canvas canvas, @NonNull Paint paint, @Nullable Paint fillPaint) {
        if (shouldDraw()) {
            // Full-scale path: the stroke width stays at its converted view size and drawInner
            // gets the current page scale.
            updatePaint(paint, fillPaint, 1.0f);
            drawInner(canvas, paint, fillPaint, this.currentPageScale);
        }
    }

    @Override
    public final void drawUnscaled(@NonNull Canvas canvas, @NonNull Paint paint, @Nullable Paint fillPaint) {
        if (shouldDraw()) {
            // Unscaled path: the stroke width is divided by the page scale and drawInner gets 1,
            // e.g. a stroke converting to 6 view units at page scale 2 becomes 3.
            updatePaint(paint, fillPaint, this.currentPageScale);
            drawInner(canvas, paint, fillPaint, 1.0f);
        }
    }

    public abstract void drawInner(@NonNull Canvas canvas, @NonNull Paint paint, @Nullable Paint fillPaint, float scale);

    @FloatRange(from = 0.0d, to = 1.0d)
    public float getAlpha() {
        return this.alpha;
    }

    public int getColor() {
        return this.color;
    }

    @Override
    @NonNull
    public Shape.DrawingProgress getDrawingProgress() {
        return this.drawingProgress;
    }

    @ColorInt
    public int getFillColor() {
        return this.fillColor;
    }

    @Nullable
    public MeasurementProperties getMeasurementProperties() {
        return this.measurementProperties;
    }

    @Nullable
    public String getMeasurementValueText() {
        return this.measurementDisplayText;
    }

    public float getStrokeWidth() {
        return this.strokeWidth;
    }

    @Override
    public void hide() {
        // Only alpha changes, so color, fill color and stroke width survive and setAlpha can
        // restore visibility.
        setAlpha(0.0f);
    }

    public void setAlpha(@FloatRange(from = 0.0d, to = 1.0d) float alpha) {
        this.alpha = alpha;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public boolean setCurrentPageScaleAndMatrix(float currentPageScale, @NonNull Matrix matrix) {
        // Returns true when the scale or the matrix changed, or on the first call; only a matrix
        // change recalculates drawing params and label size, while a scale-only change just
        // reports true.
        boolean changed;
        if (this.currentPageScale != currentPageScale) {
            this.currentPageScale = currentPageScale;
            changed = true;
        } else {
            changed = false;
        }
        if (!this.transformationMatrixInitialised || !this.pdfPointsToPageViewTransformation.equals(matrix)) {
            this.transformationMatrixInitialised = true;
            // Matrix.set copies the values, so later changes to the caller's matrix do not reach
            // this shape.
            this.pdfPointsToPageViewTransformation.set(matrix);
            calculateDrawingParams();
            updateMeasurementTextSize();
            return true;
        }
        return changed;
    }

    @Override
    public void setDrawingProgress(@NonNull Shape.DrawingProgress drawingProgress) {
        this.drawingProgress = drawingProgress;
    }

    public void setFillColor(@ColorInt int fillColor) {
        this.fillColor = fillColor;
    }

    public void setMeasurementProperties(@NonNull MeasurementProperties measurementProperties) {
        // The label paint is built once, centered and using the default annotation font's
        // typeface; later calls reuse it.
        if (this.measurementTextPaint == null) {
            Paint paint = new Paint();
            this.measurementTextPaint = paint;
            paint.setAntiAlias(true);
            this.measurementTextPaint.setDither(true);
            this.measurementTextPaint.setStyle(Paint.Style.FILL);
            this.measurementTextPaint.setTextAlign(Paint.Align.CENTER);
            this.measurementTextPaint.setTypeface(((Font) Modules.getSystemFontManager().getDefaultAnnotationFont().h()).getDefaultTypeface());
        }
        // Compared by reference, so passing the same instance again skips recomputing the label
        // text.
        if (this.measurementProperties != measurementProperties) {
            this.measurementProperties = measurementProperties;
            updateMeasurementValueText();
        }
    }

    public void setMeasurementValueText(@NonNull String measurementDisplayText) {
        this.measurementDisplayText = measurementDisplayText;
    }

    public void setStrokeWidth(float strokeWidth) {
        // Drawing params are recalculated only when the width actually changes.
        if (this.strokeWidth != strokeWidth) {
            this.strokeWidth = strokeWidth;
            calculateDrawingParams();
        }
    }

    public boolean shouldDraw() {
        return true;
    }

    public boolean showMeasurementText(boolean showMeasurementText) {
        // The label text is recomputed before the flag is stored, and the return value tells
        // callers whether visibility changed.
        boolean changed = showMeasurementText != this.showMeasurementText;
        if (changed) {
            updateMeasurementValueText();
            this.showMeasurementText = showMeasurementText;
        }
        return changed;
    }

    public void updateMeasurementValueText() {
    }

    public void updatePaint(@NonNull Paint paint, @Nullable Paint fillPaint, float scale) {
        paint.setColor(getColor());
        // Alpha 0..1 maps to 0..255 with rounding, e.g. 0.5 gives round(127.5) = 128.
        paint.setAlpha(Math.round(this.alpha * 255.0f));
        paint.setStrokeWidth(TransformationUtils.convertPdfSizeToViewSize(getStrokeWidth(), this.pdfPointsToPageViewTransformation) / scale);
        if (fillPaint != null) {
            fillPaint.setColor(getFillColor());
            // A fill color whose own alpha is 0 keeps it, so a transparent fill stays invisible;
            // otherwise the fill takes the stroke alpha.
            if (Color.alpha(getFillColor()) != 0) {
                fillPaint.setAlpha(paint.getAlpha());
            }
        }
        Paint measurementTextPaint = this.measurementTextPaint;
        if (measurementTextPaint != null) {
            measurementTextPaint.setColor(paint.getColor());
            // The label shares the stroke color and alpha, and is hidden by alpha 0 rather than by
            // skipping its drawing.
            if (this.showMeasurementText) {
                this.measurementTextPaint.setAlpha(paint.getAlpha());
            } else {
                this.measurementTextPaint.setAlpha(0);
            }
        }
    }
}
