/*
 * Loads a recycler item's image into a Picasso request that is fitted and centered inside its
 * target.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Size
import com.dorderio.app.utilities.sizedUrl
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.screenDensity
import com.dorderio.core.util.applyUrl
import com.squareup.picasso.RequestCreator

class PrintOptionBindImageLoader(private val activity: OrderPrintActivity) : Function2<Recycler<String>, RequestCreator, Unit> {
    override fun invoke(loadImage: Recycler<String>, requestCreator: RequestCreator) {
        requestCreator.fit().centerInside()
        // The URL is the item's base image URL, sized to 100 by 100 for the activity's screen
        // density.
        requestCreator.applyUrl(
            sizedUrl(loadImage.baseImageUrl(), Size(100, 100), screenDensity(activity))
        )
    }
}
