/*
 * Shared function object whose every invocation returns false.
 */
package com.dorderio.app.utilities

internal object AlwaysFalse : () -> Boolean {
    override fun invoke() = false
}
