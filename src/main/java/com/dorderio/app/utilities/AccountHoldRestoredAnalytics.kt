/*
 * Tracks the fixed "Account hold restored" event each time it is invoked.
 */
package com.dorderio.app.utilities

object AccountHoldRestoredAnalytics : () -> Unit {
    override fun invoke() {
        Analytics.track("Account hold restored")
    }
}
