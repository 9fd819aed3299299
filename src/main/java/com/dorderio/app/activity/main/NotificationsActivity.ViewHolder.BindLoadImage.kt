/*
 * Sets every Picasso request for a notification image to fall back to the gray person drawable.
 * The recycler argument is never read.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.InAppNotification
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.util.withFallbackImage
import com.dorderio.pdf.R
import com.squareup.picasso.RequestCreator

private object BindLoadImage : (Recycler<InAppNotification>, RequestCreator)->Unit {
    override fun invoke(recycler: Recycler<InAppNotification>, it: RequestCreator) {
        it.withFallbackImage(R.drawable.ic_person_gray_24dp)
    }
}
