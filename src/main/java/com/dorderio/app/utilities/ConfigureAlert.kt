/*
 * Fills an AlertBuilder with a caller-supplied content view.
 */
package com.dorderio.app.utilities

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.setDismissListener

class ConfigureAlert(private val dialogView: View) : (AlertBuilder<out AlertDialog>) -> Unit {
    override fun invoke(alertCompat: AlertBuilder<out AlertDialog>) {
        alertCompat.setCustomView(dialogView)
        // The dismiss listener does nothing when the dialog closes.
        alertCompat.setDismissListener(NoOpDialogListener)
    }
}
