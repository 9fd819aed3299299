/*
 * Builds keys by appending the arguments, each passed through normalized, stripped of spaces and
 * dot-joined, to baseKey.
 */
package com.dorderio.app.utilities.test

import com.dorderio.core.util.normalized

open class NormalizedDynamicTestKey : PlaceholderTestKey() {

    private val placeholderKey: String = "$baseKey%s"

    override fun key(vararg args: Any?) =
        key(placeholderKey, *args.map { it?.toString()?.normalized()?.replace(" ", "") }.toTypedArray())
}
