/*
 * Adds OK and cancel buttons to a dialog builder, each wired to a dialog action that does nothing.
 */
package com.dorderio.core.util

import androidx.appcompat.app.AlertDialog

object EDIT_TEXT_DIALOG_CONFIGURE : (AlertBuilder<out AlertDialog>) -> Unit {

    override fun invoke(builder: AlertBuilder<out AlertDialog>) {
        builder.okButton(EDIT_TEXT_POSITIVE_ACTION)
        builder.cancelButton(EDIT_TEXT_NEGATIVE_ACTION)
    }
}
