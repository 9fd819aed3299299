/*
 * Handles a failed image load for one placeholder by clearing its upload and removing the item at
 * the stored position from the filler; successful loads do nothing.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.model.TemplatePlaceholder
import com.dorderio.core.base.recycler.RecyclerViewHolder

class ImagePlaceholderFailureListener(
    private val item: TemplatePlaceholder,
    private val filler: TemplatePlaceholderFiller,
    private val position: Int
) {
    fun onLoadFailed(holder: RecyclerViewHolder<TemplatePlaceholder>, success: Boolean) {
        if (!success) {
            item.clearUpload()
            filler.deleteItem(position)
        }
    }
}
