/*
 * Picasso request modifier that adds a placeholder crop transformation for non-background
 * elements; background elements and a null transformation leave the request unchanged.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementType
import com.dorderio.core.base.recycler.Recycler
import com.squareup.picasso.RequestCreator

class ImagePlaceholderTransform(
    private val item: EditorElement,
    private val holder: Layers.ViewHolder
) : (Recycler<EditorElement>, RequestCreator) -> Unit {

    override fun invoke(loadImage: Recycler<EditorElement>, it: RequestCreator) {
         if (item.type != ElementType.background)
            // The transformation is built in the holder's scope, with no horizontal or vertical
            // flip.
            with(holder) { item.createCropTransformation(false, false, placeholder = true) }?.let { transform ->
                it.transform(transform)
            }
    }
}
