package com.dorderio.app.utilities

import android.content.Context
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.model.Project
import com.dorderio.app.model.cacheProject
import com.dorderio.app.network.ConvertToPdfService
import com.dorderio.app.network.OnDownload
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.gson
import com.dorderio.core.util.logWarning
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.startServiceCompat
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.multipdf.PDFMergerUtility
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.graphics.image.LosslessFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

private fun decodeImage(file: File) = file.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }

/** The folder the user's PDFs made on the device are kept in: out of the cache, whose files an upload removes once sent. */
fun Context.getPdfFolder(): File = File(filesDir, "pdfs").also { it.mkdirs() }

/**
 * Makes one PDF named [outputName] of [files], in their order (each a copy of a picked file, with
 * the original path when the app can't read it): a PDF's pages are appended and an image becomes a
 * page of its size, on the device (pdfbox-android). The PDF is kept in the PDF folder and added to
 * the user's PDFs (lists showing them refresh). A Word, PowerPoint or Illustrator file is handed to ConvertToPdfService, which
 * converts it on the server. [onDone] runs on the main thread once that work is done, before the
 * new PDF is announced.
 */
fun mergeToPdf(activity: ToolbarActivity, files: Map<File, String?>, outputName: String, userPrefs: SharedPreferences, onDone: () -> Unit) {
    activity.lifecycleScope.launch {
        val kinds = withContext(Dispatchers.IO) {
            files.keys.associateWith { file ->
                when {
                    ByteArray(4).also { b -> file.inputStream().use { it.read(b) } }.toString(Charsets.US_ASCII) == "%PDF" -> "pdf"
                    decodeImage(file) != null -> "image"
                    else -> ConvertToPdfService.Format.values().firstOrNull { it.name.equals(file.extension, true) }?.name
                }
            }
        }
        for ((file, kind) in kinds) {
            if (kind == null)
                activity.toast(R.string.unsupported_file_format)
            else if (kind != "pdf" && kind != "image")
                activity.startServiceCompat(activity.newIntentForClass<ConvertToPdfService>("index" to ConvertToPdfService.Format.valueOf(kind).ordinal, "item" to file.path))
        }
        val local = kinds.filterValues { it == "pdf" || it == "image" }
        if (local.isEmpty()) return@launch onDone()

        activity.showProgress(activity.getString(R.string.processing_s, outputName))
        val merged = withContext(Dispatchers.IO) {
            PDFBoxResourceLoader.init(activity.applicationContext)
            val sources = ArrayList<PDDocument>()
            try {
                PDDocument().use { document ->
                    for ((file, kind) in local) {
                        if (kind == "pdf")
                            PDFMergerUtility().appendDocument(document, PDDocument.load(file).also { sources += it })
                        else {
                            val bitmap = decodeImage(file)!!
                            val page = PDPage(PDRectangle(bitmap.width.toFloat(), bitmap.height.toFloat()))
                            document.addPage(page)
                            val image = LosslessFactory.createFromImage(document, bitmap)
                            PDPageContentStream(document, page).use { it.drawImage(image, 0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()) }
                        }
                    }
                    var output = File(activity.getPdfFolder(), "$outputName.pdf")
                    var n = 1
                    while (output.exists()) output = File(activity.getPdfFolder(), "$outputName (${++n}).pdf")
                    output.also { document.save(it) }
                }
            } catch (e: Exception) {
                logWarning(e)
                null
            } finally {
                sources.forEach { it.close() }
            }
        }
        activity.hideProgress()

        onDone()
        if (merged == null) {
            activity.toast(activity.getString(R.string.failed_to_process_s, outputName))
        } else {
            // The new PDF goes first in the user's PDFs
            val stored = runCatching { gson().fromJson<List<String>>(userPrefs.getString("prefsKeyPdfUrls", "[]"), StringListTypeToken().type) }.getOrNull().orEmpty()
            savePdfUrlsEditor(userPrefs.edit().putString("prefsKeyNameForUrl_${merged.path}", merged.name), listOf(merged.path) + stored).apply()
            cacheProject(Project.createFromFile(merged.path, userPrefs, merged.name, merged.path, null))
            OnDownload.showDownloaded(activity, null, merged.path, merged.path, name = merged.name)
            postRefreshProjectsEvent()
        }
    }
}
