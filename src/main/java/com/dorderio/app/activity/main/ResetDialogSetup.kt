/*
 * Sets up the template reset confirmation dialog with yes and no buttons. Yes changes the
 * activity's template and then tracks the confirmation, and no only tracks the refusal.
 */
package com.dorderio.app.activity.main

import androidx.appcompat.app.AlertDialog

import com.dorderio.pdf.R

import com.dorderio.app.utilities.Analytics

import com.dorderio.core.util.AlertBuilder

class ResetDialogSetup(private val activity: EdgelessEditorActivity) : (AlertBuilder<out AlertDialog>) -> Unit {
    override fun invoke(dialog: AlertBuilder<out AlertDialog>) {
        dialog.setupResetDialog()
    }

    private fun AlertBuilder<out AlertDialog>.setupResetDialog() {
        positiveButton(R.string.yes) {
            EdgelessEditorActivity.changeTemplate(activity)
            Analytics.track("Editor: Change template reset msg confirmed")
        }
        negativeButton(R.string.no) { Analytics.track("Editor: Change template reset msg pressed no") }
    }
}
