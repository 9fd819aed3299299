package com.dorderio.app.utilities

import com.dorderio.app.model.ProjectPage
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.pdf.R
import com.squareup.picasso.RequestCreator

/**
 * Sizes a page preview to one of [recycler]'s columns in [page]'s proportions and rounds its corners
 * by [cornerRadius] px; when [drawErrorIcon], a preview that can't be loaded shows the error icon.
 */
fun RequestCreator.configurePagePreview(page: ProjectPage, recycler: Recycler<*>, cornerRadius: Int, drawErrorIcon: Boolean): RequestCreator {
    forPage(page, recycler, recycler.recyclerView.width / recycler.spanCount.coerceAtLeast(1))
    transform(BitmapTransform(cornerRadius))
    if (drawErrorIcon) error(R.drawable.ic_exclamation_24dp)
    return this
}
