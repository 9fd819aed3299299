@file:JvmName("PspdfTools")

package com.dorderio.dynamic

import android.content.Context
import android.util.Log
import com.dorderio.app.network.Format
import com.dorderio.app.utilities.MergedPdf
import com.dorderio.app.utilities.pdfCacheDir
import com.dorderio.core.base.storageDir
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.useSuspending
import java.io.File
import java.io.FileInputStream

/**
 * Manipulates the [pdf] in-situ, in some cases simply returning the supplied instance back when no changes were made.
 *
 * If [forSharing] or [forConversion], a separate output directory is used instead.
 *
 * When nothing was changed and [unlock] is not set, the original [pdf] is copied to the new output.
 */
suspend fun MergedPdf.saveWithOptions(
    context: Context,
    pdf: File,
    forSharing: Boolean,
    forConversion: Boolean,
    newPassword: String?,
    setPassword: Boolean,
    secure: Boolean,
    flattenAnnotations: Boolean,
    flattenRedactions: Boolean,
    flattenForms: Boolean,
    pages: IntArray,
    forImport: Boolean,
    unlock: Boolean
) = Format.PDF.createFile(context, pdf.nameWithoutExtension, if (forSharing) File(storageDir(), "shared_pdfs").also { it.mkdirs(); it.deleteRecursively(); it.mkdir() } else if (forConversion) context.pdfCacheDir else null, forSharing).let { (output, input) ->
    var newPdf: File? = applyOptions(output, input, newPassword, setPassword, secure, flattenAnnotations, flattenRedactions, flattenForms, pages, forConversion, forImport)
    // applyOptions hands back the same file when nothing changed. Unless unlocking, the untouched
    // original must still reach the new output location.
    if (newPdf == pdf && !unlock) {
        // A non-null input is written through the content resolver instead of copying to the
        // output file.
        if (input != null) {
            val stream = context.contentResolver.openOutputStream(input)

            // If the resolver gives no stream, the result becomes null rather than an output that
            // was never written.
            if (stream != null) {
                newPdf = stream.useSuspending { afdos ->
                    FileInputStream(pdf).useSuspending { it.copyTo(afdos!!) }
                    output
                }
            } else newPdf = null
        } else {
            pdf.copyTo(output, overwrite = true)
            newPdf = output
        }
    }

    // Null means no usable output was produced.
    newPdf
}

/** A line of the PDF engine's log ([PdfLogAdapter]), written to the app's log under its [tag]. */
fun log(priority: Int, tag: String?, message: String?, throwable: Throwable?) {
    val line = "$tag: $message"
    when {
        throwable != null -> ErrorReporter.log(priority, Exception(line, throwable))
        priority >= Log.ERROR -> ErrorReporter.logError(line)
        priority == Log.WARN -> ErrorReporter.logWarning(line)
        else -> ErrorReporter.logDebug(line)
    }
}
