/*
 * Finishes the given activity when invoked, for use as a callback.
 */
package com.dorderio.app.activity

class FinishActivityAction(private val activity: AvailableCreditActivity) : () -> Unit {
    override fun invoke() {
        activity.finish()
    }
}
