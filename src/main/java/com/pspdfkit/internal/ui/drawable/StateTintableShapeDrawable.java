package com.pspdfkit.internal.ui.drawable;

import android.content.res.ColorStateList;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

import androidx.annotation.Nullable;

/**
 * A simple {@link ShapeDrawable} that supports tint states. You might think of this as a version of {@link ColorDrawable} that paints shapes instead of rectangles.
 * Setting states on this drawable will change its paint color.
 */
public class StateTintableShapeDrawable extends ShapeDrawable {

    @Nullable private final ColorStateList tintStateList;

    /**
     * @param shape The {@link Shape} of the {@link ShapeDrawable}.
     */
    public StateTintableShapeDrawable(final Shape shape, @Nullable final ColorStateList tintStateList) {
        super(shape);
        this.tintStateList = tintStateList;
        // Applies the tint for the initial state, so the paint color is right before any state
        // change.
        updateTintColor();
    }

    /**
     * Updates the paint color to match the current drawable state.
     *
     * @return True, if tint color changed
     */
    private boolean updateTintColor() {
        if (tintStateList == null) {
            return false;
        }

        // If the state list has no match, the current paint color is kept.
        final int color = tintStateList.getColorForState(getState(), getPaint().getColor());
        getPaint().setColor(color);

        invalidateSelf();
        return true;
    }

    @Override
    public boolean isStateful() {
        return tintStateList != null;
    }

    @Override
    public boolean onStateChange(int[] state) {
        // The non-short-circuit | makes updateTintColor run even when super already reports a
        // change.
        return super.onStateChange(state) | updateTintColor();
    }
}
