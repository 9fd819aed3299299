/*
 * Color swatch built on GradientDrawable with a border stroke and an optional corner radius. At
 * draw time it can be shifted left or right by the selection border width, with cutLeft and
 * cutRight choosing the direction.
 */
package com.pspdfkit.internal.views.drawables;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

/**
 * Drawable for Annotation Properties color picker. Optional styling parameters to match rounded picker setting.
 */

public class RoundedBorderedColorDrawable extends GradientDrawable {

    private final boolean rounded;
    private final boolean cutLeft;
    private final boolean cutRight;
    private final int selectedBorderPaintWidth;

    public RoundedBorderedColorDrawable(@ColorInt int color, @IntRange(from = 0) int width, @IntRange(from = 0) int height,
                                        @NonNull Paint borderPaint, @NonNull Paint selectedPaint, @FloatRange(from = 0.0f) float radius,
                                        boolean rounded, boolean cutLeft, boolean cutRight) {
        selectedBorderPaintWidth = (int) selectedPaint.getStrokeWidth();
        this.rounded = rounded;
        this.cutLeft = cutLeft;
        this.cutRight = cutRight;
        this.setColor(color);
        this.setBounds(0, 0, width, height);
        if (rounded) this.setCornerRadius(radius);
        // Half the border width is used after an int cast and integer division, e.g. 5.0 becomes
        // 2.
        this.setStroke((int) (borderPaint.getStrokeWidth()) / 2, borderPaint.getColor());
    }


    @Override
    public void draw(Canvas canvas) {
        if (!rounded) {
            // Square mode works out the bounds again from the canvas clip on every draw, e.g. clip
            // 0..100 with width 4 insets to 4..96, and cutLeft shifts that to 0..92, flush with
            // the left edge.
            Rect bounds = new Rect(canvas.getClipBounds());
            bounds.inset(selectedBorderPaintWidth, selectedBorderPaintWidth);
            if (cutLeft) {
                bounds.offset(-selectedBorderPaintWidth, 0);
            }
            if (cutRight) {
                bounds.offset(selectedBorderPaintWidth, 0);
            }
            this.setBounds(bounds);
        } else {
            // Rounded mode keeps the constructor bounds and shifts the canvas itself.
            if (cutLeft) {
                canvas.translate(-selectedBorderPaintWidth, 0);
            }
            if (cutRight) {
                canvas.translate(selectedBorderPaintWidth, 0);
            }
        }
        super.draw(canvas);
    }
}
