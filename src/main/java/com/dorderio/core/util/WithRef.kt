package com.dorderio.core.util

import kotlinx.coroutines.withContext

/**
 * Runs [block] on the main thread with the referenced target, if it is still there (false if it is
 * gone); unlike [uiThread], [block] may suspend and the caller waits for it.
 */
suspend fun <T> ActivityRef<T>.withRef(block: suspend (T) -> Unit): Boolean {
    val target = get() ?: return false
    withContext(mainDispatcher) { block(target) }
    return true
}
