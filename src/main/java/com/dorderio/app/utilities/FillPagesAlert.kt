/*
 * Configures an alert builder with a single OK button wired to a no-op listener.
 */
package com.dorderio.app.utilities

import androidx.appcompat.app.AlertDialog

import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.okButton

/**
 * Implementing the function type lets this object be passed wherever a builder lambda fits.
 */
object FillPagesAlert : (AlertBuilder<AlertDialog>) -> Unit {
    override fun invoke(alertBuilder: AlertBuilder<AlertDialog>) {
        alertBuilder.okButton(FillPagesAlertButtonListener)
    }
}
