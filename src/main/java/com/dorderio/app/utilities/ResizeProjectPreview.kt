package com.dorderio.app.utilities

import com.dorderio.app.model.Project
import com.dorderio.app.model.Size
import com.dorderio.core.base.recycler.Recycler
import com.squareup.picasso.RequestCreator

/**
 * Sizes a design's preview to one of [recycler]'s columns less [margin] on each side, at the ratio
 * of the image already [loaded], else of the design; returns the size asked for. [pending] (its
 * preview is being made) does not change the size.
 */
@Suppress("UNUSED_PARAMETER")
fun RequestCreator.resizeProjectPreview(project: Project, recycler: Recycler<*>, margin: Int, pending: Boolean, loaded: Size?): Size {
    val size = loaded?.takeIf { it.width > 0f && it.height > 0f } ?: project.currentSize()
    val width = recycler.recyclerView.width / recycler.spanCount.coerceAtLeast(1) - 2 * margin
    if (width <= 0 || size.width <= 0f) return size
    val scaled = Size(width.toFloat(), width * size.height / size.width)
    resize(scaled.width.toInt(), scaled.height.toInt())
    return scaled
}

/**
 * Sizes the image of [size] as [fitSize] fits it for the screen (less [margin], within
 * [maxHeight]); a [background] load is only scaled down to that width. Returns the fitted size.
 */
fun RequestCreator.resizeToFit(size: Size, recycler: Recycler<*>, margin: Int = 0, maxHeight: Int = 0, background: Boolean = true): Size {
    val fitted = (recycler.context() ?: return size).fitSize(size, 1f, margin, maxHeight)
    if (fitted.width <= 0f) return fitted
    if (background) resize(fitted.width.toInt(), 0).onlyScaleDown() else resize(fitted.width.toInt(), fitted.height.toInt())
    return fitted
}

/** Loads the image at [size], never below [minWidth] x [minHeight], unless [holder] keeps images unresized. */
fun RequestCreator.loadInto(size: Size, holder: Recycler<*>, minWidth: Int, minHeight: Int): RequestCreator =
    if (holder.skipImageResize) this
    else resize(size.width.toInt().coerceAtLeast(minWidth), size.height.toInt().coerceAtLeast(minHeight)).centerCrop()
