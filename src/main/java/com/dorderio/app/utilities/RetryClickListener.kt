/*
 * Wraps a retry callback so that a dialog click invokes it.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface

class RetryClickListener(private val retry: () -> Unit) {
    fun onRetryClicked(it: DialogInterface) = retry()
}
