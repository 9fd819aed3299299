package com.dorderio.core.util

import android.content.Context
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext

/** Where network work runs. */
fun networkContext(): CoroutineDispatcher = networkDispatcher

fun ioContext(): CoroutineDispatcher = ioDispatcher

/** The scope that work for [owner] runs in: its screen's lifecycle for a context, else the app's. */
fun scopeOf(owner: Any?): CoroutineScope = (owner as? Context)?.scope ?: applicationScope

/** Runs [block] in [context]; a failure is logged and gives null. Cancellation is passed on. */
suspend fun <T> withContextSafely(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T? =
    try {
        withContext(context, block)
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        ErrorReporter.log(t)
        null
    }

/** Runs [block] in [context], again after a failure up to [attempts] times in all; null when every attempt failed. */
suspend fun <T> withContextAttempts(context: CoroutineContext, attempts: Int, block: suspend CoroutineScope.() -> T): T? {
    for (attempt in 1..attempts) {
        try {
            return withContext(context, block)
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            ErrorReporter.log(t)
        }
    }
    return null
}
