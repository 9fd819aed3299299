package com.pspdfkit.internal.views.drawables;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.pspdfkit.internal.utilities.ViewUtils;

/**
 * A utility class that can be used to create the checkerboard backgrounds for the transparent fill
 * parts of some elements.
 */
// package private
class CheckerBoardShaderFactory {

    /**
     * The size of checkerboard tiles (dp) that are used starting from a specific width
     * threshold (see {@link #SMALL_CHECKER_BOARD_WIDTH_THRESHOLD_DP}.
     */
    public static final int LARGE_CHECKER_BOARD_SIZE_DP = 8;

    /**
     * The size of checkerboard tiles (dp) that are used when we didn't reach the width
     * threshold (see {@link #SMALL_CHECKER_BOARD_WIDTH_THRESHOLD_DP}.
     */
    public static final int SMALL_CHECKER_BOARD_SIZE_DP = 3;

    /**
     * Width threshold in dp. If the width is less than this value, the {@link CheckerBoardShaderFactory#SMALL_CHECKER_BOARD_SIZE_DP}
     * tile size is used when calling {@link #getCheckerBoardShaderForWidth(int, int)}. Otherwise
     * {@link CheckerBoardShaderFactory#LARGE_CHECKER_BOARD_SIZE_DP} is used.
     */
    public static final int SMALL_CHECKER_BOARD_WIDTH_THRESHOLD_DP = 36;

    /**
     * Width threshold (px).
     */
    private final int smallCheckerBoardWidthThresholdPx;

    /**
     * Small checkerboard tile size (px).
     */
    private final int smallCheckerBoardSizePx;

    /**
     * Large checkerboard tile size (px).
     */
    private final int largeCheckerBoardSizePx;

    public CheckerBoardShaderFactory(@NonNull Context context) {
        smallCheckerBoardWidthThresholdPx = ViewUtils.dpToPx(context, SMALL_CHECKER_BOARD_WIDTH_THRESHOLD_DP);
        smallCheckerBoardSizePx = ViewUtils.dpToPx(context, SMALL_CHECKER_BOARD_SIZE_DP);
        largeCheckerBoardSizePx = ViewUtils.dpToPx(context, LARGE_CHECKER_BOARD_SIZE_DP);
    }

    /**
     * Builds a 2*borderSize square tile with dark squares in the top-left and bottom-right
     * quadrants, then covers the whole tile with the color. For example, borderSize 3 gives a 6x6
     * bitmap with squares at (0,0)-(3,3) and (3,3)-(6,6). borderSize must be at least 1, because
     * createBitmap rejects a zero size.
     */
    @NonNull
    public static BitmapShader getCheckerBoardShader(@IntRange(from = 1) int borderSize, @ColorInt int color) {
        // Draw the checkerboard pattern.
        final int checkerBoardSize = borderSize * 2;
        Bitmap checkerBoardBitmap = Bitmap.createBitmap(checkerBoardSize, checkerBoardSize, Bitmap.Config.ARGB_8888);
        Paint checkerBoardPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        checkerBoardPaint.setStyle(Paint.Style.FILL);
        checkerBoardPaint.setColor(0x22000000);
        Canvas checkerBoardCanvas = new Canvas(checkerBoardBitmap);
        Rect checkerBoardCanvasRect = new Rect(0, 0, borderSize, borderSize);
        checkerBoardCanvas.drawRect(checkerBoardCanvasRect, checkerBoardPaint);
        // Shifts the square diagonally into the bottom-right quadrant.
        checkerBoardCanvasRect.offset(borderSize, borderSize);
        checkerBoardCanvas.drawRect(checkerBoardCanvasRect, checkerBoardPaint);
        checkerBoardCanvasRect.set(0, 0, checkerBoardSize, checkerBoardSize);
        // The color is painted over the checks. An opaque color hides them, while a translucent
        // one lets them show through.
        checkerBoardPaint.setColor(color);
        checkerBoardCanvas.drawRect(checkerBoardCanvasRect, checkerBoardPaint);
        // REPEAT on both axes turns the single tile into a continuous pattern.
        return new BitmapShader(checkerBoardBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    /**
     * Create a checkerboard shader not larger than a fraction of a specified width.
     *
     * @param maxWidth Maximum width for the checkerboard background. This is used to compute
     *                 a borderSize, i.e. a tile size for the background. The actual size of the
     *                 generated tile is larger, because we draw a checkerboard pattern in a bitmap
     *                 and then return that as a shader.
     * @return The shader that can be used to draw the checkerboard pattern.
     */
    @NonNull
    public BitmapShader getCheckerBoardShaderForWidth(@IntRange(from = 0) int maxWidth, @ColorInt int color) {
        // The comparison is done in px. The tile passed on is the border size, so the drawn bitmap
        // is twice that size.
        return getCheckerBoardShader((maxWidth < smallCheckerBoardWidthThresholdPx) ? smallCheckerBoardSizePx : largeCheckerBoardSizePx, color);
    }

}
