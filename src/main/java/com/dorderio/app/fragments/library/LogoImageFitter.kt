/*
 * Makes Picasso scale each logo to fit its view, centered without cropping.
 */
package com.dorderio.app.fragments.library

import com.dorderio.core.base.recycler.Recycler
import com.squareup.picasso.RequestCreator

object LogoImageFitter : (Recycler<*>, RequestCreator) -> Unit {
    override fun invoke(p1: Recycler<*>, p2: RequestCreator) {
        p2.fit().centerInside()
    }
}
