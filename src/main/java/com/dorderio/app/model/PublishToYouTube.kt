/*
 * Posts a cmdPublishToYouTube event that carries the given video as its reference.
 */
package com.dorderio.app.model

import android.content.Context

suspend fun Context.publishToYouTube(video: Media) {
    Event("cmdPublishToYouTube", withReference = video).post()
}
