/*
 * Fills the list with placeholders loaded on the IO dispatcher, then stops refreshing.
 */
package com.dorderio.core.base.recycler

import com.dorderio.core.util.ioDispatcher
import kotlinx.coroutines.withContext

internal suspend fun <T> Recycler<T>.setRefreshingItems() {
    (withContext(ioDispatcher) {
        loadPlaceholders()
    } ?: return).let { items ->
        itemsMutex.lock()
        try {
            this@setRefreshingItems.items.clear()
            this@setRefreshingItems.items += items
        } finally {
            itemsMutex.unlock()
        }

        stopRefreshing()
    }
}
