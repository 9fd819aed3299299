/*
 * Cancel action for the duplicate confirmation; invoking it finishes the activity.
 */
package com.dorderio.app.activity.main

internal class AutoFixDuplicateFinish(private val activity: OrderPrintActivity) : () -> Unit {
    override fun invoke() {

        activity.finish()
    }
}
