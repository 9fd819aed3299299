/*
 * Wraps a retry callback so any dialog built with AlertBuilder can add a positive retry button.
 */
package com.dorderio.app.utilities

import androidx.appcompat.app.AlertDialog

import com.dorderio.core.util.AlertBuilder
import com.dorderio.pdf.R

class AddRetryButton(private val retry: () -> Unit) {
    fun AlertBuilder<out AlertDialog>.addRetryButton() {
        // Each click goes through a new RetryClickListener holding the stored retry lambda.
        positiveButton(R.string.retry, RetryClickListener(retry)::onRetryClicked)
    }
}
