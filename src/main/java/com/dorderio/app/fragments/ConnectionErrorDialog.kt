/*
 * Configures the alert shown when creating a project fails with a connection error. Retry goes to
 * a RetryClickHandler that holds this dialog, so the retry path can reuse its creation and reason,
 * and cancel does nothing.
 */
package com.dorderio.app.fragments

import androidx.appcompat.app.AlertDialog
import com.dorderio.pdf.R
import com.dorderio.core.util.AppCompatAlertBuilder
import com.dorderio.core.util.AlertBuilder

class ConnectionErrorDialog(val creation: ProjectCreationResult, val reason: String) {

    /**
     * Offers a retry, which pings Google and then the app's server, or a cancel.
     */
    fun configureDialog(builder: AlertBuilder<out AlertDialog>) {
        val retryHandler = RetryClickHandler(this)
        // Throws ClassCastException unless the builder is an AppCompatAlertBuilder.
        val alert = builder as AppCompatAlertBuilder

        with (retryHandler) {
            alert.positiveButton(R.string.retry, this::onRetry)
        }

        alert.negativeButton(android.R.string.cancel, CancelClickHandler::onCancel)

        creation.templates.hideProgress()
    }
}
