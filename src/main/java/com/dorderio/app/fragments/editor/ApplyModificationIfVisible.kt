/*
 * Builds a RequestCreator extension that hands the preview flag to the modification only while the
 * holder still belongs to a PageOrder that reports isReady.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.ProjectPage
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.util.isReady
import com.squareup.picasso.RequestCreator

fun applyModificationIfVisible(
    holder: PageOrder.ViewHolder,
    modification: (recycler: Recycler<ProjectPage>, it: RequestCreator, preview: Boolean) -> Unit
): (RequestCreator.(preview: Boolean) -> Unit) = fun RequestCreator.(preview) {
    val recycler = holder.recycler as? PageOrder
    // In any other case the call does nothing, so a callback that arrives after the holder has
    // left a ready PageOrder is ignored.
    if (recycler != null && recycler.isReady())
        modification(recycler, this, preview)
}
