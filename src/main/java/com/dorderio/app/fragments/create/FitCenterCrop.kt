/*
 * Adds fit and center-crop to a Picasso request so the image fills its target view.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.model.TemplatePlaceholder
import com.dorderio.core.base.recycler.Recycler
import com.squareup.picasso.RequestCreator

object FitCenterCrop: (Recycler<TemplatePlaceholder>, RequestCreator) -> Unit {
    /**
     * The recycler argument is ignored.
     */
    override fun invoke(recycler: Recycler<TemplatePlaceholder>, it: RequestCreator) {
        it.fit().centerCrop()
    }
}
