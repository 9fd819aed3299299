package com.dorderio.core.util

import org.jetbrains.anko.AnkoAsyncContext

/** Runs [block] on the main thread on the context's receiver, while it is still there. */
suspend fun <T> AnkoAsyncContext<T>.withUi(block: suspend T.() -> Unit) = withUiContext { weakRef.get()?.block() }

/** Runs [block] on the main thread on [ref]'s target, while it is still there. */
suspend fun <T> withUi(ref: ActivityRef<T>, block: suspend T.() -> Unit) = withUiContext { ref.get()?.block() }

/** The text of this field, as a String. */
fun android.widget.TextView.stringValue(): String = text.toString()
