package com.dorderio.app.utilities

import android.app.Activity
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.model.Media
import com.dorderio.app.network.ConvertToPdfService
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.startServiceCompat
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Whether the PDF tour offers importing documents of every supported format (a Remote Config switch). */
val isPdfImportEnabled: Boolean
    get() = Firebase.remoteConfig.getBoolean("pdf_import_enabled")

/** The PDF terms are asked for in the PDF app only. */
val isPdfTermsSkipped: Boolean
    get() = !isPdfEditor

/**
 * Opens the document at [uri]: a PDF in the viewer, any other supported format converted to PDF by
 * [ConvertToPdfService] first. [onOpen] gets the document's extension.
 */
fun Fragment.convertAndOpenDocument(uri: Uri, via: String, onOpen: (String) -> Unit) {
    val context = context ?: return
    val mimeType = context.contentResolver.getType(uri)
    val extension = mimeType?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) }
        ?: uri.lastPathSegment?.substringAfterLast('.', "")?.lowercase().orEmpty()
    val format = ConvertToPdfService.Format.values().firstOrNull { it.mimeType == mimeType || it.name.equals(extension, true) }

    if (format != null)
        context.startServiceCompat(context.newIntentForClass(ConvertToPdfService::class.java, "index" to format.ordinal, "via" to via).setData(uri))
    else
        activity?.openPdf(uri)

    onOpen(extension)
}

/** Converts the picked image [media] to a PDF with [ConvertToPdfService]. */
fun Fragment.useMedia(media: Media) {
    val context = context ?: return
    val path = media.fileUrl ?: media.url ?: return
    val format = if (path.substringBefore('?').endsWith(".png", true)) ConvertToPdfService.Format.PNG else ConvertToPdfService.Format.JPG
    val intent = context.newIntentForClass(ConvertToPdfService::class.java, "index" to format.ordinal)

    if (media.fileUrl != null)
        intent.data = Uri.fromFile(File(path))
    else
        intent.putExtra("item", path)

    context.startServiceCompat(intent)
}

/** Opens the PDF at [uri] (another app's content) in the viewer, from a copy in the cache. */
fun Activity.openPdf(uri: Uri) {
    val activity = this as? ComponentActivity ?: return
    activity.lifecycleScope.launch {
        val copy = withContext(Dispatchers.IO) {
            runCatching {
                File(cacheDir, uri.lastPathSegment?.substringAfterLast('/')?.takeIf { it.endsWith(".pdf", true) } ?: "document.pdf").also { file ->
                    contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
                }
            }.getOrNull()
        } ?: return@launch

        openPdf("tour", copy, true, uri.toString(), true) {}
    }
}
