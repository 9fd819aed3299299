/*
 * Builds a closed rounded-rectangle path by joining four cubic Bezier corners with straight edges.
 * The radii are clamped to half the width and height first. The contour is appended to reusePath
 * when one is given, otherwise to a new Path.
 */
@file:JvmName("RoundedRectPathFactory")

package com.pspdfkit.internal.annotations.shapes.helpers

import android.graphics.Path
import android.graphics.RectF
import com.pspdfkit.internal.utilities.MathUtils

fun createRoundedRectPath(rect: RectF, rx: Float, ry: Float, reusePath: Path?): Path {
    val left = rect.left
    val top = rect.top
    val right = rect.right
    val bottom = rect.bottom

    // Clamping to half the size keeps the two corners on one edge from overlapping; a negative
    // radius becomes 0.
    val rxClamp = MathUtils.clamp(rx, 0f, (right - left) / 2f)
    val ryClamp = MathUtils.clamp(ry, 0f, (bottom - top) / 2f)
    val path = reusePath ?: Path()

    // Only when both radii are 0 is a plain rectangle drawn, starting at the bottom-left corner.
    if (rxClamp == 0f && ryClamp == 0f) {
        path.moveTo(left, bottom)
        path.lineTo(left, top)
        path.lineTo(right, top)
        path.lineTo(right, bottom)
        path.close()
        return path
    }

    // Control point offsets for approximating each quarter ellipse with a cubic Bezier curve.
    val ka = (1 - 0.5522847f)
    val kx = rxClamp * ka
    val ky = ryClamp * ka

    // The path starts on the bottom edge, then runs through the bottom-left, top-left, top-right
    // and bottom-right corners.
    path.moveTo(left + rxClamp, bottom)

    path.cubicTo(left + kx, bottom, left, bottom - ky, left, bottom - ryClamp)
    path.lineTo(left, top + ryClamp)

    path.cubicTo(left, top + ky, left + kx, top, left + rxClamp, top)
    path.lineTo(right - rxClamp, top)

    path.cubicTo(right - kx, top, right, top + ky, right, top + ryClamp)
    path.lineTo(right, bottom - ryClamp)

    path.cubicTo(right, bottom - ky, right - kx, bottom, right - rxClamp, bottom)
    path.lineTo(left + rxClamp, bottom)

    path.close()
    return path
}
