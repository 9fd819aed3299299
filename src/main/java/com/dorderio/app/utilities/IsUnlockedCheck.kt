/*
 * Wraps isUnlocked as a lambda, so each call asks the subscription afresh.
 */
package com.dorderio.app.utilities

internal class IsUnlockedCheck(private val subscription: SubscriptionIab) : () -> Boolean {
    override fun invoke(): Boolean = subscription.isUnlocked()
}
