/*
 * Copies the given media's mediaId onto each video it is applied to, as its externalSource.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.model.BrandKitVideo
import com.dorderio.app.model.Media

internal class MediaIdApplier(private val media: Media) : (BrandKitVideo) -> Unit {
    override fun invoke(video: BrandKitVideo) {
        video.externalSource = media.mediaId
    }
}
