/*
 * Applies page-thumbnail settings to a Picasso request, with the size taken from the recycler's
 * item size and the error-icon choice left to the caller.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.PostItem
import com.dorderio.app.model.ProjectPage
import com.dorderio.app.utilities.configurePageThumbnail
import com.dorderio.core.base.cropFor
import com.dorderio.core.base.dpAsPixels
import com.dorderio.core.base.recycler.Recycler
import com.squareup.picasso.RequestCreator

internal class ModificationLoader(
    private val page: ProjectPage
) : (Recycler<PostItem>, RequestCreator, Boolean) -> Unit {
    override fun invoke(recycler: Recycler<PostItem>, picasso: RequestCreator, drawErrorIcon: Boolean) {
        // The target is half the item width plus 8 dp, and half the item height. For example, a
        // 400x300 px item gives a width of 200 px plus 8 dp in pixels and a height of 150 px.
        picasso.configurePageThumbnail(page, recycler, idealWidth = (with(recycler) { itemSize().width } / 2) + 8.dpAsPixels, idealHeight = with(recycler) { itemSize().height } / 2, crop = cropFor(recycler.hostActivity()), drawErrorIcon = drawErrorIcon)
    }
}
