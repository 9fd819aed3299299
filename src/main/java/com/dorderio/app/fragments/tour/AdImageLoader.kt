/*
 * When success is true, loads the ad's image url into the tour's ad image view, skipping a null
 * view.
 */
package com.dorderio.app.fragments.tour

import com.dorderio.core.util.loadImage

object AdImageLoader {
    fun loadAdImage(moreAppsTour: MoreAppsTour, success: Boolean) {
        if (success)
            with(moreAppsTour) { adImageView?.let { loadImage(ad.imageUrl).into(it) } }
    }
}
