package com.pspdfkit.internal.annotations.shapes;

import android.graphics.Matrix;
import android.graphics.PointF;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

/**
 * Line shape implementation.
 */
public class LineShape extends PolylineShape {

    public LineShape() {
        // The default line has no fill, width 1, full opacity, a solid border and no line ends.
        this(0, 0, 1f, 1f, BorderStylePreset.SOLID,
                new Pair<>(LineEndType.NONE, LineEndType.NONE));
    }

    public LineShape(@ColorInt final int fillColor, @ColorInt final int strokeColor, final float strokeThickness,
                     @FloatRange(from = 0f, to = 1f) final float alpha, @NonNull final BorderStylePreset borderStylePreset,
                     @NonNull final Pair<LineEndType, LineEndType> lineEnds) {
        super(fillColor, strokeColor, strokeThickness, alpha, borderStylePreset, lineEnds);
    }

    /**
     * Set explicit data for the line of the shape.
     *
     * @param x1 X1 to set.
     * @param y1 Y1 to set.
     * @param x2 X2 to set.
     * @param y2 Y2 to set.
     */
    public void setLine(final float x1, final float y1, final float x2, final float y2) {
        setPoints(new PointF(x1, y1), new PointF(x2, y2));
    }

    @Override
    public void addPoint(@NonNull final PointF point, @NonNull final Matrix viewToDocumentMatrix, final float offset) {
        // The first two points go through PolylineShape; after that the line keeps exactly two
        // points.
        if (points.size() < 2) {
            super.addPoint(point, viewToDocumentMatrix, offset);
        } else {
            // We only need two points, so only replace the last point.
            points.get(1).set(point);
            // The superclass is skipped in this branch, so the measurement text must be refreshed
            // here.
            updateMeasurementValueText();
        }
    }
}
