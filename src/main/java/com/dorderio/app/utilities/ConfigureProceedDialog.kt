/*
 * Builds the proceed dialog by adding a button and a cancel handler to an AlertBuilder.
 */
package com.dorderio.app.utilities

import androidx.appcompat.app.AlertDialog
import com.dorderio.app.model.Project
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.setCancelListener
import com.dorderio.core.util.setPositiveButton
import com.dorderio.pdf.R
import kotlin.jvm.internal.Ref

class ConfigureProceedDialog(
    private val accepted: Ref.BooleanRef,
    private val activity: ToolbarActivity,
    private val project: Project,
    private val withProgressShown: Boolean,
    private val skipImportConfirmation: Boolean
) : (AlertBuilder<out AlertDialog>) -> Unit {
    override fun invoke(alertCompat: AlertBuilder<out AlertDialog>) {
        // Pressing "proceed" runs ProceedClickListener. It sets the shared accepted flag and
        // restarts the import with the connection-check argument forced to true.
        alertCompat.setPositiveButton(
            R.string.proceed,
            ProceedClickListener(
                accepted,
                activity,
                project,
                withProgressShown,
                skipImportConfirmation
            )
        )
        // Cancelling runs a listener that does nothing, so accepted keeps its previous value.
        alertCompat.setCancelListener(DialogCancelListener)
    }
}
