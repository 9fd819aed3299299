package com.dorderio.core.util

import com.squareup.picasso.RequestCreator

/** A Picasso request for the image at [url]; with no url the target gets only its placeholder. */
fun loadImage(url: String?): RequestCreator = picasso.load(url)

/**
 * Scales the image down to the width of one column of [recycler] plus [sizeCoverIncrement],
 * keeping its proportions; left as it is while the list has no width yet.
 */
fun RequestCreator.fitForRecycler(recycler: com.dorderio.core.base.recycler.Recycler<*>, sizeCoverIncrement: Int = 0): RequestCreator {
    val list = recycler.recyclerView
    val width = (list.width - list.paddingLeft - list.paddingRight) / recycler.spanCount.coerceAtLeast(1) + sizeCoverIncrement
    return if (width > 0) resize(width, 0).onlyScaleDown() else this
}
