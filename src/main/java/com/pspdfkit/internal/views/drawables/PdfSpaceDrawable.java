package com.pspdfkit.internal.views.drawables;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.ui.drawable.PdfDrawable;

/**
 * Wrapper for a {@link PdfDrawable} translating its screen space to a pdf space so the drawable doesn't have to know
 * anything about this translation and just draw starting from point (0, 0).
 */
public class PdfSpaceDrawable extends Drawable {

    private final float scale;

    @NonNull private final PdfDrawable wrapped;
    @NonNull private final Matrix pdfToViewTransformation = new Matrix();

    public PdfSpaceDrawable(@NonNull PdfDrawable wrapped, final float scale) {
        this.wrapped = wrapped;
        this.scale = scale;
    }

    @Override
    public void setAlpha(int alpha) {
        wrapped.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter cf) {
        wrapped.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return wrapped.getOpacity();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        wrapped.draw(canvas);
    }

    @Override
    public void setBounds(@NonNull final Rect bounds) {
        // The Rect overload goes through the int overload, so the matrix is recomputed either way.
        setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    @Override
    public void setBounds(final int left, final int top, final int right, final int bottom) {
        super.setBounds(left, top, right, bottom);

        // Calculate the transformation matrix right away, so we don't have to do it every time in the draw method.
        pdfToViewTransformation.reset();
        // The negative y scale flips the axis, because PDF y grows upward while view y grows
        // downward.
        pdfToViewTransformation.setScale(scale, -scale);
        // For example, with left 0, top 0, bottom 100 and scale 2, PDF (0,0) maps to view (0,100)
        // and (10,10) maps to (20,80).
        pdfToViewTransformation.postTranslate(left, bottom); // the view top is our bottom

        wrapped.updatePdfToViewTransformation(pdfToViewTransformation);
    }
}
