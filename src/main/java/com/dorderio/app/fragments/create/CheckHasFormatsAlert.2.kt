package com.dorderio.app.fragments.create

import androidx.appcompat.app.AlertDialog
import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.okButton

object CheckHasFormatsAlert {
    /**
     * Gives the alert a single OK button that does nothing beyond its default.
     */
    fun configureAlert(alertCompat: AlertBuilder<out AlertDialog>) {
        alertCompat.okButton(CheckHasFormatsDialogAction)
    }
}
