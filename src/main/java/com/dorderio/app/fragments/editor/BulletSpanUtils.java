/*
 * Builds a BulletSpan from a gap width, a color and a bullet radius in one static call.
 */
package com.dorderio.app.fragments.editor;

import android.text.style.BulletSpan;

public final class BulletSpanUtils {
    public static BulletSpan newBulletSpan(int gapWidth, int color, int bulletRadius) {
        return new BulletSpan(gapWidth, color, bulletRadius);
    }
}
