package com.dorderio.app.utilities

import com.dorderio.app.model.ProjectPage
import com.dorderio.app.model.Size
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.pdf.R
import com.squareup.picasso.RequestCreator

/**
 * Sizes a page thumbnail request to the page's ratio within [idealWidth] × [idealHeight] (the whole box for a page
 * with no size), cropped towards [crop], with a placeholder of that size; a failed load shows the error icon when
 * [drawErrorIcon].
 */
fun RequestCreator.configurePageThumbnail(page: ProjectPage, recycler: Recycler<*>, idealWidth: Int, idealHeight: Int, crop: Int, drawErrorIcon: Boolean): RequestCreator {
    val box = Size(idealWidth, idealHeight)
    val size = if (page.width > 0 && page.height > 0) Size(page.width, page.height).fitIn(box) else box
    recycler.context()?.let { placeholder(it.placeholderDrawable(size)) }
    if (drawErrorIcon) error(R.drawable.thumbnail_error)
    return resize(size.width.toInt().coerceAtLeast(1), size.height.toInt().coerceAtLeast(1)).centerCrop(crop)
}
