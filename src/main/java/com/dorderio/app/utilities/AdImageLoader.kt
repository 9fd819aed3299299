/*
 * Loads an ad image from a Picasso request into a Recycler, showing a fixed placeholder drawable
 * until the image arrives.
 */
package com.dorderio.app.utilities

import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.util.intoRecycler
import com.dorderio.core.util.withPlaceholder
import com.squareup.picasso.RequestCreator

class AdImageLoader {
    fun loadImage(recycler: Recycler<*>, requestCreator: RequestCreator) {
        requestCreator
            .withPlaceholder(2131231568)
            .intoRecycler(recycler)
    }

    companion object {
        /**
         * Shared instance whose loadImage is passed as a method reference by AdOnLaidOut.
         */
        val instance = AdImageLoader()
    }
}
