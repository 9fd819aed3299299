package com.dorderio.core.util

import com.dorderio.core.base.recycler.Recycler
import com.squareup.picasso.RequestCreator

/**
 * Scales the image down, keeping its ratio, to fit the recycler's width less [margin] on each side
 * and [maxHeight] (the recycler's height when 0); nothing is resized while the list has no size.
 */
fun RequestCreator.resizeToFit(recycler: Recycler<*>, margin: Int = 0, maxHeight: Int = 0): RequestCreator {
    val width = recycler.recyclerView.width - 2 * margin
    val height = if (maxHeight > 0) maxHeight else recycler.recyclerView.height
    return if (width > 0 && height > 0) resize(width, height).centerInside().onlyScaleDown() else this
}

/** Scales the image down, keeping its ratio, to fit the screen. */
fun RequestCreator.resizeToFit(): RequestCreator {
    val metrics = android.content.res.Resources.getSystem().displayMetrics
    return if (metrics.widthPixels > 0 && metrics.heightPixels > 0) resize(metrics.widthPixels, metrics.heightPixels).centerInside().onlyScaleDown() else this
}
