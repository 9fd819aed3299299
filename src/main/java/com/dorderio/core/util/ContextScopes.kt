package com.dorderio.core.util

import android.content.Context
import kotlinx.coroutines.CoroutineScope

/** The scope of this context's screen (the app's when it has none). */
fun Context.scopeFor(): CoroutineScope = scopeOf(this)

/** The scope of this context's screen, or the app's for no context. */
fun Context?.scopeOrGlobal(): CoroutineScope = scopeOf(this)

/** The scope of the screen an alert is built for. */
fun AlertBuilder<*>.dialogScope(): CoroutineScope = ctx.scopeFor()
