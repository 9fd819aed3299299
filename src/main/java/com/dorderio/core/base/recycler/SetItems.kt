/*
 * Shows placeholders if the list is empty, hides the loading view, then swaps in cached items read
 * on the IO dispatcher and redraws.
 */
package com.dorderio.core.base.recycler

import androidx.core.view.isVisible
import com.dorderio.core.util.ioDispatcher
import kotlinx.coroutines.withContext

internal suspend fun <T> Recycler<T>.setItems() {
    if (items.isEmpty()) {
        placeholders?.let { items ->
            itemsMutex.lock()
            try {
                this@setItems.items.clear()
                this@setItems.items += items
            } finally {
                itemsMutex.unlock()
            }

            itemsLoaded = true
        }
    }

    loadingView?.isVisible = false

    stopLoading()

    // Only the cache read leaves the caller's context; replacing and notifying run back on it.
    withContext(ioDispatcher) {
        loadCachedItems()
    }.let { replaceItems(it) }

    notifyDataSetChanged()
}
