/*
 * Builds the accept dialog by adding a button and a cancel handler to an AlertBuilder.
 */
package com.dorderio.app.utilities

import androidx.appcompat.app.AlertDialog
import com.dorderio.app.model.Project
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.setCancelListener
import com.dorderio.core.util.setPositiveButton
import kotlin.jvm.internal.Ref

class ConfigureAcceptDialog(
    private val accepted: Ref.BooleanRef,
    private val activity: ToolbarActivity,
    private val project: Project,
    private val withProgressShown: Boolean,
    private val skipConnectionChecks: Boolean
) : (AlertBuilder<out AlertDialog>) -> Unit {
    override fun invoke(alertCompat: AlertBuilder<out AlertDialog>) {
        // The button label comes from getImportAndEditPdfWordingId(). A press runs
        // AcceptImportListener with this object's state.
        alertCompat.setPositiveButton(
            getImportAndEditPdfWordingId(),
            AcceptImportListener(
                accepted,
                activity,
                project,
                withProgressShown,
                skipConnectionChecks
            )
        )
        // Cancelling does nothing, so the accepted ref is left unchanged.
        alertCompat.setCancelListener(DialogClosedListener)
    }
}
