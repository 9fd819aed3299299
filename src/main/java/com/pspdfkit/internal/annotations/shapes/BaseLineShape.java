/*
 * Keeps the editable point list of a line-like border shape and its touch state: addPoint either
 * appends or, during a drag, moves the last point, and each such change recomputes the measurement
 * label. finish ends the drag, marks the shape done and shows the label, while isShapeValid and
 * shouldDraw both require at least two points.
 */
package com.pspdfkit.internal.annotations.shapes;

import android.graphics.Matrix;
import android.graphics.PointF;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.pspdfkit.internal.utilities.measurements.MeasurementHelpersKt;
import com.pspdfkit.internal.utilities.measurements.MeasurementLabelValue;
import com.pspdfkit.internal.utilities.measurements.MeasurementProperties;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseLineShape extends BorderShape {
    private boolean isFinished;
    private boolean isTouching;
    /**
     * Threshold used by isShapeValid, fixed at 1.0 by the constructor.
     */
    private float minimumValidLineLength;

    @NonNull
    protected final List<PointF> points;

    public BaseLineShape(@ColorInt int color, @ColorInt int fillColor, @FloatRange(from = 0.0d) float strokeWidth, @FloatRange(from = 0.0d, to = 1.0d) float alpha, @NonNull BorderStylePreset borderStylePreset) {
        super(color, fillColor, strokeWidth, alpha, borderStylePreset);
        this.points = new ArrayList<>();
        this.isTouching = false;
        this.isFinished = false;
        this.minimumValidLineLength = 1.0f;
    }

    @Override
    public void addPoint(@NonNull PointF point, @NonNull Matrix matrix, float pageScale) {
        // With fewer than two points the line still needs its start and end, so points are
        // appended even while touching; the passed PointF object itself goes into the list.
        if (this.isTouching && this.points.size() >= 2) {
            // While touching, the last point follows the finger instead of adding a new one.
            this.points.get(this.points.size() - 1).set(point);
        } else {
            this.points.add(point);
        }
        updateMeasurementValueText();
    }

    public void finish() {
        this.isTouching = false;
        this.isFinished = true;
        setDrawingProgress(Shape.DrawingProgress.DONE);
        showMeasurementText(true);
    }

    @NonNull
    public List<PointF> getPoints() {
        return this.points;
    }

    public boolean isFinished() {
        return this.isFinished;
    }

    @Override
    public boolean isShapeValid() {
        if (this.points.size() < 2) {
            return false;
        }
        // Only the first two points are compared: the shape is valid when they differ by at least
        // the threshold on either axis, e.g. (0,0) and (0.5,3) pass on y while (0,0) and (0.5,0.5)
        // fail.
        return !(Math.abs(this.points.get(0).x - this.points.get(1).x) < this.minimumValidLineLength) || !(Math.abs(this.points.get(0).y - this.points.get(1).y) < this.minimumValidLineLength);
    }

    public void removeLastPoint() {
        // No-op on an empty list; the measurement label is not recomputed here.
        if (!this.points.isEmpty()) {
            List<PointF> list = this.points;
            list.remove(list.size() - 1);
        }
    }

    public void setPoints(@NonNull PointF... newPoints) {
        setPoints(Arrays.asList(newPoints));
    }

    public void setTouching(boolean isTouching) {
        this.isTouching = isTouching;
    }

    @Override
    public boolean shouldDraw() {
        return this.points.size() >= 2 && super.shouldDraw();
    }

    @Override
    public void updateMeasurementValueText() {
        MeasurementProperties measurementProperties = this.measurementProperties;
        // Skips recomputation until measurement properties exist and a positive page scale has
        // been set, since BaseShape starts the scale at -1; a null label keeps the previous text.
        if (measurementProperties != null && this.currentPageScale > 0.0f) {
            MeasurementLabelValue labelValue = MeasurementHelpersKt.viewPointsToMeasurementLabelValue(measurementProperties, this.currentPageScale, this.points, this.pdfPointsToPageViewTransformation);
            if (labelValue != null) {
                this.measurementDisplayText = labelValue.getLabel();
            }
        }
    }

    public void setPoints(@NonNull List<PointF> list) {
        // Replaces the contents in place, so the list returned by getPoints stays the same object.
        this.points.clear();
        this.points.addAll(list);
        updateMeasurementValueText();
    }
}
