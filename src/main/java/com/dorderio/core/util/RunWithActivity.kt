package com.dorderio.core.util

/** Runs [block] on the main thread with the referenced activity, if it is still there; the caller waits for it. */
suspend fun <T> runWithActivity(ref: ActivityRef<T>, block: suspend (T) -> Unit): Boolean = ref.withRef(block)
