package com.dorderio.core.util

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.Closeable
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/** CPU work. */
val backgroundDispatcher: CoroutineDispatcher get() = Dispatchers.Default
fun backgroundDispatcher(): CoroutineDispatcher = backgroundDispatcher

/** Disk and network work. */
val ioDispatcher: CoroutineDispatcher get() = Dispatchers.IO
fun ioDispatcher(): CoroutineDispatcher = ioDispatcher

val networkDispatcher: CoroutineDispatcher get() = Dispatchers.IO
fun networkDispatcher(): CoroutineDispatcher = networkDispatcher

val mainDispatcher: CoroutineDispatcher get() = Dispatchers.Main
fun mainDispatcher(): CoroutineDispatcher = mainDispatcher

val uiDispatcher: CoroutineDispatcher get() = Dispatchers.Main
fun uiDispatcher(): CoroutineDispatcher = uiDispatcher

suspend fun <T> withDispatcher(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T =
    withContext(context, block)

/** Runs [block]; a failure other than cancellation is logged and given back (null when it ran through). */
suspend inline fun tryOrLog(block: () -> Unit): Throwable? = try {
    block()
    null
} catch (e: CancellationException) {
    throw e
} catch (t: Throwable) {
    logException(Log.ERROR, t)
    t
}

/** Launches [block]; a failure other than cancellation is logged instead of crashing the scope. */
fun CoroutineScope.launchSafely(
    context: CoroutineContext = EmptyCoroutineContext,
    block: suspend CoroutineScope.() -> Unit
): Job = launch(context) {
    try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        logException(Log.ERROR, t)
    }
}

fun launchSafely(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit): Job = scope.launchSafely(block = block)

/** Launches [block] on the main thread, like [launchSafely]. */
fun CoroutineScope.launchMain(block: suspend CoroutineScope.() -> Unit): Job = launchSafely(mainDispatcher, block)

fun CoroutineScope.launchInScope(
    context: CoroutineContext = EmptyCoroutineContext,
    block: suspend CoroutineScope.() -> Unit
): Job = launchSafely(context, block)

/** Launches [block] in this scope, like [launchSafely]. */
fun CoroutineScope.launchIn(block: suspend CoroutineScope.() -> Unit): Job = launchSafely(block = block)

fun launchInScope(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit): Job = scope.launchSafely(block = block)

/** Runs [block] in [scope] and hands its result to [callback]. */
fun <T> launchInScope(callback: (T) -> Unit, scope: CoroutineScope, block: suspend CoroutineScope.() -> T): Job =
    scope.launchSafely { callback(block()) }

fun CoroutineScope.launchCoroutine(
    context: CoroutineContext = EmptyCoroutineContext,
    block: suspend CoroutineScope.() -> Unit
): Job = launchSafely(context, block)

fun launchCoroutine(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit): Job = scope.launchSafely(block = block)

fun CoroutineScope.launchOnDispatcher(context: CoroutineContext, block: suspend CoroutineScope.() -> Unit): Job = launchSafely(context, block)

/** Closeable.use for a block that suspends, optionally run in [context]. */
suspend fun <T : Closeable?, R> T.useSuspending(
    context: CoroutineContext = EmptyCoroutineContext,
    block: suspend (T) -> R
): R = withContext(context) { use { block(it) } }

/** A weak reference to a screen (an activity, fragment or other host) handed to background work. */
class ActivityRef<T>(target: T) {
    val ref = WeakReference(target)

    fun get(): T? = ref.get()

    val reference: WeakReference<T> get() = ref
}

/** Runs [block] on the main thread on the referenced view, if it is still there. */
suspend fun <T> ActivityRef<T>.withView(block: T.() -> Unit) = withContext(Dispatchers.Main) { get()?.block() }

/** Runs [block] with the referenced target, if it is still there. */
suspend fun <T> withReferent(ref: ActivityRef<T>, block: suspend (T) -> Unit) {
    ref.get()?.let { block(it) }
}

/** Runs [f] on the main thread with the referenced target, if it is still there; false if it is gone. */
fun <T> ActivityRef<T>.uiThread(f: (T) -> Unit): Boolean {
    val target = get() ?: return false
    if (Looper.myLooper() == Looper.getMainLooper()) f(target)
    else Handler(Looper.getMainLooper()).post { get()?.let(f) }
    return true
}

/** Runs [f] on the main thread: at once when already there, else posted. */
fun android.content.Context.runOnUiThread(f: android.content.Context.() -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) f()
    else Handler(Looper.getMainLooper()).post { f() }
}

/**
 * Runs [block] in the background ([dispatcher], in [scope]) with a weak reference to this object,
 * so the work does not keep a screen alive; uiThread/withActivity inside get back to it.
 */
fun <T> T.doAsync(
    scope: CoroutineScope = (this as? androidx.lifecycle.LifecycleOwner)?.lifecycleScope ?: applicationScope,
    dispatcher: CoroutineContext = backgroundDispatcher,
    block: suspend ActivityRef<T>.() -> Unit
): Job = ActivityRef(this).let { ref -> scope.launchSafely(dispatcher) { ref.block() } }

/** Runs [block] on the main thread with the referenced object (as receiver and argument), if it is still there. */
fun <T> ActivityRef<T>.withActivity(block: T.(T) -> Unit): Boolean = uiThread { it.block(it) }

/** Launches [block] in [scope] on [dispatcher] (off the main thread), like [launchSafely]; the receiver names who asks. */
@Suppress("UnusedReceiverParameter")
fun android.app.Activity.launchIo(scope: CoroutineScope, dispatcher: kotlinx.coroutines.CoroutineDispatcher, block: suspend CoroutineScope.() -> Unit): Job =
    scope.launchSafely(dispatcher, block)

/** Runs [block] if the referenced target is still there. */
suspend fun <T> invokeWithRef(ref: ActivityRef<T>, block: suspend () -> Unit) {
    if (ref.get() != null) block()
}

/**
 * Runs [blocks] side by side and waits for all of them, answering their failures; a block that fails is logged and does not stop the
 * others (cancellation still ends them all).
 */
suspend fun runAllCatching(vararg blocks: suspend () -> Unit): List<Throwable> = runEachCatching(blocks.toList())

private suspend fun runEachCatching(blocks: List<suspend () -> Unit>): List<Throwable> = kotlinx.coroutines.coroutineScope {
    blocks.map { block ->
        async {
            try {
                block()
                null
            } catch (e: kotlin.coroutines.cancellation.CancellationException) {
                throw e
            } catch (t: Throwable) {
                logThrowable(Log.WARN, t)
                t
            }
        }
    }.mapNotNull { it.await() }
}

/** [runAllCatching] over the blocks given (null: none); answers the failures. */
@JvmName("runAllCatchingOrNone")
suspend fun Array<out (suspend () -> Unit)?>.runAllCatching(): List<Throwable> = runEachCatching(filterNotNull())
