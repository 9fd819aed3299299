/*
 * Load-result callback that requests the thumbnail again after a failed load, provided the holder
 * is still bound to the same position.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.EditorElement

class ThumbnailFailedCallback(
    private val position: Int,
    private val item: EditorElement
) : (Layers.ViewHolder, Boolean) -> Unit {

    override fun invoke(holder: Layers.ViewHolder, success: Boolean) {
        if (!success && position == holder.bindingPosition)
            holder.requestThumbnail(position, item)
    }
}
