/*
 * Finishes the downgrade activity; passed with a matched purchase to subscription management.
 */
package com.dorderio.app.activity

internal class DowngradeFinishOnRestore(private val activity: DowngradeActivity) : () -> Unit {
    override fun invoke() {
        activity.finish()
    }
}
