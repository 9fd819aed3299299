/*
 * Finishes the downgrade activity when invoked, as a no-argument callback.
 */
package com.dorderio.app.activity

internal class DowngradeFinishOnKeep(private val activity: DowngradeActivity) : () -> Unit {
    override fun invoke() {
        activity.finish()
    }
}
