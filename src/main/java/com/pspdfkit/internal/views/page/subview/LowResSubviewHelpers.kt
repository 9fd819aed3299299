package com.pspdfkit.internal.views.page.subview

import com.pspdfkit.internal.datastructures.InternalSize
import com.pspdfkit.internal.datastructures.area
import com.pspdfkit.internal.datastructures.times
import kotlin.math.sqrt

/**
 * Calculates bitmap size for a low-resolution render.
 *
 * @param pageViewSize Size of the page view.
 * @param maximumPixelCount Maximum pixel count requested for the subview.
 * @return Size of bitmap we should render which is closest to `maximumPixelCount`.
 */
internal fun calculateLowResBitmapSize(pageViewSize: InternalSize, maximumPixelCount: Int): InternalSize {
    // An empty page or a zero limit yields a zero size.
    if (pageViewSize.area() != 0 && maximumPixelCount != 0) {
        val currentPixelCount = pageViewSize.width * pageViewSize.height

        // Only downscale.
        return if (currentPixelCount > maximumPixelCount) {
            // Area scales with the square of the factor, so take the root: 2000x1000 (2,000,000
            // px) with a 500,000 limit gives 0.5, i.e. 1000x500.
            val factor = sqrt(maximumPixelCount.toFloat() / currentPixelCount)
            pageViewSize * factor
        } else {
            pageViewSize
        }
    }
    return InternalSize.zero
}
