/*
 * Adds an update-now button to a force-update alert that opens the store page and finishes the
 * activity after the dialog is dismissed.
 */
package com.dorderio.app

import androidx.appcompat.app.AlertDialog
import com.dorderio.app.utilities.openStorePage
import com.dorderio.app.utilities.runAfterDismiss
import com.dorderio.core.util.AlertBuilder
import com.dorderio.pdf.R
import kotlin.jvm.internal.Ref

/**
 * Configurator for the force update dialog
 */
class ForceUpdateDialogConfigurator(
    private val finishOnDismiss: Ref.BooleanRef,
    private val activity: RedirectActivity
) {
    fun configureUpdateDialog(al: AlertBuilder<AlertDialog>) {
        al.positiveButton(R.string.update_now) {
            // Writes through the shared reference, so any other holder of the same flag sees
            // false.
            finishOnDismiss.element = false
            activity.openStorePage()
            activity.runAfterDismiss(callback0 = {
                activity.finish()
            })
        }
    }
}
