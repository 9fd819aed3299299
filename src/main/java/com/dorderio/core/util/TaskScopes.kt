package com.dorderio.core.util

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope as ownerScope

/** The scope work for this caller runs in: a screen's lifecycle scope, a context's, else the application's. */
val <T> T.lifecycleScope: CoroutineScope
    get() = when (this) {
        is LifecycleOwner -> ownerScope
        is Context -> scope
        else -> applicationScope
    }

fun CoroutineScope.launchTask(block: suspend CoroutineScope.() -> Unit): Job = launch(block = block)

/** Launches [block]; [completion] gets null when it ended normally, else what ended it. */
fun CoroutineScope.launchTaskWithCompletion(block: suspend CoroutineScope.() -> Unit, completion: (Throwable?) -> Unit): Job =
    launch(block = block).apply { invokeOnCompletion(completion) }
