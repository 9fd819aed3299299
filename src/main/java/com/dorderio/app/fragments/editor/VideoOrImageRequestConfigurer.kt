/*
 * Configures an image request for a video part. It fits the part into the recycler's canvas size
 * and loads at that crop size with minimum dimensions. It adds the part's crop transformation only
 * when one exists.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.VideoPart
import com.dorderio.app.utilities.loadInto
import com.dorderio.core.base.dpToPx
import com.dorderio.core.base.dpToPxInt
import com.dorderio.core.base.recycler.Recycler
import com.squareup.picasso.RequestCreator

internal class VideoOrImageRequestConfigurer(private val item: VideoPart) : (Recycler<VideoPart>, RequestCreator) -> Unit {
    override fun invoke(recycler: Recycler<VideoPart>, request: RequestCreator) {
        // The cast throws ClassCastException unless the recycler is a VideoParts.
        val cropSize = item.fitInto((recycler as VideoParts).canvasSize)
        request.loadInto(cropSize, holder = recycler, minWidth = dpToPxInt(12), minHeight = dpToPx(24).toInt())
        // A null transformation leaves the request untransformed.
        item.cropTransformation(cropSize)?.let { cropTransformation ->
            request.transform(cropTransformation)
        }
    }
}
