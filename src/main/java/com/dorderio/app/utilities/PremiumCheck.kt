/*
 * Wraps the subscription helper's premium check as a no-argument Boolean function.
 */
package com.dorderio.app.utilities

class PremiumCheck(private val iab: SubscriptionIab) : () -> Boolean {
    override fun invoke(): Boolean = iab.isPremium()
}
