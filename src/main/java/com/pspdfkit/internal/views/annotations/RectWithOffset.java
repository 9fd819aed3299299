/*
 * Pairs a rectangle with an offset rectangle, where each reported edge is the base edge plus the
 * matching offset edge. Both rectangles are kept by reference, so later changes to the passed
 * RectF objects show up in every result.
 */
package com.pspdfkit.internal.views.annotations;

import android.graphics.RectF;

import androidx.annotation.NonNull;

/**
 * Structure holding both annotation rectangle and its offset.
 */
public final class RectWithOffset {
    @NonNull private RectF rect;
    @NonNull private RectF offsetRect;

    public RectWithOffset() {
        rect = new RectF();
        offsetRect = new RectF();
    }

    /**
     * Stores the given objects as they are, without copying them.
     */
    public RectWithOffset(@NonNull final RectF rect, @NonNull final RectF offsetRect) {
        set(rect, offsetRect);
    }

    public float bottom() {
        return getRect().bottom + getOffsetRect().bottom;
    }

    @NonNull
    public RectF getOffsetRect() {
        return offsetRect;
    }

    @NonNull
    public RectF getRect() {
        return rect;
    }

    /**
     * Example: a top of 10 with an offset of 2 gives 12, and a bottom of 30 with an offset of -4
     * gives 26, so the height is 14; abs keeps the result non-negative even when the edges are
     * inverted.
     */
    public float height() {
        return Math.abs((getRect().top + getOffsetRect().top) - (getRect().bottom + getOffsetRect().bottom));
    }

    public float left() {
        return getRect().left + getOffsetRect().left;
    }

    public float right() {
        return getRect().right + getOffsetRect().right;
    }

    public void set(@NonNull final RectF rect, @NonNull final RectF offsetRect) {
        this.rect = rect;
        this.offsetRect = offsetRect;
    }

    public float top() {
        return getRect().top + getOffsetRect().top;
    }

    public float width() {
        return Math.abs((getRect().right + getOffsetRect().right) - (getRect().left + getOffsetRect().left));
    }
}
