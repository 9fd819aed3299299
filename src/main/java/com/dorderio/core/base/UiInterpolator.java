/*
 * Animation Interpolator whose getInterpolation hands the elapsed fraction to UiKt.interpolate and
 * returns that result.
 */
package com.dorderio.core.base;

import android.view.animation.Interpolator;

public final class UiInterpolator implements Interpolator {
    public UiInterpolator() {
    }

    @Override // android.animation.TimeInterpolator
    public final float getInterpolation(float f) {
        return UiKt.interpolate(f);
    }

    public UiInterpolator(int i) {
    }
}
