package com.pspdfkit.internal.views.page.handler.utils;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.internal.configuration.theming.AnnotationThemeConfiguration;
import com.pspdfkit.internal.utilities.ConfigurationUtils;

/**
 * Support drawing Guides in the page when the user is resizing annotations.
 * If the guide lines are close, the user will be "snapped" to them allowing for fine resizing.
 */
public class DrawingResizeGuidesController {

    @FloatRange(from = 0.0) private final float guideSnapAllowance;
    @FloatRange(from = 0.0) private final float guideIncrease;
    @NonNull private final Paint guidePaint;
    @NonNull private final Path guidePath = new Path();

    public DrawingResizeGuidesController(@NonNull final PdfConfiguration configuration) {

        // Guidelines config
        final AnnotationThemeConfiguration annotationThemeConfig = ConfigurationUtils.getAnnotationThemeConfiguration();
        guideSnapAllowance = configuration.getResizeGuideSnapAllowance();
        guideIncrease = annotationThemeConfig.guideLineIncrease;

        guidePaint = new Paint();
        guidePaint.setColor(annotationThemeConfig.guideLineColor);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(annotationThemeConfig.guideLineWidth);
        final int guideIntervals = configuration.getGuideLineIntervals().size();
        // DashPathEffect reads the intervals as alternating on and off lengths and needs at least
        // two entries.
        float[] guideLines = new float[guideIntervals];
        for (int i = 0; i < guideLines.length; i++) {
            guideLines[i] = configuration.getGuideLineIntervals().get(i);
        }
        guidePaint.setPathEffect(new DashPathEffect(guideLines, 0));
    }

    /**
     * Calculate the path to draw the guidelines. It will be a line from the start position to current position in view coordinates.
     */
    private void calculateGuidePath(final float startX, final float startY, final float currX, final float currY,
                                    final float zoomScale) {
        // The increase is divided by the zoom so the overshoot looks the same on screen. For
        // example, an increase of 10 at zoom 2 gives 5.
        final float screenSpaceIncrease = guideIncrease / zoomScale;

        final float guideLeft;
        final float guideRight;
        // Each end is pushed outward along both axes, so the line overshoots the start point and
        // the current point by the increase.
        if (screenSpaceIncrease > 0.0f) {
            if (startX < currX) {
                guideLeft = startX - screenSpaceIncrease;
                guideRight = currX + screenSpaceIncrease;
            } else {
                guideLeft = startX + screenSpaceIncrease;
                guideRight = currX - screenSpaceIncrease;
            }
            final float guideTop;
            final float guideBottom;
            if (startY < currY) {
                guideTop = startY - screenSpaceIncrease;
                guideBottom = currY + screenSpaceIncrease;
            } else {
                guideTop = startY + screenSpaceIncrease;
                guideBottom = currY - screenSpaceIncrease;
            }

            guidePath.reset();
            guidePath.moveTo(guideLeft, guideTop);
            guidePath.lineTo(guideRight, guideBottom);
        } else {
            guidePath.reset();
            guidePath.moveTo(startX, startY);
            guidePath.lineTo(currX, currY);
        }
    }

    /**
     * Hide all the currently drawn guides, if they are not needed.
     */
    public void hideGuides() {
        guidePath.reset();
    }

    /**
     * Draw the resize guides to the page canvas.
     */
    public void onDraw(@NonNull final Canvas canvas) {
        // After hideGuides or a missed snap the path is empty and nothing is drawn.
        if (guidePath.isEmpty()) {
            return;
        }

        canvas.drawPath(guidePath, guidePaint);
    }

    /**
     * Snap the provided point to the guides, if its close enough, otherwise return the provided point. The coordinates should be in view space.
     */
    @NonNull
    public PointF snapToGuides(float startX, float startY, @NonNull PointF pdfResize, float zoomScale) {

        // The allowance is scaled by the zoom, like the guide increase; an allowance of 0 turns
        // snapping off.
        final float screenSpaceGuideSnapAllowance = guideSnapAllowance / zoomScale;
        if (screenSpaceGuideSnapAllowance == 0) {
            // If the snap allowance is 0 there is no need to check for snapping.
            return pdfResize;
        }

        float dX = pdfResize.x - startX;
        float dY = pdfResize.y - startY;

        // Snapping happens when the two deltas differ in size by less than the allowance. Both
        // then take the larger magnitude. For example, dX 40 and dY -37 with allowance 5 become 40
        // and -40. A zero delta takes the negative sign.
        if (Math.abs(Math.abs(dX) - Math.abs(dY)) < screenSpaceGuideSnapAllowance) {
            // We are close to snapping here and will align the points so they are square shaped.
            final float maxOffset = Math.max(Math.abs(dX), Math.abs(dY));

            dX = (dX > 0 ? maxOffset : -maxOffset);
            dY = (dY > 0 ? maxOffset : -maxOffset);
            // The passed point is changed in place and the same instance is returned.
            pdfResize.x = dX + startX;
            pdfResize.y = dY + startY;

            calculateGuidePath(startX, startY, pdfResize.x, pdfResize.y, zoomScale);
        } else {
            // A point that does not snap clears the guide so no line stays on screen.
            guidePath.reset();
        }

        return pdfResize;
    }

}
