/*
 * Error callback that discards any Throwable it receives and does nothing.
 */
package com.dorderio.app.activity.main

internal object IgnoreError : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        // Ignored
    }
}
