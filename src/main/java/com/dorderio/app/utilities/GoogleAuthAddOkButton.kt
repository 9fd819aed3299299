/*
 * Adds a standard OK positive button to an alert builder and hands its clicks to
 * GoogleAuthOkListener.
 */
package com.dorderio.app.utilities

import androidx.appcompat.app.AlertDialog
import com.dorderio.core.util.AlertBuilder

internal object GoogleAuthAddOkButton {

    fun addOkButton(builder: AlertBuilder<out AlertDialog>) {
        builder.positiveButton(android.R.string.ok) { GoogleAuthOkListener.onOkClicked(it) }
    }
}
