/*
 * Does the same as FixClickListener: opens payment methods when iab's activity is non-null.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface

class FixVerificationClickListener(private val iab: Iab) : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        iab.activity?.openPaymentMethods()
    }
}
