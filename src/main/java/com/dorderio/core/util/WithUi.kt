package com.dorderio.core.util

import org.jetbrains.anko.AnkoAsyncContext

/** Runs [block] on the main thread on the context's receiver, while it is still there. */
suspend fun <T> AnkoAsyncContext<T>.withUi(block: suspend T.() -> Unit) = withUiContext { weakRef.get()?.block() }
