package com.dorderio.core.util

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.doAsync

/** Runs [task] in the background with a weak reference to this object (Anko's background task). */
fun <T> T.runAsync(task: AnkoAsyncContext<T>.() -> Unit) = doAsync(task = task)

/** [runAsync] on [receiver], for callers that name it first. */
@JvmName("runAsyncOn")
fun <T> runAsync(receiver: T, task: AnkoAsyncContext<T>.() -> Unit) = receiver.runAsync(task)
