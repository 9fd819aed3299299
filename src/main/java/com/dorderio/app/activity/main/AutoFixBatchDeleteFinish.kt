/*
 * Cancel action for the batch-delete confirmation; invoking it finishes the activity.
 */
package com.dorderio.app.activity.main

internal class AutoFixBatchDeleteFinish(private val activity: OrderPrintActivity) : () -> Unit {
    override fun invoke() {

        activity.finish()
    }
}
