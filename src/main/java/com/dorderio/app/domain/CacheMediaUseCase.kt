package com.dorderio.app.domain

import com.dorderio.app.model.Media
import javax.inject.Inject

/**
 * Keeps the stock media of each search in [cache] under its data key: a refresh replaces the list,
 * a further page is appended. A page whose key is no longer the screen's current one is dropped.
 */
class CacheMediaUseCase @Inject constructor(private val cache: MutableMap<String, List<Media>>) {
    fun update(isRefresh: Boolean, dataKey: String, media: List<Media>, currentDataKey: () -> String) {
        if (dataKey != currentDataKey()) return
        cache[dataKey] = if (isRefresh) media.toList() else cache[dataKey].orEmpty() + media
    }
}
