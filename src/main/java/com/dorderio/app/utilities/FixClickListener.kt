/*
 * Click callback that opens payment methods, and does nothing when iab has no activity.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface

class FixClickListener(private val iab: Iab) : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        iab.activity?.openPaymentMethods()
    }
}
