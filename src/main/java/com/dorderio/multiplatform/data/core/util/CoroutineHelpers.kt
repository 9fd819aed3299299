package com.dorderio.multiplatform.data.core.util

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CompletionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs all [blocks] concurrently on the default dispatcher and returns the errors they threw.
 * Cancellation is not treated as an error and is rethrown.
 */
suspend fun asyncAll(vararg blocks: suspend () -> Any?) = withContext(Dispatchers.Default) {
    coroutineScope {
        blocks.map { block ->
            async(context = Dispatchers.Default) {
                // Each error is caught inside its own async, so one failing block never cancels
                // its siblings, and awaitAll gathers every outcome.
                try {
                    block()
                    // Null marks success; filterNotNull keeps only the errors, so no blocks gives
                    // an empty list.
                    null
                } catch (e: CancellationException) {
                    // Rethrown so cancelling the caller still stops the work rather than being
                    // reported as an error.
                    throw e
                } catch (e: Throwable) {
                    e
                }
            }
        }.awaitAll().filterNotNull()
    }
}

/**
 * Launches [block], logging any non-cancellation error instead of propagating it.
 * On completion [handler] receives the completion cause or the error caught inside the block.
 */
fun CoroutineScope.launchCatching(
    context: CoroutineContext = EmptyCoroutineContext,
    block: suspend CoroutineScope.() -> Unit,
    logLevel: Int = 6,
    handler: CompletionHandler? = null
): Job {
    var caughtException: Throwable? = null

    val job = launch(context = context) {
        try {
            block()
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            e.log(logLevel = logLevel, stackTrace = true)
            caughtException = e
        }
    }

    // A caught error lets the job complete normally with a null cause, so the error saved in the
    // block is passed instead. Cancellation never reaches handler.
    job.invokeOnCompletion { cause ->
        if (cause !is CancellationException) {
            handler?.invoke(cause ?: caughtException)
        }
    }

    return job
}

/**
 * Runs [block] in [context]; a non-cancellation error is logged and results in null.
 */
suspend fun <T> withContextCatching(
    context: CoroutineContext,
    logLevel: Int = 6,
    block: suspend CoroutineScope.() -> T
): T? = withContext(context) {
    try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        log(logLevel, e)
        // A block that returns null itself gives the same result as a failure.
        null
    }
}
