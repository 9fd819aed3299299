package com.pspdfkit.internal.views.drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.utilities.ViewUtils;

/**
 * A simple drawable that draws a circle filled with a single color with an outline.
 */

public class ColorCircleDrawable extends Drawable {

    private static final int DEFAULT_BORDER_WIDTH_DP = 1;
    private static final int DEFAULT_CIRCLE_BORDER_RADIUS_DP = 10;
    private static final int DEFAULT_CIRCLE_RADIUS_DP = 8;

    /**
     * The alpha of the drawable.
     */
    @IntRange(from = 0, to = 255)
    private int alpha = 255;

    /**
     * True to draw the circle with the fill color, false to draw it as disabled.
     */
    private boolean isEnabled = true;

    /**
     * The color used to draw the outline of this shape.
     */
    @ColorInt
    private final int borderColor;

    /**
     * The color used to fill the circle.
     */
    @ColorInt
    private final int fillColor;

    /**
     * Paint used to fill the circle.
     */
    @NonNull
    private final Paint fillPaint;

    /**
     * Paint used to draw the border.
     */
    @NonNull
    private final Paint borderPaint;

    /**
     * Paint used to draw the background.
     */
    @NonNull
    private final Paint backgroundPaint;

    /**
     * Current circle radius in px. The background is drawn in a circle of radius
     * (circleRadiusPx - 1). It is drawn beneath the filled circle so its visibility depends
     * on the {@link #checkerBoardShaderFactory} returned shader and also the place where this
     * drawable will be used.
     */
    private final float circleRadiusPx;

    /**
     * Current border circle radius in px.
     */
    private final float circleBorderRadiusPx;

    /**
     * If the {@link #fillColor} is fully opaque, this will be null. Otherwise
     * it is a factory used to obtain checkerboard shaders used as paint shader when the
     * width changes.
     */
    @Nullable
    private CheckerBoardShaderFactory checkerBoardShaderFactory;

    /**
     * Constructs a filled circle drawable with the given border and fill colors and a
     * default border width.
     *
     * @param context The context to get resources from.
     * @param borderColor The border color.
     * @param colorToFill The fill color.
     */
    @NonNull
    public static ColorCircleDrawable filledCircle(@NonNull Context context, @ColorInt int borderColor, @ColorInt int colorToFill) {
        return new ColorCircleDrawable(context, borderColor, colorToFill, DEFAULT_CIRCLE_RADIUS_DP,
                DEFAULT_CIRCLE_BORDER_RADIUS_DP, DEFAULT_BORDER_WIDTH_DP);
    }

    @NonNull
    public static ColorCircleDrawable filledCircle(@NonNull Context context, @ColorInt int borderColor, @ColorInt int colorToFill, float circleRadiusDp, float borderCircleRadiusDp, float borderWidthDp) {
        return new ColorCircleDrawable(context, borderColor, colorToFill, circleRadiusDp, borderCircleRadiusDp, borderWidthDp);
    }

    /**
     * Constructs a border circle drawable with the given border color and border width, but without fill.
     *
     * @param context The context to get resources from.
     * @param borderColor The border color.
     * @param borderCircleRadiusDp The border circle radius in dps.
     * @param borderWidthDp The border width in dps.
     */
    @NonNull
    public static ColorCircleDrawable borderCircle(@NonNull Context context, @ColorInt int borderColor, float borderCircleRadiusDp, float borderWidthDp) {
        // With a transparent fill and radius 0, only the border ring is visible. Alpha 0 still
        // creates the checkerboard factory.
        return new ColorCircleDrawable(context, borderColor, Color.TRANSPARENT, 0,
                borderCircleRadiusDp, borderWidthDp);
    }

    private ColorCircleDrawable(@NonNull Context context, @ColorInt int borderColor, @ColorInt int fillColor, float circleRadiusDp, float borderCircleRadiusDp, float borderWidthDp) {
        this.borderColor = borderColor;
        this.fillColor = fillColor;

        this.fillPaint = new Paint();
        this.borderPaint = new Paint();
        this.backgroundPaint = new Paint();

        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(ViewUtils.dpToPx(context, borderWidthDp));
        borderPaint.setAntiAlias(true);

        // Background paint is used below the checker board background to remove the transparency effect.
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(Color.WHITE);

        this.circleRadiusPx = ViewUtils.dpToPx(context, circleRadiusDp);
        this.circleBorderRadiusPx = ViewUtils.dpToPx(context, borderCircleRadiusDp);

        // If the fill color is not fully opaque, get the fill paint shader from the
        // checker board shader factory.
        if (Color.alpha(fillColor) != 255) {
            checkerBoardShaderFactory = new CheckerBoardShaderFactory(context);
        }

        refreshPaint();
    }

    /**
     * Configure the drawing paints using the current state.
     */
    private void refreshPaint() {
        // reset clears any earlier shader or color, and with them the style and anti-aliasing,
        // which is why those are set again.
        ColorFilter colorFilter = fillPaint.getColorFilter();
        fillPaint.reset();
        fillPaint.setColorFilter(colorFilter);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        if (checkerBoardShaderFactory == null) {
            fillPaint.setColor(fillColor);
        } else {
            // The shader depends on the current bounds width. Before bounds are set the width is
            // 0, so the small tiles are used until onBoundsChange rebuilds it.
            fillPaint.setShader(
                    checkerBoardShaderFactory.getCheckerBoardShaderForWidth(getBounds().width(),
                            fillColor));
        }
        // Alpha must be applied after setColor, because setColor overwrites the paint's alpha with
        // the color's own.
        fillPaint.setAlpha(alpha);
        borderPaint.setAlpha(alpha);
        // setColor resets the background to full opacity, so the drawable's alpha never dims it.
        // Disabled state shows gray beneath the fill.
        backgroundPaint.setColor(isEnabled ? Color.WHITE : Color.GRAY);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        int width = getBounds().width();
        int height = getBounds().height();
        float centerX = getBounds().left + width / 2f;
        float centerY = getBounds().top + height / 2f;

        // Draw the drawable background - needed when the circle fill color is not opaque.
        canvas.drawCircle(centerX, centerY, circleRadiusPx - 1, backgroundPaint);

        // Draw the actual filled circle.
        canvas.drawCircle(centerX, centerY, circleRadiusPx, fillPaint);

        // And finally draw the circle border if needed.
        if (circleBorderRadiusPx > 0f) {
            canvas.drawCircle(centerX, centerY, circleBorderRadiusPx, borderPaint);
        }
    }

    @Override public int getAlpha() {
        return alpha;
    }

    @ColorInt
    public int getBorderColor() {
        return borderColor;
    }

    @ColorInt
    public int getFillColor() {
        return fillColor;
    }

    @Override public int getOpacity() {
        // Always reported as translucent, since alpha and checkerboard fills can let content show
        // through.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isStateful() {
        // Must be stateful, or onStateChange would never receive the enabled state.
        return true;
    }

    @Override public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Refresh the fill shader provided by the #checkerBoardShaderFactory when the width
        // changes (only necessary if the fill color is not opaque and
        // #checkerBoardShaderFactory is not null).
        refreshPaint();
    }

    /**
     * Called when the state changes, so we can also change the drawable accordingly.
     * @param stateSet All states applied to this drawable.
     * @return True if the drawable changed due to the state change, false otherwise.
     */
    @Override public boolean onStateChange(int[] stateSet) {
        // The drawable counts as disabled unless state_enabled is present. It returns true only
        // when the enabled flag flips, though the paints are refreshed on every call.
        boolean changed = false;

        // Check the states for if the button is enabled or disabled and change the drawable based
        // on these settings. This drawable doesn't work without states.
        boolean newStateIsEnabled = false;
        for (int state : stateSet) {
            if (state == android.R.attr.state_enabled) {
                newStateIsEnabled = true;
                break;
            }
        }

        // Update drawable state depending on enabled or disabled state.
        if (newStateIsEnabled != isEnabled) {
            changed = true;
        }

        isEnabled = newStateIsEnabled;
        refreshPaint();

        return changed;
    }

    @Override public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        this.alpha = alpha;
        refreshPaint();

        // Alpha changes are redrawn right away.
        invalidateSelf();
    }

    @Override public void setColorFilter(ColorFilter colorFilter) {
        // Only the fill paint is filtered; the border and background keep their colors.
        fillPaint.setColorFilter(colorFilter);
    }
}
