@file:JvmName("RxJavaUtils")

package com.pspdfkit.internal.utilities

import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Action

/**
 * Allows adding this disposable directly to a [CompositeDisposable] composite.
 *
 * @param compositeDisposable A composite disposable to add this one to
 * @return This disposable for convenience
 */
internal fun Disposable.addTo(compositeDisposable: CompositeDisposable): Disposable {
    // The same instance is returned so the call can be chained.
    compositeDisposable.add(this)
    return this
}

/**
 * Helper method in order to create a {@link Maybe} for a non-null value or an empty {@link Maybe} for a {@code null}
 * value.
 *
 * @param value The value to create the {@link Maybe} for.
 * @param <T> The type of the value.
 * @return A new {@link Maybe} for the given value.
 */
@Suppress("TYPE_INFERENCE_ONLY_INPUT_TYPES_WARNING")
internal fun <T : Any> maybeOfNullable(value: T?): Maybe<T> {
    return if (value != null) {
        // Maybe.just does not accept null, so null is mapped to an empty Maybe instead.
        Maybe.just(value)
    } else {
        Maybe.empty()
    }
}

/**
 * Helper method to safely dispose of a Disposable, if one was provided. Optionally, you can pass a callback for
 * further clean-up, for example, setting the provided reference to null (in order to prevent future accidental
 * use of the object).
 *
 * @param disposable The disposable object that should be disposed.
 * @param onDispose Optional callback invoked after disposing the given object.
 *
 * @return a nullable Disposable, with the reference being safely removed (via re-assignment to null)
 * Simple example: val referenceToDisposeOf = safelyDispose(referenceToDisposeOf) { referenceToDisposeOf = null }
 */
@JvmOverloads
internal fun safelyDispose(disposable: Disposable?, onDispose: Action? = null): Disposable? {
    // onDispose runs only when a non-null disposable was still live. A null or already disposed
    // one skips the callback.
    disposable?.let { notNullDisposable ->
        if (!notNullDisposable.isDisposed) {
            notNullDisposable.dispose()
            onDispose?.run()
        }
    }
    // Always null, so callers can assign the result back to drop their reference.
    return null
}
