/*
 * Puts the activity's input cursor after the last character of its current text.
 */
package com.dorderio.app.activity.main

class SelectTextEnd(private val activity: OrderPrintAddressActivity) : () -> Unit {
    override fun invoke() {
        activity.inputField().setSelection(activity.inputText().length)
    }
}
