@file:JvmName("RectFExtensionsKt")

package com.pspdfkit.internal.utilities

import android.graphics.PointF
import android.graphics.RectF
import com.pspdfkit.internal.model.PdfRect

/** Center point of this rectangle. */
internal val RectF.center: PointF
    get() = PointF((left + right) / 2f, (top + bottom) / 2f)

/** Flips the vertical dimension by swapping [top] and [bottom]. */
internal fun RectF.flipVertical() {
    val top = this.top
    this.top = this.bottom
    this.bottom = top
}

// Sorts the rectangle, then flips it vertically if top is below bottom.
internal fun RectF.sortPdfRect() {
    sort()
    // After sort(), top <= bottom, so the flip leaves top >= bottom. For example, (0, 2, 5, 10)
    // becomes top 10, bottom 2.
    if (top < bottom) flipVertical()
}

// Converts a [RectF] to a fully initialized [PdfRect].
internal fun RectF.toPdfRect(): PdfRect {
    // Copies the edges as they are without sorting them.
    return PdfRect(left, top, right, bottom)
}
