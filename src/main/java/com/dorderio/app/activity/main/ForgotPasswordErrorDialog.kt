/*
 * Configures a forgot-password error alert so it offers one OK button whose click handler does
 * nothing further.
 */
package com.dorderio.app.activity.main

import androidx.appcompat.app.AlertDialog
import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.okButton

internal object ForgotPasswordErrorDialog : (AlertBuilder<out AlertDialog>) -> Unit {
    override fun invoke(alert: AlertBuilder<out AlertDialog>) {
        alert.okButton(ForgotPasswordErrorButton)
    }
}
