package com.dorderio.core.util

import androidx.fragment.app.Fragment
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** What a [launchWithRef] block runs in: a weak [reference] to the object that launched it. */
class RefScope<T>(val reference: WeakReference<T>)

/** Runs [block] on [dispatcher] in [scope], holding this object only weakly so a long load doesn't keep it alive. */
fun <T : Any> T.launchWithRef(scope: CoroutineScope, dispatcher: CoroutineDispatcher, block: suspend RefScope<T>.() -> Unit): Job =
    RefScope(WeakReference(this)).let { ref -> scope.launch(dispatcher) { ref.block() } }

/** Runs [block] on the main thread with the referenced object, if it is still there. */
suspend fun <T> RefScope<T>.onMain(block: (T) -> Unit) = withContext(uiDispatcher) {
    reference.get()?.let(block)
}

/** The fragment's "item" argument: what its caller asked it for. */
val Fragment.name: String?
    get() = arguments?.getString("item")
