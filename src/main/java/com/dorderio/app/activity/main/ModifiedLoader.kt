/*
 * Passes the page-thumbnail request to the shared modification. The error icon is drawn only when
 * the item's key is in the activity's failedKeys.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.PostItem
import com.dorderio.core.base.recycler.Recycler
import com.squareup.picasso.RequestCreator

internal class ModifiedLoader(private val modification: (Recycler<PostItem>, RequestCreator, Boolean) -> Unit, private val item: PostItem) : (Recycler<PostItem>, RequestCreator) -> Unit {
    override fun invoke(recycler: Recycler<PostItem>, picasso: RequestCreator) {
        modification(recycler, picasso, item.key() in (recycler as ProjectScheduleComparisonActivity).failedKeys)
    }
}
