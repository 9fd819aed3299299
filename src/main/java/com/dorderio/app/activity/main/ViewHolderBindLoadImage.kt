/*
 * Configures a Picasso request for a SchedulePost row. The image is scaled and centre-cropped to
 * fill its target and passed through a keyed crop transform, with a circular avatar placeholder
 * shown while loading.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.SchedulePost
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.util.KeyedCropTransform
import com.dorderio.pdf.R
import com.squareup.picasso.RequestCreator

private class ViewHolderBindLoadImage(private val item: SchedulePost) : (Recycler<SchedulePost>, RequestCreator) -> Unit {
    override fun invoke(
        recycler: Recycler<SchedulePost>,
        requestCreator: RequestCreator
    ) {
        // fit() needs the target view's measured size, so this request only works when loaded into
        // an ImageView.
        requestCreator
            .fit()
            .centerCrop()
            .transform(KeyedCropTransform("network_$item"))
            .placeholder(R.drawable.avatar_placeholder_circle)
    }
}
