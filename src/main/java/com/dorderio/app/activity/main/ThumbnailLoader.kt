/*
 * Configures the Picasso request for a row's page thumbnail. It can keep the result out of the
 * caches, and it decides the error icon from errorKeys rather than failedKeys.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.PostItem
import com.dorderio.app.model.ProjectPage
import com.dorderio.app.utilities.configurePageThumbnail
import com.dorderio.core.base.cropFor
import com.dorderio.core.base.dpAsPixels
import com.dorderio.core.base.recycler.Recycler
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.RequestCreator

internal class ThumbnailLoader(
    private val activity: ProjectScheduleComparisonActivity,
    private val page: ProjectPage,
    private val item: PostItem
) : (Recycler<PostItem>, RequestCreator) -> Unit {
    override fun invoke(recycler: Recycler<PostItem>, picasso: RequestCreator) {
        // When the project skips the image cache, the result is stored in neither the disk cache
        // nor the memory cache, though cached copies may still be read.
        if (activity.project.skipsImageCache())
            picasso.networkPolicy(NetworkPolicy.NO_STORE).memoryPolicy(MemoryPolicy.NO_STORE)
        // Sizing matches ModificationLoader: half the item width plus 8 dp, and half the item
        // height.
        picasso.configurePageThumbnail(page, recycler, idealWidth = (with(recycler) { itemSize().width } / 2) + 8.dpAsPixels, idealHeight = with(recycler) { itemSize().height } / 2, crop = cropFor(recycler.hostActivity()), drawErrorIcon = item.key() in (recycler as ProjectScheduleComparisonActivity).errorKeys)
    }
}
