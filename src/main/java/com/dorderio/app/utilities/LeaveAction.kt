/*
 * Wraps onLeave as a no-argument lambda for use as a callback.
 */
package com.dorderio.app.utilities

internal class LeaveAction(private val subscription: SubscriptionIab) : () -> Unit {
    override fun invoke() = subscription.onLeave()
}
