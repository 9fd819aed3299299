package com.pspdfkit.internal.views.drawables;

import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

/**
 * Provides an actual color drawable filling the rectangle with a given color and bounds.
 */
public class BorderedColorDrawable extends GradientDrawable {

    /**
     * @param color The desired color to set as the background color.
     * @param width The desired width to set as the background size.
     * @param height The desired height to set as the background size.
     * @param paint Paint to get border color from.
     */
    public BorderedColorDrawable(@ColorInt int color, @IntRange(from = 0) int width, @IntRange(from = 0) int height, @NonNull Paint paint) {
        setColor(color);
        setBounds(0, 0, width, height);
        // The stroke width is truncated to whole pixels (2.7 becomes 2). The paint is read only
        // once, so later changes to it are not reflected.
        setStroke((int) paint.getStrokeWidth(), paint.getColor());
    }

}
