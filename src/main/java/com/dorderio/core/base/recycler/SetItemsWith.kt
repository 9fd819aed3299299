/*
 * Replaces the list contents under the items mutex, marks them loaded, and may apply a pending
 * scroll.
 */
package com.dorderio.core.base.recycler

import com.dorderio.core.base.dpToPx

internal suspend fun <T> Recycler<T>.setItemsWith(items: Collection<T>) {
    itemsMutex.lock()
    try {
        itemsAnimated = false

        this@setItemsWith.items.clear()
        this@setItemsWith.items += items
    } finally {
        itemsMutex.unlock()
    }

    itemsLoaded = true

    // A value of -1 means no pending scroll; it is cleared after one use, and only applied before
    // layout.
    if (scrollPosition > -1 && !isLaidOut)
        scrollToPosition(scrollPosition, 16.dpToPx).also { scrollPosition = -1 }
}
