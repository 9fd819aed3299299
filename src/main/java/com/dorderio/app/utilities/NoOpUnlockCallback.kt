/*
 * Singleton unlock callback that ignores the unlocked flag and does nothing.
 */
package com.dorderio.app.utilities

internal object NoOpUnlockCallback : (Boolean) -> Unit {
    override fun invoke(unlocked: Boolean) { }
}
