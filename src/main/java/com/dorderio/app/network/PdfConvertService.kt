package com.dorderio.app.network

import android.content.Context
import android.content.Intent
import com.dorderio.app.model.ConversionStatus
import com.dorderio.app.model.Describable
import com.dorderio.app.model.Event
import com.dorderio.app.model.FileAction
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.ExportFormat
import com.dorderio.app.utilities.getPdfFolder
import com.dorderio.app.utilities.getUserPreferences
import com.dorderio.app.utilities.openPdf
import com.dorderio.app.utilities.pdfCacheDir
import com.dorderio.app.utilities.postRefreshProjectsEvent
import com.dorderio.app.utilities.rememberProject
import com.dorderio.core.base.formattedString
import com.dorderio.core.base.resString
import com.dorderio.core.util.launchCoroutine
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.reportError
import com.dorderio.core.util.toJson
import com.dorderio.pdf.R
import java.io.File

/**
 * Converts a PDF on the device: "item" is its path and "index" the ordinal of the [Action]. Its
 * pages become JPG or PNG images, written to the PDF cache folder, or one PDF each (split), added to the
 * user's PDFs; they are handed on with the "cmdFileDownloaded" event.
 */
class PdfConvertService : FileDownloadService(
    "cmdPdfConvertProgress",
    "cmdPdfConvertSuccess",
    "cmdPdfConvertFail",
    "prefsKeyConvertStatus"
) {
    /** What is done to the PDF: its pages exported to a format, or (MERGE_PDF, no format) merged with others. */
    enum class Action(val exportFormat: ExportFormat?) : Describable {
        JPG(ExportFormat.JPG),
        PNG(ExportFormat.PNG),
        SPLIT_PDF(ExportFormat.PDF),
        MERGE_PDF(null);

        override fun getDescriptionId(): Int? = null

        /** Converting to images and splitting are paid PDF tools. */
        val isPremium: Boolean get() = this != MERGE_PDF

        /** Merging is done on the Convert screen, not from a single file. */
        fun isEnabled(): Boolean = exportFormat != null

        fun label(): String = resString(when (this) {
            JPG -> R.string.convert_to_jpg
            PNG -> R.string.convert_to_png
            SPLIT_PDF -> R.string.split_pdf
            MERGE_PDF -> R.string.merge_pdfs
        })

        fun title(): String = label()
    }

    companion object {
        /** Converts the pages (indexes) of [project]'s PDF by [action]; the rest of the request rides along for its result. */
        fun createIntent(
            context: Context, project: Project, action: Action, pages: IntArray, zip: Boolean,
            smallPdf: Boolean, shareToPackage: String?, url: String
        ): Intent = context.newIntentForClass<PdfConvertService>(
            "index" to action.ordinal, "item" to project.localFilePath(), "argPages" to pages, "argZip" to zip,
            "argSmallPdf" to smallPdf, "argShareToPackage" to shareToPackage, "argUrl" to url
        )
    }

    override val progressHeading: String
        get() = resString(R.string.convert_pdf)

    override fun handleIntent(intent: Intent) {
        val action = Action.values().getOrNull(intent.getIntExtra("index", -1))
        val path = intent.getStringExtra("item")

        if (action?.exportFormat == null || path == null) {
            reportError(IllegalStateException("No action or file passed to PdfConvertService"))
            finishTask(intent.toString(), true)
            return
        }

        val name = File(path).nameWithoutExtension
        notifyProgress(path, formattedString(R.string.trying_to_read_s, name), notify = true)

        serviceScope.launchCoroutine {
            // A split's PDFs are kept in the user's PDF folder and join their PDFs as Convert files' PDF does (mergeToPdf)
            val split = action == Action.SPLIT_PDF
            val files = openPdf(File(path), name, null)?.use { pdf ->
                pdf.splitPages(intent.getIntArrayExtra("argPages")?.takeIf { it.isNotEmpty() } ?: IntArray(pdf.countPages()) { it }, action.exportFormat, null, false, false, false, false,
                    if (split) getPdfFolder() else pdfCacheDir)
            }

            if (files == null) {
                notifyError(intent, path, formattedString(R.string.failed_to_process_s, name))
            } else {
                if (split) getUserPreferences().let { prefs ->
                    files.reversed().forEach { rememberProject(this@PdfConvertService, prefs, Project.createFromFile(it.path, prefs, it.name, it.path, null)) }
                    postRefreshProjectsEvent()
                }
                Event(
                    "cmdFileDownloaded",
                    data = ConversionStatus(
                        // The status names the first split PDF, which its tap opens (ConvertFilesOpenProject)
                        "cmdFileDownloaded", files.firstOrNull()?.takeIf { split }?.path ?: path, 0, 100,
                        done = true,
                        messageOverride = "${resString(R.string.finished)}\n$name",
                        action = FileAction.OPEN,
                        existingFiles = files.map { it.path }.toJson()
                    )
                ).post()
                notifyFinished(path, true)
            }
        }
    }
}
