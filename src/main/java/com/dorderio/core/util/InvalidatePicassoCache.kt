package com.dorderio.core.util

/** Drops the image at [url] from Picasso's memory cache, so the next load fetches it again. */
fun invalidatePicassoCache(url: String?) {
    if (!url.isNullOrEmpty()) picasso.invalidate(url)
}
