/*
 * Draws a rounded, shadowed, zoomed-in copy of the window over a view, near a touch point. show()
 * captures the root view's drawing cache as a screenshot, stores the truncated center and
 * invalidates the view. The host must call onDraw from its own draw pass, and it paints only while
 * the magnifier is shown. drawMagnifier clamps the center, positions the rounded rect using scroll
 * and offsets, draws the elevation shadow, clips to the rect and draws the screenshot scaled
 * around the touch point. An insets listener records the top cutout inset used by vertical
 * clamping, and attach/detach calls must be forwarded to the shadow helper.
 */
package com.pspdfkit.internal.views.magnifier;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.internal.utilities.ViewUtils;

public class SupportMagnifier {
    public static final float MAGNIFICATION_FACTOR_DEFAULT = 1.25F;
    static final int DEFAULT_WIDTH_DP = 100;
    static final int DEFAULT_HEIGHT_DP = 48;
    static final int DEFAULT_ELEVATION_DP = 4;
    static final int DEFAULT_ROUND_CORNER_RADIUS_DP = 38;
    private static final int OFFSET_X_DP = 0;
    private static final int OFFSET_Y_DP = -42;
    @NonNull
    private final View view;
    @NonNull
    private final RoundRectElevation roundRectElevation;
    private final Path path;
    private final RectF magnifierLocalRectBounds;
    private final float halfWidth;
    private final float halfHeight;
    private final float cornerRadius;
    private final Matrix drawMatrix;
    private final int[] locationOnWindow;
    /**
     * Replaced on every show(); null when no drawing cache was available, in which case nothing is
     * drawn.
     */
    private Bitmap screenshot;
    private boolean showMagnifier;
    private float magnificationFactor;
    /**
     * Pixels of the display cutout's safe top inset; it changes only when the insets carry a
     * cutout.
     */
    private int insetTop;
    private float centerX;
    private float centerY;
    private float offsetX;
    private float offsetY;
    private final Paint bitmapPaint;

    public SupportMagnifier(@NonNull View view) {
        this.insetTop = 0;
        this.magnificationFactor = 1.25F;
        this.path = new Path();
        this.magnifierLocalRectBounds = new RectF();
        this.drawMatrix = new Matrix();
        this.locationOnWindow = new int[2];
        this.showMagnifier = false;
        // Flag 2 is Paint.FILTER_BITMAP_FLAG, which smooths the screenshot when it is scaled up.
        this.bitmapPaint = new Paint(2);
        Preconditions.requireNotNull(view, "View to magnify may not be null.");
        this.view = view;
        ViewCompat.setOnApplyWindowInsetsListener(view, (magnifierView, windowInsets) -> {
         DisplayCutoutCompat displayCutout = windowInsets.getDisplayCutout();
         if (displayCutout != null) {
            this.insetTop = displayCutout.getSafeInsetTop();
         }

         return windowInsets.consumeStableInsets();
      });
        Context context = view.getContext();
        this.roundRectElevation = new RoundRectElevation(view);
        this.halfWidth = (float)ViewUtils.dpToPx(context, 100) / 2.0F;
        this.halfHeight = (float)ViewUtils.dpToPx(context, 48) / 2.0F;
        this.offsetX = (float)ViewUtils.dpToPx(context, 0);
        // A negative vertical offset lifts the lens above the finger, for example 42dp at density
        // 3 is -126px.
        this.offsetY = (float)ViewUtils.dpToPx(context, -42);
        this.cornerRadius = (float)ViewUtils.dpToPx(context, 38);
    }

    private void drawMagnifier(Canvas canvas) {
        if (this.screenshot != null) {
            canvas.save();
            float posX = this.sanitizePosX(this.centerX);
            float posY = this.sanitizePosY(this.centerY);
            this.magnifierLocalRectBounds.set(posX - this.halfWidth, posY - this.halfHeight, posX + this.halfWidth, posY + this.halfHeight);
            // Bounds start in view coordinates, and scroll is added because this view's canvas is
            // already translated by its scroll.
            this.magnifierLocalRectBounds.offset((float)this.view.getScrollX() + this.offsetX, (float)this.view.getScrollY() + this.offsetY);
            // Drawn before clipPath so the shadow outside the rounded rect is not clipped away.
            this.roundRectElevation.onDraw(canvas, this.magnifierLocalRectBounds.left, this.magnifierLocalRectBounds.top);
            this.path.reset();
            this.path.addRoundRect(this.magnifierLocalRectBounds, this.cornerRadius, this.cornerRadius, Path.Direction.CW);
            canvas.clipPath(this.path);
            this.view.getLocationInWindow(this.locationOnWindow);
            // Maps window coordinates of the screenshot onto this canvas, shifted by the offset so
            // the content under the finger appears inside the lens.
            canvas.translate((float)this.view.getScrollX() - (float)this.locationOnWindow[0] + this.offsetX, (float)this.view.getScrollY() - (float)this.locationOnWindow[1] + this.offsetY);
            this.drawMatrix.reset();
            // The pivot is the touch point in window coordinates, so that point stays fixed; at
            // factor 1.25 a pixel 10px right of it lands 12.5px right.
            this.drawMatrix.postScale(this.magnificationFactor, this.magnificationFactor, this.centerX + (float)this.locationOnWindow[0], this.centerY + (float)this.locationOnWindow[1]);
            canvas.drawBitmap(this.screenshot, this.drawMatrix, this.bitmapPaint);
            // Undoes the clip and translation so later drawing on the canvas is unaffected.
            canvas.restore();
         }

    }

    private Bitmap getScreenshot(View view) {
        boolean magnifierWasVisible = this.showMagnifier;
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheBackgroundColor(-1);
        view.buildDrawingCache(true);
        // Hide the magnifier while reading the drawing cache so it is not captured itself.
        this.showMagnifier = false;
        Bitmap drawingCache = view.getDrawingCache(false);
        this.showMagnifier = magnifierWasVisible;
        Bitmap screenshot = null;
        if (drawingCache != null) {
            Bitmap copy = Bitmap.createBitmap(drawingCache);
            screenshot = copy;
        }

        view.setDrawingCacheEnabled(false);
        return screenshot;
    }

    private void invalidateSelf() {
        this.view.invalidate();
    }

    private float sanitizePosX(@FloatRange(
       from = 0.0
    ) float x) {
        // Keeps the whole lens inside the view horizontally; with width 1080px, half-width 150px
        // and offset 0, x is clamped to 150..930.
        return MathUtils.clamp(x, this.halfWidth - this.offsetX, (float)this.view.getWidth() - this.halfWidth - this.offsetX);
    }

    private float sanitizePosY(@FloatRange(
       from = 0.0
    ) float y) {
        // With half-height 72px, offset -126px and no inset, the lower bound 198 puts the lens top
        // exactly at 0; the upper bound allows centers past the bottom because the lens sits above
        // them.
        return MathUtils.clamp(y, this.halfHeight - this.offsetY + (float)this.insetTop, (float)this.view.getHeight() - this.halfHeight - this.offsetY);
    }

    public void dismiss() {
        this.showMagnifier = false;
        this.invalidateSelf();
    }

    public float getDefaultHorizontalOffset() {
        return this.offsetX;
    }

    public float getDefaultVerticalOffset() {
        return this.offsetY;
    }

    /**
     * Reflects the bounds of the last drawn frame, including scroll; before any draw it is (0, 0).
     */
    public Point getPosition() {
        return new Point((int)this.magnifierLocalRectBounds.left, (int)this.magnifierLocalRectBounds.top);
    }

    public int getWidth() {
        return (int)this.magnifierLocalRectBounds.width();
    }

    public void onAttachedToWindow() {
        this.roundRectElevation.onAttachedToWindow();
    }

    public void onDetachedFromWindow() {
        this.roundRectElevation.onDetachedFromWindow();
    }

    public void onDraw(Canvas canvas) {
        if (this.showMagnifier) {
            this.drawMagnifier(canvas);
        }

    }

    /**
     * Offset setters do not invalidate; the new value applies on the next draw.
     */
    public void setDefaultHorizontalOffset(float horizontalOffsetPx) {
        this.offsetX = horizontalOffsetPx;
    }

    public void setDefaultVerticalOffset(float verticalOffsetPx) {
        this.offsetY = verticalOffsetPx;
    }

    public void setElevation(float dp) {
        this.roundRectElevation.setElevation(dp);
    }

    /**
     * The factor is not range-checked; 1 shows unscaled content.
     */
    public void setZoom(float magnificationFactor) {
        this.magnificationFactor = magnificationFactor;
        this.invalidateSelf();
    }

    public void show(@FloatRange(
       from = 0.0
    ) float posX, @FloatRange(
       from = 0.0
    ) float posY) {
        this.screenshot = this.getScreenshot(this.view.getRootView());
        this.showMagnifier = true;
        // Coordinates are truncated toward zero to whole pixels.
        this.centerX = (float)((int)posX);
        this.centerY = (float)((int)posY);
        this.invalidateSelf();
    }
}
