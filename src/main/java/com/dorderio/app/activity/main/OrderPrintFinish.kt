/*
 * A callback that closes the print activity when invoked.
 */
package com.dorderio.app.activity.main

class OrderPrintFinish(private val activity: OrderPrintActivity) : () -> Unit {
    override fun invoke() {
        this.activity.finish()
    }
}
