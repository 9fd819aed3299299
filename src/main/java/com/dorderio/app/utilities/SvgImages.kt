package com.dorderio.app.utilities

import com.dorderio.app.fragments.create.SvgDrawable
import com.dorderio.app.model.Size
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.pixplicity.sharp.Sharp

/** Parses the SVG; null when it is no readable SVG. */
fun Sharp.toSvgDrawable(): SvgDrawable? = try {
    SvgDrawable(getSharpPicture())
} catch (e: IllegalArgumentException) {
    null
}

/** The size [size] takes in one column of this list, less [additionalInset] px on its width, keeping its ratio. */
fun RecyclerScreenFragment<*>.measureHeight(size: Size, additionalInset: Int): Size {
    val width = (recyclerView.width.takeIf { it > 0 } ?: resources.displayMetrics.widthPixels) / spanCount - additionalInset
    return Size(width.toFloat(), width * size.height / size.width)
}
