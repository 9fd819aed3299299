package com.dorderio.app.fragments

import com.dorderio.app.utilities.BitmapTransform
import com.dorderio.app.model.Membership
import com.dorderio.core.base.dp
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.util.withPlaceholder
import com.dorderio.pdf.R
import com.squareup.picasso.RequestCreator

internal object AvatarLoader : (Recycler<Membership>, RequestCreator) -> Unit {
    override fun invoke(recycler: Recycler<Membership>, rc: RequestCreator) {
        rc.withPlaceholder(R.drawable.ic_person_gray_24dp)
        // centerCrop needs a target size, and fit() supplies it by waiting until the target view
        // has been measured.
        rc.fit().centerCrop().transform(BitmapTransform(20.dp))
    }
}
