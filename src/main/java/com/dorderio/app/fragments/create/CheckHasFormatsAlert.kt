/*
 * Function object that adds an OK button to an alert builder: invoke and buildAlert attach
 * CheckHasFormatsListener, while configureAlert attaches CheckHasFormatsDialogAction.
 */
package com.dorderio.app.fragments.create

import androidx.appcompat.app.AlertDialog
import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.okButton

internal object CheckHasFormatsAlert : (@ParameterName(name = "alert") AlertBuilder<AlertDialog>) -> Unit {
  override fun invoke(p1: AlertBuilder<AlertDialog>) = buildAlert(p1)
  
  fun buildAlert(alert: AlertBuilder<AlertDialog>) {
    alert.okButton(CheckHasFormatsListener)
  }

    /**
     * The out-projection lets this accept builders of any AlertDialog subtype.
     */
    fun configureAlert(alertCompat: AlertBuilder<out AlertDialog>) {
        alertCompat.okButton(CheckHasFormatsDialogAction)
    }
}
