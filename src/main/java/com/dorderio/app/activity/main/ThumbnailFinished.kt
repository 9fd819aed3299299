/*
 * Finish callback for the single-thumbnail load. On failure it asks the project to refresh the
 * page thumbnail, passing index + 1 and the page.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.PostItem
import com.dorderio.app.model.ProjectPage

internal class ThumbnailFinished(private val position: Int, private val item: PostItem, private val index: Int, private val page: ProjectPage) : (ProjectScheduleComparisonActivity.ViewHolder, Boolean) -> Unit {
    override fun invoke(holder: ProjectScheduleComparisonActivity.ViewHolder, success: Boolean) {
        (holder.recycler() as? ProjectScheduleComparisonActivity)?.run {
            // Skips the refresh when the holder has been rebound to another position or the item's
            // key is already in failedKeys.
            if (!success && holder.currentPosition() == position && item.key() !in failedKeys)
                project.refreshPageThumbnail(this, index + 1, page, "/344/")
        }
    }
}
