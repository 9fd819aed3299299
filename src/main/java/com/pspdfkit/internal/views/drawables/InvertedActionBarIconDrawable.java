/*
 * Prerenders an icon into a bitmap together with a colored circle or round rectangle. The shape is
 * painted in SRC_OUT mode, so it covers only pixels left empty and clears pixels already drawn,
 * and the icon shows as a transparent cutout in the shape. Each constructor builds the bitmap
 * once, the factory methods just call the constructors, and draw only copies that bitmap to the
 * origin. Intrinsic size equals the bitmap size, and alpha and color filter go through the single
 * paint used to draw it.
 */
package com.pspdfkit.internal.views.drawables;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Size;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.utilities.DrawingUtils;
import com.pspdfkit.internal.utilities.ViewUtils;

/**
 * Creates a circle or round rectangle drawable with the inverse colour as an icon resource that
 * will be displayed on the image.
 */
public class InvertedActionBarIconDrawable extends Drawable {

    private static final int CIRCLE_PADDING_DP = 8;
    private static final int ROUNDRECT_RADIUS_DP = 12;

    /**
     * Sized and filled in the constructor and never replaced afterwards.
     */
    @NonNull
    private final Bitmap iconBitmap;

    @NonNull
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public static InvertedActionBarIconDrawable createCircleDrawable(@NonNull Context context, @NonNull Drawable drawable,
                                                                     @ColorInt final int drawableColor) {
        return new InvertedActionBarIconDrawable(context, drawable, drawableColor);
    }

    public static InvertedActionBarIconDrawable createRoundRectDrawable(@NonNull Context context, @NonNull Drawable drawable,
                                                                        @ColorInt final int drawableColor, Size size,
                                                                        @Nullable Path stampRectPath, Paint paint, boolean paintPathUnderImage) {
        return new InvertedActionBarIconDrawable(context, drawable, drawableColor, size, stampRectPath, paint,
                paintPathUnderImage);
    }

    public InvertedActionBarIconDrawable(@NonNull Context context, @NonNull Drawable drawable,
                                         @ColorInt final int drawableColor) {
        final Bitmap bitmap = DrawingUtils.drawableToBitmap(drawable);
        final int srcWidth = bitmap.getWidth();
        final int srcHeight = bitmap.getHeight();
        final int circlePadding = ViewUtils.dpToPx(context, CIRCLE_PADDING_DP);
        // The square canvas is the icon width plus padding on both sides, e.g. a 24 px icon with
        // 16 px padding gives 56 px; the icon height plays no part.
        final int availableSize = srcWidth + 2 * circlePadding;
        final float midPoint = availableSize / 2f;

        iconBitmap = initializeIconBitmap(availableSize, availableSize);

        // Create a Canvas and draw the icon on it.
        final Canvas canvas = new Canvas(iconBitmap);
        // The icon must be drawn before the circle, since the SRC_OUT circle fills only where this
        // bitmap left pixels empty.
        canvas.drawBitmap(bitmap, (availableSize - srcWidth) / 2f, (availableSize - srcHeight) / 2f, null);

        // Fill the circle around the icon with the inverse color paint.
        canvas.drawCircle(midPoint, midPoint, midPoint, getInverseColorPaint(drawableColor));
    }

    public InvertedActionBarIconDrawable(@NonNull Context context, @NonNull Drawable drawable,
                                         @ColorInt final int drawableColor, Size size,
                                         @Nullable Path stampRectPath, Paint paint, boolean paintPathUnderImage) {
        final Bitmap bitmap = DrawingUtils.drawableToBitmap(drawable);
        final int srcWidth = bitmap.getWidth();
        final int srcHeight = bitmap.getHeight();
        iconBitmap = initializeIconBitmap(size.getWidth(), size.getHeight());

        // Create a Canvas and draw the icon on it.
        final Canvas canvas = new Canvas(iconBitmap);

        // Create alpha version of the stamp drawable color.
        final int r = Color.red(drawableColor);
        final int g = Color.green(drawableColor);
        final int b = Color.blue(drawableColor);
        final Paint background = new Paint();
        final int roundRectCorner = ViewUtils.dpToPx(context, ROUNDRECT_RADIUS_DP);
        // A fixed alpha of 240 replaces the color's own alpha, leaving the shape slightly
        // translucent.
        background.setColor(Color.argb(240, r, g, b));

        // Without paintPathUnderImage, the plain round rectangle is painted first and the icon and
        // path go over it in normal mode, so they stay visible in their own colors.
        if (!paintPathUnderImage) {
            canvas.drawRoundRect(new RectF(0, 0, size.getWidth(), size.getHeight()), roundRectCorner,
                                 roundRectCorner, background);
        }

        canvas.drawBitmap(bitmap, (size.getWidth() - srcWidth) / 2f, (size.getHeight() - srcHeight) / 2f, null);

        if (stampRectPath != null) {
            canvas.drawPath(stampRectPath, paint);
        }

        // Fill the round rectangle around the icon with the inverse color paint.
        if (paintPathUnderImage) {
            // Drawn last so SRC_OUT fills only the corners and gaps around the icon and path, and
            // clears the pixels where those were drawn.
            canvas.drawRoundRect(new RectF(0, 0, size.getWidth(), size.getHeight()), roundRectCorner,
                                 roundRectCorner, getInverseColorPaint(drawableColor));
        }
    }

    private Paint getInverseColorPaint(@ColorInt final int drawableColor) {
        // Create alpha version of the stamp drawable color.
        final int r = Color.red(drawableColor);
        final int g = Color.green(drawableColor);
        final int b = Color.blue(drawableColor);

        // Paint that only draws where the canvas is still empty.
        final Paint reversePaint = new Paint();
        reversePaint.setAntiAlias(true);
        // The inverse effect comes from the transfer mode, not the color: SRC_OUT keeps source
        // alpha times one minus destination alpha, so fully drawn pixels end up transparent.
        reversePaint.setColor(Color.argb(240, r, g, b));
        reversePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        return reversePaint;
    }

    /**
     * Also sets the drawable bounds to the bitmap size as a side effect, so a newly built drawable
     * already reports matching bounds.
     */
    private Bitmap initializeIconBitmap(final int width, final int height) {
        // Create icon Bitmap.
        setBounds(0, 0, width, height);
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Draws the bitmap at its own size at the canvas origin, so later bounds changes neither move
     * nor scale it.
     */
    @Override
    public void draw(@NonNull final Canvas canvas) {
        // Draw the prerendered icon.
        canvas.drawBitmap(iconBitmap, 0, 0, bitmapPaint);
    }

    @Override
    public int getIntrinsicHeight() {
        return iconBitmap.getHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return iconBitmap.getWidth();
    }

    @Override
    public void setAlpha(final int alpha) {
        bitmapPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(final ColorFilter cf) {
        bitmapPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
