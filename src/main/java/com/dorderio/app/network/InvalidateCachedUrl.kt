package com.dorderio.app.network

import com.dorderio.app.model.Cache

/** Forgets the response cached for [url], so the next request asks the server again. */
fun invalidateCachedUrl(url: String) {
    Cache.responses.remove(url)
    Cache.fileFor("responses", url).delete()
}
