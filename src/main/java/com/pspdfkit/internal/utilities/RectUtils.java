package com.pspdfkit.internal.utilities;

import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Utilities related to {@link RectF} instances.
 */
public final class RectUtils {
    private RectUtils() {

    }

    /**
     * It is quite easy to mess up and create a rect with top < bottom.
     * This makes sure that bottom < top instead.
     *
     * @param rectF the rect to modify.
     */
    public static void sortPdfRect(@NonNull final RectF rectF) {
        // PDF rects have y pointing up, so this makes left <= right and bottom <= top, the
        // opposite of RectF.sort.
        if (rectF.left > rectF.right) {
            float temp = rectF.left;
            rectF.left = rectF.right;
            rectF.right = temp;
        }
        if (rectF.bottom > rectF.top) {
            float temp = rectF.bottom;
            rectF.bottom = rectF.top;
            rectF.top = temp;
        }
    }

    /**
     * It is quite easy to mess up and create a rect with top < bottom.
     * This makes sure that bottom < top instead.
     * <p>
     * It also sorts all rects.
     *
     * @param rectFList the list of rects to modify.
     */
    public static void sortAllPdfRects(@NonNull final List<RectF> rectFList) {
        for (RectF rectF : rectFList) {
            sortPdfRect(rectF);
        }
    }

    /**
     * If one of the rects is fully contained in the other, the contained one is removed.
     *
     * @param rects the list of rects to remove others from.
     */
    public static void removeContainedPdfRects(@NonNull final List<RectF> rects) {
        // RectF.contains requires top < bottom, so rects are flipped for the test and restored to
        // PDF order at the end.
        sortAll(rects);
        for (int i = 0; i < rects.size(); i++) {
            RectF rect = rects.get(i);
            for (int j = i + 1; j < rects.size(); j++) {
                RectF otherRect = rects.get(j);
                if (otherRect.contains(rect)) {
                    // Stepping i back makes the next outer pass look at the element that moved
                    // into this index. Of two equal rects, the earlier one is removed.
                    rects.remove(i);
                    i--;
                    break;
                } else if (rect.contains(otherRect)) {
                    rects.remove(j);
                    // Stepping j back keeps the shifted element from being skipped.
                    j--;
                }
            }
        }
        sortAllPdfRects(rects);
    }

    /**
     * Calls RectF.sort on all rects in the list.
     *
     * @param rects the list of rects to sort.
     */
    public static void sortAll(@NonNull final List<RectF> rects) {
        for (RectF rect : rects) {
            rect.sort();
        }
    }

    /**
     * Returns a list of copied rects.
     *
     * @param list the list of rects to make copies of.
     * @return the list of rect copies.
     */
    @NonNull
    public static List<RectF> copyList(@NonNull final List<RectF> list) {
        final List<RectF> copyList = new ArrayList<>(list.size());
        for (RectF rect : list) {
            copyList.add(new RectF(rect));
        }
        return copyList;
    }

    public static boolean equalEnough(RectF left, RectF right) {
        return equalEnough(left, right, 0.0001f);
    }

    public static boolean equalEnough(RectF left, RectF right, float epsilon) {
        return Math.abs(left.left - right.left) < epsilon
                && Math.abs(left.top - right.top) < epsilon
                && Math.abs(left.right - right.right) < epsilon
                && Math.abs(left.bottom - right.bottom) < epsilon;
    }

    @NonNull
    public static RectF fromPoints(List<PointF> points) {
        float minX = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;

        for (final PointF point : points) {
            minX = Math.min(point.x, minX);
            maxX = Math.max(point.x, maxX);
            minY = Math.min(point.y, minY);
            maxY = Math.max(point.y, maxY);
        }
        final RectF result = new RectF(minX, minY, maxX, maxY);
        // Non-empty input is already ordered. Empty input yields (-MAX, -MAX, MAX, MAX) after the
        // swap.
        result.sort();

        return result;
    }
}
