/*
 * Tells iab that unlocking ended, then reloads on success or finishes the host activity on
 * failure.
 */
package com.dorderio.app.utilities

class UnlockFinishedHandler(private val iab: SubscriptionIab) : (Boolean) -> Unit {
    override fun invoke(unlocked: Boolean) {
        iab.onUnlockFinished()

        if (unlocked)
            iab.reload()
        else
            iab.hostActivity()?.finish()
    }
}
