package com.dorderio.app.utilities

import android.support.v7.app.AlertDialog
import org.jetbrains.anko.AlertBuilder

internal object ShowErrorAddOkButton {

    fun addOkButton(builder: AlertBuilder<out AlertDialog>) {
        // Adds an OK button whose click only closes the dialog.
        builder.positiveButton(android.R.string.ok) { ShowErrorOkListener.onOkClicked(it) }
    }
}
