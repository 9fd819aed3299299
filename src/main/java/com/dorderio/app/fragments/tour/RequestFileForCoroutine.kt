package com.dorderio.app.fragments.tour

import com.dorderio.app.DialogScreen
import com.dorderio.app.network.ConvertToPdfService
import com.dorderio.app.utilities.awaitFilePickerReady
import com.dorderio.core.base.getString
import com.dorderio.core.util.args
import com.dorderio.core.util.setTitle
import com.dorderio.core.util.withMimeType
import com.dorderio.core.util.withRequestCode
import com.dorderio.pdf.R

/**
 * Shows the file picker dialog for [entryPoint]. When every supported format is offered,
 * the picker is only shown once it is ready.
 */
suspend fun RequestFileForCoroutine(
    entryPoint: PdfEditingEntryPoint,
    image: Boolean,
    allSupportedFormats: Boolean,
    format: ConvertToPdfService.Format?,
    title: String?,
    forEditing: Boolean
) {
    (entryPoint.activity ?: return).showDialogScreen(
        DialogScreen.FILE_PICKER.create().withMimeType(
            if (image && allSupportedFormats)
                "image/*"
            else
                format?.mimeType ?: "application/pdf"
        ).withRequestCode(entryPoint.hashCode()).apply {
            when {
                // A given title wins over every other branch, so no create-flow or MIME-list
                // arguments are added then.
                title != null -> setTitle(title)
                image && allSupportedFormats -> setTitle(getString(R.string.choose_an_image))
                format == null && allSupportedFormats -> {
                    args.putBoolean("argCreateFlow", true)
                    args.putBoolean("argEditing", forEditing)
                    // Lists each Format's MIME type so the picker accepts any of them.
                    args.putStringArray("android.intent.extra.MIME_TYPES", ConvertToPdfService.Format.values().map { it.mimeType }.toTypedArray())

                    // This runs inside apply, so showDialogScreen is reached only after this call
                    // returns.
                    awaitFilePickerReady()
                }
                else -> {
                    if (forEditing) {
                        args.putBoolean("argCreateFlow", true)
                        args.putBoolean("argEditing", true)
                    }

                    // With format null and allSupportedFormats false, the title is the select
                    // string followed by PDF.
                    setTitle("${getString(R.string.select)} ${format ?: "PDF"}")
                }
            }
        }
    )
}
