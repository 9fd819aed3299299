package com.dorderio.app.fragments.tour

import android.net.Uri
import com.dorderio.app.model.Event
import com.dorderio.app.network.ConvertToPdfService
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.canUsePdfTools
import com.dorderio.app.utilities.editPdf
import com.dorderio.app.utilities.openPdf
import com.dorderio.app.utilities.openPdfEditing
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.startActivityWithIntent

/**
 * Opens the file URI carried by [event]. When the entry point has a format set, the file is
 * first handed to [ConvertToPdfService] for conversion.
 *
 * @param [event] The event to respond to.
 * @param [entryPoint] Class storing info about the current entry point.
 */
class PdfEditingEntryPointOnFileChosen(
    private val event: Event,
    private val entryPoint: PdfEditingEntryPoint
) : (Boolean) -> Unit {
    override fun invoke(initialized: Boolean) {
        // Throws ClassCastException if the event data is not a Uri.
        val data = event.data as Uri

        // A set type always routes to conversion, regardless of whether initialization finished or
        // PDF tools are usable.
        if (entryPoint.type != null) {
            Analytics.track("Open file", mapOf("via" to entryPoint.viaName, "extension" to entryPoint.type!!.toString()))

            // With no activity the conversion never starts, but the analytics event above is still
            // logged.
            entryPoint.activity?.let { activity ->
                activity.startActivityWithIntent(
                    newIntentForClass(
                        activity,
                        ConvertToPdfService::class.java,
                        "index" to entryPoint.type!!.ordinal,
                        "argFolderId" to entryPoint.folderId
                    ).setData(data)
                )
            }
        } else if (initialized && canUsePdfTools())
            // Nothing opens when the fragment is null.
            entryPoint.fragment?.openPdfEditing(data, entryPoint.viaName, entryPoint.isCreateFlow, entryPoint.folderId, PdfImportOrOpenTracker(entryPoint))
        else if (!entryPoint.isCreateFlow && initialized && canUsePdfTools())
            entryPoint.activity?.editPdf(data, entryPoint.viaName, entryPoint.folderId)
        else
            entryPoint.activity?.openPdf(data, entryPoint.viaName, folderId = entryPoint.folderId)
    }
}
