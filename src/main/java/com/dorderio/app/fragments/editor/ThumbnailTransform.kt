/*
 * Picasso request modifier for layer thumbnails that first scales the image to fit the holder's
 * thumbnail width and the fragment's screen height. For non-background elements it then adds a
 * crop transformation. The flips and rotation of that crop come from the editor state applied to
 * the element's own values.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.EditorElementItem
import com.dorderio.app.model.ElementType
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.applyDefaults
import com.squareup.picasso.RequestCreator

class ThumbnailTransform(
    private val holder: Layers.ViewHolder,
    private val item: EditorElement,
    private val state: EditorElementItem,
    private val layers: Layers
) : (Recycler<EditorElement>, RequestCreator) -> Unit {

    override fun invoke(loadImage: Recycler<EditorElement>, it: RequestCreator) {
        with(holder) {
            val thumbWidth = thumbnailSize.toInt()

            // The fragment must be a ScreenFragment, or the cast throws; centerInside keeps the
            // aspect ratio inside that box.
            it.resize(thumbWidth, (loadImage.fragment as ScreenFragment).screenSize.y).centerInside().applyDefaults()

            // Background elements get no crop, and a null transformation leaves the request as is.
            if (item.type != ElementType.background)
                item.createCropTransformation(
                    state.horizontalFlip(item.flippedHorizontally),
                    state.verticalFlip(item.flippedVertically),
                    state.rotation(layers.run { item.thumbRotation })
                )?.let { transform ->
                    it.transform(transform)
                }
        }
    }
}
