@file:JvmName("EdgeInsetsUtilsKt")

package com.pspdfkit.internal.utilities

import com.pspdfkit.utils.EdgeInsets

/**
 * [EdgeInsets][EdgeInsets] works with the PDF coordinates.
 * It is usually necessary to transform the insets to accommodate the combined page and annotation rotation.
 */
public fun EdgeInsets.rotateEdgeInsets(pageRotation: Int, annotationRotation: Int): EdgeInsets {
    // Adding 360 keeps small negative sums positive: -90 + 0 + 360 = 270. Sums below -360 or off
    // multiples of 90 fall through to else.
    val totalPageRotation = (pageRotation + annotationRotation + 360) % 360

    return when (totalPageRotation) {
        90 -> EdgeInsets(this.right, this.top, this.left, this.bottom)
        180 -> EdgeInsets(this.bottom, this.right, this.top, this.left)
        270 -> EdgeInsets(this.left, this.bottom, this.right, this.top)
        else -> this
    }
}
