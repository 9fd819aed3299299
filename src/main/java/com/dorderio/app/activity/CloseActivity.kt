/*
 * Callback that finishes the given DowngradeActivity when invoked.
 */
package com.dorderio.app.activity

internal class CloseActivity(private val activity : DowngradeActivity) : () -> Unit {
    override fun invoke() {
        activity.finish()
    }
}
