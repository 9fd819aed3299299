/*
 * Image view that can clip its content to a rounded rectangle. Each constructor reads an optional
 * cornerRadius attribute in pixels. When that radius is positive, onDraw rebuilds a rounded-rect
 * path sized to the current view and clips the canvas with it before normal image drawing runs.
 */
package com.dorderio.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.dorderio.core.R;
import com.dorderio.core.base.ViewSetup;

public class RoundedImageView extends AppCompatImageView {
    /**
     * Path and bounds are kept as fields and reused on each draw rather than allocated per frame.
     */
    public final Path path = new Path();
    public final RectF bounds = new RectF();

    public float cornerRadius;

    @SuppressWarnings("ConstantConditions")
    public RoundedImageView(Context context) {
        super(context, null, 0);
        // With null attrs nothing is read, so cornerRadius stays 0 and no clipping happens.
        readAttributes(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        readAttributes(context, attrs);
    }

    @SuppressWarnings("SameParameterValue")
    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    public final void readAttributes(Context context, AttributeSet attrs) {
        ViewSetup.prepare();
        // In edit mode attributes are skipped, so previews draw unclipped.
        if (attrs != null && !isInEditMode()) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
            cornerRadius = a.getDimensionPixelSize(R.styleable.RoundedImageView_cornerRadius, 0);
            // The TypedArray must be recycled once its values are read.
            a.recycle();
        }
    }

    @Override
    public void onDraw(@SuppressWarnings("NullableProblems") Canvas canvas) {
        if (cornerRadius > 0) {
            // left and top stay 0, so the rect covers the whole view at its current size.
            bounds.right = getWidth();
            bounds.bottom = getHeight();
            path.reset();
            path.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
            // Clipping before super.onDraw makes the image drawing itself respect the rounded
            // corners.
            canvas.clipPath(path);
        }

        super.onDraw(canvas);
    }
}
