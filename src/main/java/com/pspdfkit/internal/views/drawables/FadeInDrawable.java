/*
 * Shows a bitmap that fades in over FADE_DURATION_MS, counted from construction, and draws an
 * optional placeholder beneath it while the fade lasts. Each draw call computes progress from
 * elapsed uptime, so the fade advances only as often as the drawable is redrawn. Once it
 * completes, fading is switched off and the placeholder reference is dropped.
 */
package com.pspdfkit.internal.views.drawables;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A {@link BitmapDrawable} extension that right from the beginning can display a placeholder
 * drawable and seamlessly fade the bitmap in during {@link #FADE_DURATION_MS}.
 */
public class FadeInDrawable extends BitmapDrawable {

    private static final int FADE_DURATION_MS = 100;

    /**
     * Alpha requested through setAlpha. The fade scales it on each frame, so it is stored apart
     * from the alpha held by the superclass.
     */
    private int alpha = 0xff;
    private boolean fading;

    @Nullable
    private Drawable placeholder;

    private final long startTimeMillis;

    public FadeInDrawable(@NonNull Resources resources, @NonNull Bitmap bitmap, @Nullable Drawable placeholder,
                          boolean fading) {
        super(resources, bitmap);

        // Don't even retain the reference to the placeholder, unless we're still fading.
        if (fading) {
            this.placeholder = placeholder;
        }
        this.fading = fading;
        this.startTimeMillis = SystemClock.uptimeMillis();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Nothing is drawn if the bitmap is missing or has been recycled.
        if (getBitmap() == null || getBitmap().isRecycled()) {
            return;
        }

        if (!fading) {
            super.draw(canvas);
            return;
        }

        // Progress counts up from 0, e.g. 50 ms after construction gives 0.5 and a bitmap alpha of
        // 127 when alpha is 255.
        float fadeFactor = (float) (SystemClock.uptimeMillis() - startTimeMillis) / (float) FADE_DURATION_MS;
        boolean keepFading = fadeFactor < 1.f;
        if (!keepFading) {
            fading = false;
            placeholder = null;
            super.draw(canvas);
        } else {
            if (placeholder != null) {
                placeholder.draw(canvas);
            }
            super.setAlpha((int) (fadeFactor * alpha));
            super.draw(canvas);
            // Puts back the requested alpha so the temporary fade value does not stay on the
            // bitmap paint.
            super.setAlpha(alpha);
        }
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        if (placeholder != null) {
            // Gives the placeholder the same bounds as the bitmap so it sits exactly underneath.
            placeholder.setBounds(bounds);
        }
        super.onBoundsChange(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        if (placeholder != null) {
            placeholder.setAlpha(alpha);
        }
        super.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        super.setColorFilter(cf);
        if (placeholder != null) {
            placeholder.setColorFilter(cf);
        }
    }
}
