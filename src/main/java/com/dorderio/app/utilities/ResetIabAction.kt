/*
 * Zero-argument action that closes iab's billing each time it runs.
 */
package com.dorderio.app.utilities

class ResetIabAction(private val iab: Iab) : () -> Unit {
    override fun invoke() {
        iab.closeBilling()
    }
}
