package com.dorderio.app.utilities

import android.content.ContentResolver
import android.content.SharedPreferences
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import com.dorderio.app.model.Project
import com.dorderio.app.model.cacheProject
import com.dorderio.app.network.FileNotificationService
import com.dorderio.core.base.appContext
import com.dorderio.core.base.gson
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDDocumentInformation
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Deletes the copy of this content uri that an upload made in the PDF folder. */
fun String.deleteCachedUri() {
    val uri = Uri.parse(this)
    if (uri.scheme != ContentResolver.SCHEME_CONTENT) return
    val name = runCatching { DocumentFile.fromSingleUri(appContext, uri)?.name }.getOrNull() ?: uri.lastPathSegment ?: return
    File(appContext.getPdfFolder(), name).delete()
}

/** Runs [task] once the PDF engine is readied, telling it whether it is ready. */
fun runPdfTask(task: (Boolean) -> Unit) = appContext.ensurePdfToolsInitialized(task)

/**
 * The PDF at [path] is on the server at [url]: the link, file, modified time and flattening are
 * kept for it; a re-upload of [reuploadedUrl] takes that entry's place (and name) in the user's
 * PDFs, a new upload (not [forConversion]) goes first there. [existingProject] gets the link.
 */
fun saveUploadedPdf(existingProject: Project?, url: String, path: String, modified: Long, flattened: Boolean, forConversion: Boolean, reuploadedUrl: String?, prefs: SharedPreferences) {
    val editor = prefs.edit()
        .putString("prefsKeyUrlForPath_$path", url)
        .putString("prefsKeyPdfFilePathForUrl_$url", path)
        .putLong("prefsKeyPdfModified_$url", modified)
        .putBoolean("prefsKeyPdfFlattenedForUrl_$url", flattened)
    val stored = runCatching { gson().fromJson<List<String>>(prefs.getString("prefsKeyPdfUrls", "[]"), StringListTypeToken().type) }.getOrNull().orEmpty()
    if (reuploadedUrl != null) {
        editor.putLong("prefsKeyLastReuploadForUrl_$reuploadedUrl", System.currentTimeMillis())
        prefs.getString("prefsKeyNameForUrl_$reuploadedUrl", null)?.let { editor.putString("prefsKeyNameForUrl_$url", it) }
        savePdfUrlsEditor(editor, stored.map { if (it == reuploadedUrl) url else it })
    } else if (!forConversion && url !in stored) {
        savePdfUrlsEditor(editor, listOf(url) + stored)
    }
    editor.apply()
    existingProject?.let {
        it.pdfUrl = url
        cacheProject(it)
    }
}

/** Pings the uploaded PDF at [url] (keeping the connection open to read it) and hands the answer to [callback]. */
fun pingForPdfUpload(url: String, service: FileNotificationService, label: String, callback: suspend (HttpURLConnection?, Int?) -> Unit) {
    service.serviceScope.launch {
        val (connection, status) = pingForExistingLink(url, action = label, keepConnectionOpen = true)
        callback(connection, status)
    }
}

/**
 * [file] readied for the server, written to the PDF cache folder: opened with [password], its
 * links removed ([removeHyperlinks]), its forms flattened ([flattenAnnotations]), its document
 * information dropped ([stripMetadata]) and its password removed. When it can't be opened: the
 * file as it is with [proceedWithoutPasswordRemoval] (an import), else null.
 */
suspend fun FileNotificationService.preprocessPdf(
    file: File,
    password: String?,
    forImport: Boolean,
    removeHyperlinks: Boolean,
    flattenAnnotations: Boolean,
    stripMetadata: Boolean,
    proceedWithoutPasswordRemoval: Boolean,
    prefs: SharedPreferences
): File? = withContext(Dispatchers.IO) {
    PDFBoxResourceLoader.init(applicationContext)
    try {
        PDDocument.load(file, password.orEmpty()).use { document ->
            if (removeHyperlinks) document.pages.forEach { page -> page.annotations = page.annotations.filter { it !is PDAnnotationLink } }
            if (flattenAnnotations) document.documentCatalog.acroForm?.flatten()
            if (stripMetadata) {
                document.documentInformation = PDDocumentInformation()
                document.documentCatalog.metadata = null
            }
            document.isAllSecurityToBeRemoved = true
            File(pdfCacheDir, file.nameWithoutExtension + if (forImport) "-import.pdf" else "-upload.pdf").also {
                document.save(it)
                prefs.edit().putString("prefsKeyOriginalPathForPath_${it.path}", file.path).apply()
            }
        }
    } catch (e: IOException) {
        if (proceedWithoutPasswordRemoval) file else null
    }
}

/**
 * Reads the PDF of [project] (a project of an uploaded PDF, its id the link) from the server,
 * through [connection] when open, into the PDF folder ([overwrite]: again if there already), and
 * hands [callback] the project with its file set; null when it can't be fetched or isn't a PDF.
 */
suspend fun readPdfProject(project: Project, overwrite: Boolean, connection: HttpURLConnection?, callback: suspend (Project?) -> Unit) {
    val url = project.id
    val file = File(appContext.getPdfFolder(), File(Uri.parse(url).path.orEmpty()).name.ifEmpty { "file.pdf" })
    val read = withContext(Dispatchers.IO) {
        try {
            if (overwrite || !file.exists())
                (connection?.inputStream ?: URL(url).openStream()).use { input ->
                    try {
                        file.outputStream().use { input.copyTo(it) }
                    } catch (e: IOException) {
                        file.delete()
                        throw e
                    }
                }
            appContext.openPdf(file, project.name, null)?.use { it.countPages() }
        } catch (e: IOException) {
            null
        } finally {
            connection?.disconnect()
        }
    }
    if (read != null) userPreferences.edit().putString("prefsKeyPdfFilePathForUrl_$url", file.path).apply()
    callback(read?.let { project.apply { filePath = file.path } })
}
