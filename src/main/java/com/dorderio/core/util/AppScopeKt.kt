package com.dorderio.core.util

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import java.net.URLDecoder
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/** Work that belongs to the app's process, not to one screen. */
fun Context.appScope(): CoroutineScope = ProcessLifecycleOwner.get().lifecycleScope

suspend fun <T> onDispatcher(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T = withContext(context, block)

/** A URL or part of one as it was sent, with its %-escapes decoded. */
fun String.toUrl(): String = URLDecoder.decode(this, "UTF-8")
