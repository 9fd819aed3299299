/*
 * Finishes the downgrade activity; used after a failed billing connection.
 */
package com.dorderio.app.activity

internal class DowngradeFinishOnBilling(private val activity: DowngradeActivity) : () -> Unit {
    override fun invoke() {
        activity.finish()
    }
}
