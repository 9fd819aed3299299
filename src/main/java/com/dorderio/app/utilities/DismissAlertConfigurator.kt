/*
 * Alert configurator that adds only an OK button, wired to the no-op DismissClickListener, so
 * clicking it just closes the dialog.
 */
package com.dorderio.app.utilities

import androidx.appcompat.app.AlertDialog
import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.okButton

object DismissAlertConfigurator : (AlertBuilder<out AlertDialog>) -> Unit {
    override fun invoke(alertCompat: AlertBuilder<out AlertDialog>) {
        alertCompat.okButton(DismissClickListener)
    }
}
