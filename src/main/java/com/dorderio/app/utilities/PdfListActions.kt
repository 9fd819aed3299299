package com.dorderio.app.utilities

import android.app.Activity
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.model.Project
import com.dorderio.app.model.cacheProject
import com.dorderio.app.network.PdfConvertService
import com.dorderio.app.network.PdfMergeService
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.startServiceCompat
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import kotlinx.coroutines.launch
import java.io.File

/**
 * Merges [projects] (PDF files on the device, in the order given) into one PDF with
 * PdfMergeService, which sends their server links; when one has none, on the device as the tools'
 * Merge PDF does. Returns whether the merge was started: it takes two files at least.
 */
fun Fragment.mergePdfs(projects: List<Project>, via: String): Boolean {
    val context = context ?: return false
    if (projects.size < 2) return false
    Analytics.track("Merge PDFs", mapOf("via" to via, "count" to projects.size))
    val activity = activity as? ToolbarActivity
    val files = projects.map { File(it.localFilePath()) }
    if (activity != null && projects.all { it.isLocalFile } && projects.any { it.fileUrl().isEmpty() })
        return true.also { mergeToPdf(activity, files.associateWith { null }, files[0].nameWithoutExtension + "-merged", userPreferences) {} }
    activity?.let { PdfMergeService.onResult = MergePdfsResultHandler(it, projects, via) }
    return context.startServiceCompat(PdfMergeService.createIntent(context, projects)) != null
}

/** Converts the PDF file of [project] to [format] with PdfConvertService: JPG or PNG pages, or a PDF per page. */
fun Fragment.exportPdf(project: Project, format: ExportFormat, via: String) {
    val context = context ?: return
    val action = PdfConvertService.Action.values().firstOrNull { it.exportFormat == format } ?: return
    Analytics.track("Convert PDF", mapOf("via" to via, "action" to action.name))
    context.startServiceCompat(context.newIntentForClass<PdfConvertService>("index" to action.ordinal, "item" to project.localFilePath()))
}

/**
 * Adds the picked PDF [uri] to the user's PDFs ([source] tells how, for analytics): its copy in the
 * PDF folder becomes a PDF file project, kept with [folderId] (0: none), and is handed to [onImported].
 */
fun ToolbarActivity.importPdf(uri: Uri, via: String, source: String, folderId: Long, onImported: (Project) -> Unit) {
    lifecycleScope.launch {
        val file = copyPickedPdf(uri) ?: return@launch toast(R.string.unable_to_read_selected_pdf)
        Analytics.track(source, mapOf("via" to via))
        if (folderId != 0L)
            userPreferences.edit().putLong("prefsKeyPdfFolderIdForPath_${file.path}", folderId).apply()
        val project = Project.createFromFile(file.path, userPreferences, file.name, file.path, null)
        cacheProject(project)
        onImported(project)
    }
}

/** Copies the PDF file of [project] to the downloads folder, under its title: the copy, or null when it failed. */
fun Activity.exportPdf(project: Project): File? {
    val file = File(project.localFilePath())
    val (output, _) = ExportFormat.PDF.createOutputFile(this, project.title.removeSuffix(".pdf"))
    if (runCatching { file.copyTo(output, overwrite = true) }.isFailure) return null.also { showErrorToast() }
    toast(R.string.saved_to_downloads)
    return output
}
