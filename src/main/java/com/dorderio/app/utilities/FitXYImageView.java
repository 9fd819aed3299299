/*
 * Measures an image view so it spans the offered width and gets a height that follows the
 * drawable's proportions, clamped to a ratio band. Without a drawable it falls back to the
 * parent's measuring.
 */
package com.dorderio.app.utilities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.dorderio.app.layout.ImageRatios;
import com.dorderio.core.view.RoundedImageView;

/**
 * Image view that takes the full measured width and derives its height from the
 * drawable's aspect ratio, keeping the width/height ratio between a lower limit and 2.
 */
public final class FitXYImageView extends RoundedImageView {
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable dr = getDrawable();
        if (dr != null) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            // Height scaled from the width by the drawable's intrinsic aspect, rounded up.
            int h = (int) Math.ceil((float) w * dr.getIntrinsicHeight() / (float) dr.getIntrinsicWidth());
            float whRatio = (float) w / h;
            double maxRatio = ImageRatios.min();
            // Example: w=1000 with a 1000x300 drawable gives h=300, ratio 3.33 > 2, so the
            // measured height becomes 500.
            if (whRatio > 2) {
                setMeasuredDimension(w, (int) (w / 2f));
            } else if (whRatio < maxRatio) {
                setMeasuredDimension(w, (int) (w / maxRatio));
            } else {
                setMeasuredDimension(w, h);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public FitXYImageView(Context context) {
        super(context);
    }

    public FitXYImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitXYImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
