/*
 * If the holder still shows this position and its image view has no drawable, sets the element's
 * thumbnail URL to "failed" and requests a new thumbnail.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.EditorElement

class RequestThumbnailIfNeeded(
    private val holder: Layers.ViewHolder,
    private val position: Int,
    private val item: EditorElement
) : () -> Unit {

    override fun invoke() {
        with (holder) {
            if (bindingPosition == position && imageView.drawable == null) {
                item.thumbUrl = "failed"
                requestThumbnail(position, item)
            }
        }
    }
}
