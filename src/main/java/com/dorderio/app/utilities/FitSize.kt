package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.app.model.Size

/**
 * [size] scaled, keeping its ratio, to the largest that fits [fraction] of the screen's width less
 * [margin] on each side and, when [maxHeight] is above 0, [maxHeight] less the margins. A size
 * without width or height gives 0 x 0.
 */
fun Context.fitSize(size: Size, fraction: Float = 1f, margin: Int = 0, maxHeight: Int = 0): Size {
    if (size.width <= 0f || size.height <= 0f)
        return Size(0f, 0f)
    val width = resources.displayMetrics.widthPixels * fraction - 2 * margin
    val height = if (maxHeight > 0) (maxHeight - 2 * margin).toFloat() else Float.MAX_VALUE
    return size.fitIn(Size(width, height))
}
