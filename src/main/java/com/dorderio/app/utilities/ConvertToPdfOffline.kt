package com.dorderio.app.utilities

import android.app.DownloadManager
import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.webkit.MimeTypeMap
import com.dorderio.core.util.downloadManager
import com.dorderio.core.util.logWarning
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory
import com.tom_roush.pdfbox.pdmodel.graphics.image.LosslessFactory
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.io.File
import java.util.Locale

/** Images are turned into PDFs on the device (pdfbox-android), so those conversions need no server. */
fun canConvertOffline(): Boolean = true

/** The free plan's progress text says "Processing" rather than "Uploading" when the file goes to the server. */
fun preferProcessingLabel(): Boolean = !isPremium()

/** The MIME type of files with [extension] ("pdf" -> "application/pdf"), octet-stream when unknown. */
fun mimeTypeForExtension(extension: String): String =
    MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase(Locale.US)) ?: "application/octet-stream"

/**
 * Writes the image [file] as a one-page PDF of the image's size beside it in the PDF cache folder
 * (the image kept as JPEG, or lossless when [lossless]), then hands the PDF, or null when the image
 * can't be read, to [onDone] on the main thread.
 */
fun convertToPdfOffline(context: Context, file: File, lossless: Boolean, onDone: (File?) -> Unit) {
    context.doAsync {
        val pdf = try {
            PDFBoxResourceLoader.init(context.applicationContext)
            file.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }?.let { bitmap ->
                PDDocument().use { document ->
                    val page = PDPage(PDRectangle(bitmap.width.toFloat(), bitmap.height.toFloat()))
                    document.addPage(page)
                    val image = if (lossless) LosslessFactory.createFromImage(document, bitmap)
                    else JPEGFactory.createFromImage(document, bitmap)
                    PDPageContentStream(document, page).use {
                        it.drawImage(image, 0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
                    }
                    File(context.pdfCacheDir, "${file.nameWithoutExtension}.pdf").also { out -> document.save(out) }
                }
            }
        } catch (e: Exception) {
            logWarning(e)
            null
        }
        uiThread { onDone(pdf) }
    }
}

/** Has the system's download manager fetch [url] into Downloads as [name]; null when it can't. */
fun Context.enqueueDownload(url: String, name: String): Long? = try {
    downloadManager.enqueue(
        DownloadManager.Request(Uri.parse(url))
            .setTitle(name)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(android.os.Environment.DIRECTORY_DOWNLOADS, name)
    )
} catch (e: Exception) {
    logWarning(e)
    null
}
