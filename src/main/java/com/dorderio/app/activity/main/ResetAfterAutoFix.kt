/*
 * Resets the order print activity by calling resetState with 0.
 */
package com.dorderio.app.activity.main

fun OrderPrintActivity.resetAfterAutoFix() {
    resetState(0)
}
