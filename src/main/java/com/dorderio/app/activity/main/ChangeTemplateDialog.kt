/*
 * Fills in the change-template alert: it logs, then wires the positive button to
 * ChangeTemplateConfirmed and the cancel button to ChangeTemplateCancelled.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.d
import com.dorderio.pdf.R
import com.dorderio.core.util.AlertBuilder

internal class ChangeTemplateDialog(private val activity: DesignEditorActivity) : (AlertBuilder<*>) -> Unit {
    override fun invoke(alert: AlertBuilder<*>) {
        d("Editor: Change template")

            alert.positiveButton(R.string.change_template, ChangeTemplateConfirmed(activity))

            alert.negativeButton(android.R.string.cancel, ChangeTemplateCancelled)
    }
}
