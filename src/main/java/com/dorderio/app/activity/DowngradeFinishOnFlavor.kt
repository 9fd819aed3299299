/*
 * Finishes the downgrade activity; used when no subscription flavor is found.
 */
package com.dorderio.app.activity

internal class DowngradeFinishOnFlavor(private val activity: DowngradeActivity) : () -> Unit {
    override fun invoke() {
        activity.finish()
    }
}
