/*
 * Binds a row that shows two images: the page thumbnail goes into previousImage and the item's own
 * image into image. Both loads use one ModificationLoader built for the page.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.PostItem
import com.dorderio.app.model.ProjectPage

internal class ModifiedBinding(
    private val holder: ProjectScheduleComparisonActivity.ViewHolder,
    private val pageThumbUrl: String,
    private val item: PostItem,
    private val page: ProjectPage,
    private val position: Int,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        val modification = ModificationLoader(page)
        holder.loadImage(pageThumbUrl, holder.previousImage, onThumbHolder = holder, onLoad = ModifiedLoader(modification, item), onLoadFinished = ModifiedFinished(position, item, index, page))
        // This load has no finish callback, so only a failed previous-image load can trigger a
        // thumbnail refresh.
        holder.loadImage(item.imageUrl(), holder.image, onThumbHolder = holder, onLoad = ErrorIconLoader(item, modification))
    }
}
