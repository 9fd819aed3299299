/*
 * Draws a circular badge: a radial shadow, a filled circle inset by the shadow padding, an
 * optional icon inside it and an optional stroked ring. onBoundsChange fixes the center and radius
 * from the shorter side of the bounds and derives the shadow shader and the icon bounds from them.
 * setIconDrawable and setRingColor can be called at any time and trigger a redraw.
 */
package com.pspdfkit.internal.views.drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;

import com.pspdfkit.internal.utilities.ViewUtils;

/**
 * A drawable which displays a recording annotation by drawing a circle (optional with a ring) and an icon over it.
 */
public class SoundAnnotationDrawable extends Drawable {

    /**
     * With no positions passed to RadialGradient, these colors are spread evenly from center to
     * edge. The background circle hides the dark middle, so only the fading outer band shows.
     */
    private static final int[] SHADOW_GRADIENT_COLORS = {0xFF000000, 0x80000000, 0x00000000};

    private static final int SHADOW_PADDING_DP = 4;
    private static final int ICON_PADDING_DP = 12;
    private static final int RING_WIDTH_DP = 3;
    private static final int RING_PADDING_DP = 4;

    @Px private final int shadowPadding;
    @Px private final int iconPadding;
    @Px private final int ringPadding;

    @NonNull private final Paint backgroundPaint = new Paint();
    @NonNull private final Paint shadowPaint = new Paint();
    @NonNull private final Paint ringPaint = new Paint();

    @Nullable private Drawable iconDrawable;

    private int centerX;
    private int centerY;
    private float radius;

    public SoundAnnotationDrawable(@NonNull final Context context, @ColorInt final int backgroundColor) {
        // Backing circle of the drawable.
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(backgroundColor);

        // Configure the shadow drawn around the circle.
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setDither(true);

        shadowPadding = ViewUtils.dpToPx(context, SHADOW_PADDING_DP);
        // These paddings include the shadow padding, so they are measured from the outer radius.
        iconPadding = ViewUtils.dpToPx(context, ICON_PADDING_DP) + shadowPadding;
        ringPadding = ViewUtils.dpToPx(context, RING_PADDING_DP) + shadowPadding;

        // Configure the ring drawn around the circle.
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);
        ringPaint.setDither(true);
        ringPaint.setStrokeWidth(ViewUtils.dpToPx(context, RING_WIDTH_DP));
        // Transparent means no ring; draw skips the ring until setRingColor sets another color.
        ringPaint.setColor(Color.TRANSPARENT);
    }

    @Override
    public void draw(@NonNull final Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, shadowPaint);
        canvas.drawCircle(centerX, centerY, radius - shadowPadding, backgroundPaint);

        if (iconDrawable != null) {
            iconDrawable.draw(canvas);
        }

        if (ringPaint.getColor() != Color.TRANSPARENT) {
            // The ring sits inside the background edge, e.g. at radius minus 16 px when the ring
            // and shadow paddings are 8 px each.
            canvas.drawCircle(centerX, centerY, radius - ringPadding, ringPaint);
        }
    }

    @Override
    public void onBoundsChange(@NonNull final Rect bounds) {
        super.onBoundsChange(bounds);

        centerX = bounds.centerX();
        centerY = bounds.centerY();
        // The circle fits the shorter side, e.g. bounds of 100 by 80 give a radius of 40.
        radius = Math.min(bounds.width() / 2f, bounds.height() / 2f);

        shadowPaint.setShader(new RadialGradient(centerX, centerY, radius, SHADOW_GRADIENT_COLORS, null, Shader.TileMode.CLAMP));

        if (iconDrawable != null) {
            // The icon gets a square whose half-side is radius minus iconPadding, e.g. radius 50
            // and iconPadding 32 give 18, so bounds 32..68 around a center of 50.
            int iconRadius = (int) (radius - iconPadding);
            iconDrawable.setBounds(centerX - iconRadius, centerY - iconRadius, centerX + iconRadius, centerY + iconRadius);
        }
    }

    public void setIconDrawable(@NonNull Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;

        // Before the first onBoundsChange the center and radius are still zero, which gives a
        // negative half-side. onBoundsChange recomputes these bounds once real bounds arrive.
        int iconRadius = (int) (radius - iconPadding);
        iconDrawable.setBounds(centerX - iconRadius, centerY - iconRadius, centerX + iconRadius, centerY + iconRadius);
        invalidateSelf();
    }

    public void setRingColor(@ColorInt int ringColor) {
        ringPaint.setColor(ringColor);
        invalidateSelf();
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) final int alpha) {
    }

    @Override
    public void setColorFilter(final ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
