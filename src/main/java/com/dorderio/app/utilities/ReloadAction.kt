/*
 * Adapts iab.reload() into a no-argument function for use as a callback.
 */
package com.dorderio.app.utilities

class ReloadAction(private val iab: SubscriptionIab) : () -> Unit {
    override fun invoke() = iab.reload()
}
