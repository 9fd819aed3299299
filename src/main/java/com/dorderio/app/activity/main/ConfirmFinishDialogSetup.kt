/*
 * Attaches yes and no buttons to a given confirm dialog builder: yes runs the stored action, and
 * no closes the dialog without doing anything else.
 */
package com.dorderio.app.activity.main

import androidx.appcompat.app.AlertDialog
import com.dorderio.pdf.R
import com.dorderio.core.util.AlertBuilder

class ConfirmFinishDialogSetup(val action: () -> Unit) {
    fun setupConfirmDialog(confirmDialog: AlertBuilder<AlertDialog>) {
        with(confirmDialog) {
            positiveButton(R.string.yes) { action() }
            negativeButton(R.string.no, IgnoreDialogListener::ignoreDialog)
        }
    }
}
