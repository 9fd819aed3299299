/*
 * Configures the forgot-password success alert with one OK button that runs
 * ForgotPasswordSuccessDialogButton when clicked.
 */
package com.dorderio.app.activity.main

import androidx.appcompat.app.AlertDialog
import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.okButton

internal object ForgotPasswordSuccessDialog : (AlertBuilder<out AlertDialog>) -> Unit {
    override fun invoke(alert: AlertBuilder<out AlertDialog>) {
        alert.okButton(ForgotPasswordSuccessDialogButton)
    }
}
