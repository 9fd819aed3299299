package com.dorderio.core.util

import kotlin.jvm.internal.Intrinsics

/**
 * Checks that the iterable and the loop's action are non-null, reporting them under the given names,
 * and returns the iterable's iterator.
 */
fun Iterable<*>?.iterate(
        loopName: String,
        option: Function1<*, *>?,
        optionName: String
): Iterator<*> {
    // Throws with loopName or optionName as the parameter name when either is null, before any
    // iterator is taken.
    Intrinsics.checkNotNullParameter(this, loopName)
    Intrinsics.checkNotNullParameter(option, optionName)
    return this!!.iterator()
}
