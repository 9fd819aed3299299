/*
 * Static helpers for Android drawing: clamping image sizes, keeping rectangles inside a page crop,
 * letter-box fitting one rectangle into another, Base64 round trips of bitmaps, and grayscale or
 * inverted colors. Two coordinate conventions run through it: PDF rectangles have top above bottom
 * (y grows upward), while screen rectangles and Rect/RectF in the usual Android sense have y
 * growing downward. The class keeps no state, and the clamp, inset and offset methods change the
 * RectF they are given instead of returning a new one. Colors can be changed through a ColorMatrix
 * filter (getColorFilter, then getColorMatrix, then a matrix builder) or one color at a time
 * (transformColor). Both ways use the 0.3/0.59/0.11 weights, so their results agree up to integer
 * rounding.
 */
package com.pspdfkit.internal.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.utils.EdgeInsets;

import java.io.ByteArrayOutputStream;

public final class DrawingUtils {

    /**
     * Sentinel for maximumImageSize meaning no explicit maximum, which makes the clamp methods
     * fall back to limits based on the content size.
     */
    public static final int MAX_NOT_SET = -1;

    public static int clampImageHeightToMaximum(final int height,
                                                final int maximumImageSize,
                                                @Nullable final Rect contentMaximumSize) {
        // An explicit maximum counts only if it is set and below 30000. Example: maximumImageSize
        // 1500 and height 1800 give 1500. With MAX_NOT_SET and content 3000x1000, the larger side
        // 3000 exceeds 2048, so the height is capped at 4096. With null content it is capped at
        // 2048.
        if (maximumImageSize != MAX_NOT_SET && maximumImageSize < 30000) {
            return Math.min(height, maximumImageSize);
        } else if (contentMaximumSize != null && Math.max(contentMaximumSize.width(), contentMaximumSize.height()) > 2048) {
            // Large content allows a bigger maximum image size.
            return Math.min(4096, height);
        } else {
            return Math.min(2048, height);
        }
    }

    public static int clampImageWidthToMaximum(final int width,
                                               final int maximumImageSize,
                                               @Nullable final Rect contentMaximumSize) {

        // Same three cases as clampImageHeightToMaximum, applied to the width.
        if (maximumImageSize != MAX_NOT_SET && maximumImageSize < 30000) {
            return Math.min(width, maximumImageSize);
        } else if (contentMaximumSize != null && Math.max(contentMaximumSize.width(), contentMaximumSize.height()) > 2048) {
            // Large content allows a bigger maximum image size.
            return Math.min(4096, width);
        } else {
            return Math.min(2048, width);
        }
    }

    /**
     * Moves rect in place so it lies inside pageCrop, keeping its size when it fits. On an axis
     * where it is larger than the crop, it is centered on the span from 0 to the crop size
     * instead.
     */
    public static void clampPdfRectToRect(@NonNull final RectF rect, @NonNull final RectF pageCrop) {
        final float rectWidth = rect.width();
        final float cropWidth = pageCrop.width();
        if (rectWidth <= cropWidth) {
            final float left = rect.left;
            if (left < pageCrop.left) {
                rect.left = pageCrop.left;
                // Shifts right by the same amount as left so the width stays the same. Example:
                // crop 0..100 and rect -10..40 give 0..50.
                rect.right += pageCrop.left - left;
            }
            final float right = rect.right;
            // This runs after the left check. Because the width is at most the crop width, moving
            // the rect back left cannot push left past pageCrop.left again.
            if (right > pageCrop.right) {
                rect.right = pageCrop.right;
                rect.left -= right - pageCrop.right;
            }
        } else {
            // Example: rect width 120 and crop width 100 give overflow 10, so the result runs from
            // -10 to 110.
            final float overflow = (rectWidth - cropWidth) / 2.0f;
            rect.left = -overflow;
            rect.right = cropWidth + overflow;
        }
        // PDF rectangles have top above bottom.
        final float rectHeight = rect.top - rect.bottom;
        final float cropHeight = pageCrop.top - pageCrop.bottom;
        // Heights are top minus bottom here, so a top that is too high is moved down and a bottom
        // that is too low is moved up. Example: crop bottom 0, top 200, and rect bottom 180, top
        // 230 give top 200, bottom 150.
        if (rectHeight <= cropHeight) {
            final float top = rect.top;
            if (top > pageCrop.top) {
                rect.top = pageCrop.top;
                rect.bottom -= top - pageCrop.top;
            }
            final float bottom = rect.bottom;
            if (bottom < pageCrop.bottom) {
                rect.bottom = pageCrop.bottom;
                rect.top += pageCrop.bottom - bottom;
            }
        } else {
            // Spreads the excess height equally above cropHeight and below 0, with top above
            // bottom.
            final float overflow = (rectHeight - cropHeight) / 2.0f;
            rect.top = cropHeight + overflow;
            rect.bottom = -overflow;
        }
    }

    /**
     * Screen version of clampPdfRectToRect: y grows downward, so top is pushed down to
     * pageCrop.top and bottom is pulled up to pageCrop.bottom.
     */
    public static void clampScreenRectToRect(@NonNull final RectF rect, @NonNull final RectF pageCrop) {
        final float rectWidth = rect.width();
        final float cropWidth = pageCrop.width();
        if (rectWidth <= cropWidth) {
            final float left = rect.left;
            if (left < pageCrop.left) {
                rect.left = pageCrop.left;
                rect.right += pageCrop.left - left;
            }
            final float right = rect.right;
            if (right > pageCrop.right) {
                rect.right = pageCrop.right;
                rect.left -= right - pageCrop.right;
            }
        } else {
            final float overflow = (rectWidth - cropWidth) / 2.0f;
            rect.left = -overflow;
            rect.right = cropWidth + overflow;
        }
        final float rectHeight = rect.height();
        final float cropHeight = pageCrop.height();
        if (rectHeight <= cropHeight) {
            final float top = rect.top;
            if (top < pageCrop.top) {
                rect.top = pageCrop.top;
                rect.bottom += pageCrop.top - top;
            }
            final float bottom = rect.bottom;
            if (bottom > pageCrop.bottom) {
                rect.bottom = pageCrop.bottom;
                rect.top -= bottom - pageCrop.bottom;
            }
        } else {
            // Excess height is split equally above 0 and below cropHeight, with top as the smaller
            // value.
            final float overflow = (rectHeight - cropHeight) / 2.0f;
            rect.top = -overflow;
            rect.bottom = cropHeight + overflow;
        }
    }

    /** @return A @p cx & @p cy centered, @p width + @p height sized PDF rect. */
    @NonNull
    public static RectF createPdfRectAroundPoint(float cx, float cy, float width, float height) {
        // Halves the size so each side reaches half of it from the center. Example: cx 50, cy 50,
        // width 20, height 10 give left 40, top 55, right 60, bottom 45.
        width /= 2;
        height /= 2;
        return new RectF(cx - width, cy + height, cx + width, cy - height);
    }

    @NonNull
    public static Bitmap decodeBase64Image(String encodedImage) {
        // Reverses encodeBase64Image. Base64.decode throws IllegalArgumentException on malformed
        // input.
        final byte[] data = Base64.decode(encodedImage, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public static void drawCenteredTextOnCanvas(@NonNull final Canvas canvas, @NonNull final Paint paint, @NonNull final String text) {
        final Rect textBounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // Integer division on both axes. The baseline goes half the text-bounds height below the
        // center. Example: a 200x100 canvas and 60x20 bounds draw at x 70, y 60.
        canvas.drawText(text, canvas.getWidth() / 2 - textBounds.width() / 2, canvas.getHeight() / 2 + textBounds.height() / 2, paint);
    }

    // If a Drawable is a BitmapDrawable we just return the underlying bitmap,
    // otherwise the drawable is drawn into a new bitmap.
    public static Bitmap drawableToBitmap(final Drawable drawable) {
        // The drawable's own bitmap is returned without a copy, so drawing into it changes the
        // drawable too.
        if (drawable instanceof BitmapDrawable) {
            final BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        final Bitmap bitmap;

        // Drawables without an intrinsic size (for example a ColorDrawable) report -1, so a 1x1
        // bitmap is used instead.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            // Creating the bitmap of a zero-sized drawable would throw an exception.
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        final Canvas canvas = new Canvas(bitmap);
        // Bounds are set to the bitmap size so the drawable fills the whole bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @NonNull
    public static String encodeBase64Image(Bitmap bitmap) {
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect. The output can be read back
        // with decodeBase64Image.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        return Base64.encodeToString(output.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Scales and centers the content PDF rectangle by letter-boxing inside of the container PDF rectangle.
     */
    @NonNull
    public static RectF fitPdfRectInPdfRect(@NonNull final RectF container, @NonNull final RectF content, boolean forceFit) {
        // Heights come from getPdfRectHeight, so they are positive for PDF rects whose top is
        // above their bottom.
        final float contentWidth = content.width();
        final float contentHeight = getPdfRectHeight(content);

        final float containerWidth = container.width();
        final float containerHeight = getPdfRectHeight(container);

        // Without forceFit, content that is strictly smaller in both dimensions is copied
        // unchanged. Anything else is scaled up or down to touch the container.
        if (!forceFit && contentWidth < containerWidth && contentHeight < containerHeight) {
            return new RectF(content);
        }

        final float factor;
        // Content that is relatively wider than the container is limited by width, otherwise by
        // height. Example: container 200x100 and content 400x100 give ratio 4 ≥ 2, so the factor
        // is 0.5 and the result is 200x50.
        if (contentWidth / contentHeight >= containerWidth / containerHeight) {
            factor = containerWidth / contentWidth;
        } else {
            factor = containerHeight / contentHeight;
        }

        final float scaledRectWidth = contentWidth * factor;
        final float scaledRectHeight = contentHeight * factor;

        final float scaledLeft = container.left + (containerWidth - scaledRectWidth) / 2;
        // PDF top lies above, so centering moves the top down by half the spare height and the
        // bottom is top minus height. In the example above the top drops by 25.
        final float scaledTop = container.top - (containerHeight - scaledRectHeight) / 2;

        return new RectF(
            scaledLeft, scaledTop, scaledLeft + scaledRectWidth, scaledTop - scaledRectHeight
        );
    }

    @NonNull
    public static Rect fitRectInRect(@NonNull final Rect container, @NonNull final Rect content) {
        // Strict comparison: content equal to the container in a dimension goes on to scaling with
        // factor 1.
        if (content.width() < container.width() && content.height() < container.height()) {
            return new Rect(content);
        }

        final float factor;
        // Float casts keep the aspect ratios from being truncated by integer division. Example:
        // container 0,0,100,100 and content 200x100 give factor 0.5, size 100x50, left 0, top 25.
        if ((float) content.width() / content.height() >= (float) container.width() / container.height()) {
            factor = (float) container.width() / content.width();
        } else {
            factor = (float) container.height() / content.height();
        }

        // Casting to int truncates, so the result can be up to a pixel smaller than the exact
        // scaled size.
        final int scaledRectWidth = (int) (content.width() * factor);
        final int scaledRectHeight = (int) (content.height() * factor);

        final int scaledLeft = (int) (container.left + (container.width() - scaledRectWidth) / 2.0f);
        final int scaledTop = (int) (container.top + (container.height() - scaledRectHeight) / 2.0f);

        return new Rect(
            scaledLeft, scaledTop, scaledLeft + scaledRectWidth, scaledTop + scaledRectHeight
        );
    }

    @Nullable
    public static ColorFilter getColorFilter(final boolean grayscale, final boolean invertColors) {
        // Nothing to apply, so return no ColorFilter, this is more efficient when drawing.
        if (!grayscale && !invertColors) {
            // A null filter lets Paint draw without any color step.
            return null;
        }

        return new ColorMatrixColorFilter(getColorMatrix(grayscale, invertColors));
    }

    @NonNull
    public static ColorMatrix getColorMatrix(final boolean grayscale, final boolean invertColors) {
        if (grayscale && invertColors) {
            return getInvertGrayscaleColorMatrix();
        } else if (invertColors) {
            return getInvertColorMatrix();
        } else if (grayscale) {
            return getGrayscaleColorMatrix();
        }

        // Neither flag set gives the identity matrix, which leaves colors unchanged.
        return new ColorMatrix();
    }

    /**
     * Returns a color matrix that will convert a color image to grayscale image.
     * <p>
     * The grayscale function we use is Y = 0.3*R+0.59*G+0.11*B.
     */
    public static ColorMatrix getGrayscaleColorMatrix() {
        // Rows are R, G, B, A and the fifth column is an offset. The first three rows compute the
        // same weighted sum, and the alpha row passes alpha through.
        return new ColorMatrix(new float[] {0.3f, 0.59f, 0.11f, 0, 0, 0.3f, 0.59f, 0.11f, 0, 0, 0.3f, 0.59f, 0.11f, 0, 0, 0, 0, 0, 1, 0});
    }

    /**
     * Returns a color matrix that will convert a color image into an inverted one.
     */
    private static ColorMatrix getInvertColorMatrix() {
        // Each color becomes 255 minus itself, for example red 55 becomes 200, while alpha is
        // kept.
        return new ColorMatrix(new float[] {-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0});
    }

    /**
     * Returns a color matrix that will convert a color image into an inverted grayscale one.
     */
    private static ColorMatrix getInvertGrayscaleColorMatrix() {
        // Gives 255 minus the gray value Y, which is the same as inverting and then converting to
        // gray, because the weights add up to 1.
        return new ColorMatrix(new float[] {-0.3f, -0.59f, -0.11f, 0, 255, -0.3f, -0.59f, -0.11f, 0, 255, -0.3f, -0.59f, -0.11f, 0, 255, 0, 0, 0, 1, 0});
    }

    // PDF rectangle has flipped Y coordinate origin.
    private static float getPdfRectHeight(RectF rect) {
        // RectF.height() is bottom minus top, which is negative for PDF rects, so it is negated.
        return -rect.height();
    }

    @NonNull
    public static PointF getRectCenter(@NonNull final RectF rect) {
        return new PointF(rect.centerX(), rect.centerY());
    }

    @ColorInt
    public static int grayscaleColor(@ColorInt int color) {
        // Y= (0.3*R+0.59*G+0.11*B)
        final int t0 = 30 * Color.red(color);
        // Integer weights out of 100 avoid floating point. The largest sum, 255 × 100 = 25500,
        // fits easily. Example: RGB 200, 100, 50 give 6000 + 5900 + 550 = 12450, so gray is 124
        // after truncation.
        final int t1 = t0 + 59 * Color.green(color);
        final int t2 = t1 + 11 * Color.blue(color);

        final int g = t2 / 100;
        return Color.argb(Color.alpha(color), g, g, g);
    }

    public static void insetPdfRectByEdgeInsets(@NonNull final RectF pageSize, @NonNull final EdgeInsets cropBoxInsets) {
        // Remember, the PDF coordinate system origin is left bottom corner.
        pageSize.left += cropBoxInsets.left;
        // In PDF coordinates, shrinking moves the top down and the bottom up. Example: top 800
        // with top inset 20 becomes 780.
        pageSize.top -= cropBoxInsets.top;
        pageSize.right -= cropBoxInsets.right;
        pageSize.bottom += cropBoxInsets.bottom;
    }

    /**
     * XOR with 0xffffff flips only the RGB bits, so each channel becomes 255 minus itself and
     * alpha stays the same. Example: 0xFF336699 becomes 0xFFCC9966.
     */
    @ColorInt
    public static int invertColor(@ColorInt int color) {
        // XOR with white color, will invert the color.
        return Color.argb(Color.alpha(color), Color.red(color ^ 0xffffff), Color.green(color ^ 0xffffff), Color.blue(color ^ 0xffffff));
    }

    public static void offsetRectBy(@NonNull final RectF rect, @NonNull final RectF offset) {
        // Each edge gets its own value, so this is a plain translation only when left and right
        // (and top and bottom) get the same amount. Otherwise it also resizes.
        rect.left += offset.left;
        rect.top += offset.top;
        rect.right += offset.right;
        rect.bottom += offset.bottom;
    }

    public static void offsetRectBy(final RectF rect,
                                    final float dx,
                                    final float dy,
                                    final float dr,
                                    final float db) {
        // Same per-edge adding as offsetRectBy(RectF, RectF), with separate values for each edge.
        rect.left += dx;
        rect.top += dy;
        rect.right += dr;
        rect.bottom += db;
    }

    // This replaces a Bitmap color with the correct gray/invert gray scale depending of the
    // options selected. The Bitmap must be mutable.
    public static void transformBitmapColor(@NonNull final Bitmap bitmap,
                                            boolean grayscale,
                                            boolean invert) {
        // Draws the bitmap onto itself through the filter. A Canvas on an immutable bitmap throws
        // IllegalStateException. With both flags false the filter is null and the pixels are drawn
        // back unchanged.
        final Canvas fillCanvas = new Canvas(bitmap);
        final Paint fillPaint = new Paint();
        fillPaint.setColorFilter(getColorFilter(grayscale, invert));
        fillCanvas.drawBitmap(bitmap, 0, 0, fillPaint);
    }

    @ColorInt
    public static int transformColor(@ColorInt int colorIn, boolean grayscale, boolean invert) {
        // Invert is applied before grayscale, the same order the inverted-grayscale matrix uses,
        // so single colors match filtered bitmaps up to rounding.
        if (invert) {
            colorIn = invertColor(colorIn);
        }
        if (grayscale) {
            colorIn = grayscaleColor(colorIn);
        }
        return colorIn;
    }

    public static void transformPath(@NonNull final Path path, @NonNull final Path dest, @NonNull final Matrix matrix) {
        // dest is overwritten with a copy of path and then transformed, so path itself is left
        // unchanged.
        dest.set(path);
        dest.transform(matrix);
    }

    @NonNull
    public static RectF fitRectInRect(@NonNull final RectF container, @NonNull final RectF content) {
        // Float version for screen coordinates: centering adds half the spare height to top,
        // unlike fitPdfRectInPdfRect, which subtracts it.
        if (content.width() < container.width() && content.height() < container.height()) {
            return new RectF(content);
        }

        final float factor;
        if (content.width() / content.height() >= container.width() / container.height()) {
            factor = container.width() / content.width();
        } else {
            factor = container.height() / content.height();
        }

        final float scaledRectWidth = content.width() * factor;
        final float scaledRectHeight = content.height() * factor;

        final float scaledLeft = container.left + (container.width() - scaledRectWidth) / 2;
        final float scaledTop = container.top + (container.height() - scaledRectHeight) / 2;

        return new RectF(
            scaledLeft,
            scaledTop,
            scaledLeft + scaledRectWidth,
            scaledTop + scaledRectHeight
        );
    }
}
