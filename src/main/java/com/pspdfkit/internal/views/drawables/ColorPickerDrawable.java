/*
 * Draws a rounded rectangle swatch of one color: a white base, the fill on top, then a thin border
 * ring around the edge. Colors with alpha below 255 get their fill from a checkerboard shader
 * sized to the current width, so translucency stays visible. onBoundsChange rebuilds the fill
 * paint and the border path on every size change. setAlpha and setColorFilter record their values
 * so that rebuild can apply them again. Only the fill paint takes alpha and color filter; the
 * white base and the border keep theirs.
 */
package com.pspdfkit.internal.views.drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.utilities.ColorUtils;
import com.pspdfkit.internal.utilities.ViewUtils;

/**
 * A color picker drawable that draws a round rectangle painted with a given color. The picker can
 * draw colors which have <255 alpha as well using a checkerboard pattern, and
 * draws a round rectangle border in a darkened version of the given color.
 */
public class ColorPickerDrawable extends Drawable {

    private static final int BORDER_RADIUS_DP = 2;

    /**
     * Created only in the constructor and only for colors whose alpha is not 255; while it is null
     * the fill is a plain solid color.
     */
    @Nullable private CheckerBoardShaderFactory checkerBoardShaderFactory;

    @NonNull private final Paint backgroundPaint = new Paint();
    @NonNull private final Paint fillPaint = new Paint();
    @NonNull private final Paint borderPaint = new Paint();

    @NonNull private final RectF bounds = new RectF();
    @NonNull private final Path borderPath = new Path();

    @ColorInt private final int fillColor;
    /**
     * Null means setAlpha was never called, so the fill keeps the alpha of its color or shader.
     */
    @Nullable private Integer alphaOverride;
    /**
     * A separate flag is needed because null is a valid argument to setColorFilter, and even a
     * null filter must replace whatever filter refreshFillPaint chose.
     */
    private boolean hasColorFilterOverride;
    @Nullable private ColorFilter colorFilterOverride;
    private final float borderRadiusPx;
    private final float borderWidth;

    public ColorPickerDrawable(@NonNull final Context context, @ColorInt final int fillColor) {
        this(context, fillColor, BORDER_RADIUS_DP);
    }

    public ColorPickerDrawable(@NonNull final Context context, @ColorInt final int fillColor, int borderRadiusDp) {
        // Setup fill color configuration: colors that are not fully opaque are drawn
        // using a checkerboard pattern.
        this.fillColor = fillColor;

        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(Color.WHITE);

        if (Color.alpha(fillColor) != 255) {
            checkerBoardShaderFactory = new CheckerBoardShaderFactory(context);
        }
        // Width 0 is passed because no bounds exist yet; onBoundsChange calls this again with the
        // real width.
        refreshFillPaint(0);

        // Configure the border to draw with a lightly darkened version of the fill color.
        borderPaint.setStyle(Paint.Style.FILL);
        borderPaint.setDither(true);
        borderPaint.setAntiAlias(true);
        // White multiplied by the darkened fill color gives that color's RGB channels, with alpha
        // at most 0xAA because MULTIPLY takes the product of both alphas.
        borderPaint.setColor(0xAAFFFFFF);
        borderPaint.setColorFilter(
            new PorterDuffColorFilter(ColorUtils.darkenColor(fillColor, 0.9f), PorterDuff.Mode.MULTIPLY));

        borderRadiusPx = ViewUtils.dpToPx(context, borderRadiusDp);
        borderWidth = ViewUtils.dpToPx(context, 1);
    }

    private void refreshFillPaint(int width) {
        // Resetting drops any alpha or color filter that setAlpha or setColorFilter put on
        // fillPaint, so they are applied again at the end.
        fillPaint.reset();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        if (checkerBoardShaderFactory == null) {
            if (Color.alpha(fillColor) == 255) {
                fillPaint.setColor(fillColor);
                fillPaint.setColorFilter(null);
            } else {
                fillPaint.setColor(0xAAFFFFFF);
                fillPaint.setColorFilter(new PorterDuffColorFilter(fillColor, PorterDuff.Mode.MULTIPLY));
            }
        } else {
            fillPaint.setShader(checkerBoardShaderFactory.getCheckerBoardShaderForWidth(width, fillColor));
        }
        if (alphaOverride != null) {
            fillPaint.setAlpha(alphaOverride);
        }
        if (hasColorFilterOverride) {
            fillPaint.setColorFilter(colorFilterOverride);
        }
    }

    @Override
    public void draw(@NonNull final Canvas canvas) {
        // The white base goes first so a translucent fill is blended over white rather than over
        // whatever lies behind the drawable; the border ring is drawn last, over the fill's edge.
        canvas.drawRoundRect(bounds, borderRadiusPx, borderRadiusPx, backgroundPaint);
        canvas.drawRoundRect(bounds, borderRadiusPx, borderRadiusPx, fillPaint);
        canvas.drawPath(borderPath, borderPaint);
    }

    @Override
    public void onBoundsChange(final Rect bounds) {
        super.onBoundsChange(bounds);

        this.bounds.set(bounds);

        refreshFillPaint(bounds.width());

        borderPath.reset();
        borderPath.addRoundRect(this.bounds, borderRadiusPx, borderRadiusPx, Path.Direction.CW);
        // With EVEN_ODD, the inner rectangle added below cuts a hole, leaving a ring borderWidth
        // wide for drawPath to fill.
        borderPath.setFillType(Path.FillType.EVEN_ODD);

        RectF innerBounds = new RectF(this.bounds);
        innerBounds.inset(borderWidth, borderWidth);

        // If the drawable is two border widths or less in either direction, no hole is cut and the
        // border paint covers the whole rectangle.
        if (innerBounds.width() > 0 && innerBounds.height() > 0) {
            // Subtracting the border width keeps the curves concentric, e.g. a 4 px radius with a
            // 2 px border gives 2 px, clamped at 0 when the border is wider than the radius.
            borderPath.addRoundRect(innerBounds, Math.max(borderRadiusPx - borderWidth, 0), Math.max(borderRadiusPx - borderWidth, 0),
                Path.Direction.CW);
        }
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) final int alpha) {
        alphaOverride = alpha;
        fillPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(final ColorFilter cf) {
        hasColorFilterOverride = true;
        colorFilterOverride = cf;
        fillPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
