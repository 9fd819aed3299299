/*
 * Applies a shared setup to an alert builder: the given view becomes the dialog's content, the
 * dialog can't be cancelled, and dismissal is handled by a no-op listener.
 */
package com.dorderio.app

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.onDismiss

class ConfigureAlert(private val dialogView: View) : (AlertBuilder<out AlertDialog>) -> Unit {

    override fun invoke(alertCompat: AlertBuilder<out AlertDialog>) = configureAlert(alertCompat)

    private fun configureAlert(alertCompat: AlertBuilder<out AlertDialog>) {
        alertCompat.setCustomView(dialogView)
        alertCompat.setCancelable(false)
        alertCompat.onDismiss(IgnoreDialogListener)
    }
}
