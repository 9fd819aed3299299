/*
 * Binds a row that shows only the page thumbnail. It makes one load into holder.image, configured
 * by ThumbnailLoader and followed by ThumbnailFinished, which may refresh the thumbnail on
 * failure.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.PostItem
import com.dorderio.app.model.ProjectPage

internal class ThumbnailBinding(
    private val holder: ProjectScheduleComparisonActivity.ViewHolder,
    private val pageThumbUrl: String,
    private val activity: ProjectScheduleComparisonActivity,
    private val page: ProjectPage,
    private val item: PostItem,
    private val position: Int,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        holder.loadImage(pageThumbUrl, holder.image, onThumbHolder = holder, onLoad = ThumbnailLoader(activity, page, item), onLoadFinished = ThumbnailFinished(position, item, index, page))
    }
}
