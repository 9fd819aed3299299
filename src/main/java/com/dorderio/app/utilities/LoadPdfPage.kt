package com.dorderio.app.utilities

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.model.Project
import com.dorderio.core.util.picasso
import com.squareup.picasso.RequestCreator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Renders page [position] of the [project]'s PDF file (once, to a cached JPEG of
 * [RenderSize.SMALL]'s width) and loads it into [view] while [isValid]; [onRequest] adjusts the
 * image request first. Nothing loads when the file can't be opened.
 */
fun Activity.loadPdfPage(
    project: Project,
    position: Int,
    view: ImageView,
    isValid: () -> Boolean = { true },
    onRequest: ((RequestCreator, Boolean) -> Unit)? = null
) = loadPdfPage(project, position, view, RenderSize.SMALL, (this as? LifecycleOwner)?.lifecycleScope ?: GlobalScope, isValid, onRequest)

/** As above, rendered at [loadSize]'s width, run in [lifecycleScope]. */
fun Activity.loadPdfPage(
    project: Project,
    position: Int,
    view: ImageView,
    loadSize: RenderSize,
    lifecycleScope: kotlinx.coroutines.CoroutineScope,
    isValid: () -> Boolean = { true },
    onRequest: ((RequestCreator, Boolean) -> Unit)? = null
) {
    val size = loadSize
    val cache = File(cacheDir, "pdfPages" + File.separator + project.id.hashCode() + "_" + position + "_" + size.width + ".jpg")
    lifecycleScope.launch {
        if (!cache.exists()) {
            val file = project.filePath?.let { File(it) } ?: return@launch
            val pdf = openPdf(file, project.title, project) ?: return@launch
            val rendered = pdf.use {
                val page = project.pages.getOrNull(position)
                val height = if (page != null && page.width > 0.0) (size.width * page.height / page.width).toInt() else size.width
                it.renderBitmap(position, size.width, height, Color.WHITE)
            }
            // Written aside and then moved, so no reader sees a half-written file.
            withContext(Dispatchers.IO) {
                cache.parentFile?.mkdirs()
                val part = File(cache.path + ".part")
                part.outputStream().use { rendered.compress(Bitmap.CompressFormat.JPEG, size.quality, it) }
                part.renameTo(cache)
            }
        }
        if (isValid())
            picasso.load(cache).also { onRequest?.invoke(it, true) }.into(view)
    }
}
