package com.dorderio.core.base

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Runs [action] on the main thread after [delayMs], unless this owner is destroyed first. */
fun LifecycleOwner.runAfter(delayMs: Long, action: () -> Unit): Job = lifecycleScope.launch {
    delay(delayMs)
    action()
}

/** Runs [action] on the main thread once the work that is running there now is done. */
fun runAfter(action: () -> Unit) {
    android.os.Handler(android.os.Looper.getMainLooper()).post(action)
}
