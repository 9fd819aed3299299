/*
 * Prepares the Picasso request for an item's own image: it keys the request on the image URL, then
 * hands it to the shared modification with drawErrorIcon always true.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.PostItem
import com.dorderio.core.base.recycler.Recycler
import com.squareup.picasso.RequestCreator

internal class ErrorIconLoader(private val item: PostItem, private val modification: (Recycler<PostItem>, RequestCreator, Boolean) -> Unit) : (Recycler<PostItem>, RequestCreator) -> Unit {
    override fun invoke(recycler: Recycler<PostItem>, picasso: RequestCreator) {
        picasso.stableKey(item.imageUrl())
        modification(recycler, picasso, true)
    }
}
