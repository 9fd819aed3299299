package com.dorderio.core.util

/** Shared by the media readers: MediaMetadataRetriever work on video files runs one at a time under [lock]. */
object MediaProvider {
    val lock = Any()
}
