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
