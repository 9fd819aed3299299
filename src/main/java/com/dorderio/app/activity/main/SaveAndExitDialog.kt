/*
 * Sets up a yes/no dialog. Yes saves the document and then exits the editor, in that order. No
 * only closes the dialog.
 */
package com.dorderio.app.activity.main

import androidx.appcompat.app.AlertDialog
import com.dorderio.pdf.R
import com.dorderio.core.util.AlertBuilder

internal class SaveAndExitDialog(
    private val activity: EdgelessEditorActivity
): (AlertBuilder<AlertDialog>) -> Unit {
    override fun invoke(it: AlertBuilder<AlertDialog>) {
        buildSaveDialog(it)
    }

    private fun buildSaveDialog(dialog: AlertBuilder<AlertDialog>) {
        dialog.apply {
            positiveButton(R.string.yes) {
                // performSave is called before exitEditor, so the save is started while the editor
                // is still open.
                activity.performSave()
                activity.exitEditor()
            }
            negativeButton(R.string.no) {
                // Do nothing
            }
        }
    }
}
