/*
 * Renders one page of a project's PDF and saves it as an image in a cache file. The page width
 * comes from size.width, and the height is scaled to keep the page's proportions. When the
 * project's own document is open, the opened PDF is left open after rendering; otherwise
 * useSuspending closes it. Without hasAnnotator, the page is drawn onto a white copy before
 * saving. Bitmaps are recycled in finally blocks.
 */
package com.dorderio.app.utilities

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.dorderio.app.model.Project
import com.dorderio.core.util.useSuspending
import java.io.File
import kotlin.math.roundToInt

suspend fun cachePdfPage(
    project: Project,
    inViewer: Boolean,
    context: Context,
    stillRelevant: (() -> Boolean)?,
    cache: File,
    size: RenderSize,
    page: Int
) {
    val f = File(project.filePath).takeIf { it.exists() } ?: return

    // In the viewer only an already open document is rendered
    if (hasAnnotator && inViewer && project.pdfDocument.let { it?.isClosed != false })
        return

    // Integer math, so the height truncates: a 600×800 page rendered at width 300 gives 800 * 300
    // / 600 = 400.
    val renderPage: suspend (MergedPdf) -> Bitmap? = { pdf ->
        val pageWidth = project.pages[page].width.roundToInt()
        val pageHeight = project.pages[page].height.roundToInt()
        val width = size.width
        pdf.renderBitmap(
            page,
            width,
            pageHeight * width / pageWidth,
            backgroundColor = -1
        )
    }

    val pdf = context.openPdf(f, project.title, project)

    val bitmap = if (stillRelevant != null && !stillRelevant()) {
        // The document opened above is never the project's own, so it is closed before giving up
        pdf?.close()
        null
    }
    else if (pdf != null && project.pdfDocument?.isClosed == false) renderPage(pdf)
    else pdf?.useSuspending(block = renderPage) // Closes the document once the page is rendered

    bitmap ?: return

    try {
        // If drawing the white copy fails, only the copy is recycled here; the rendered bitmap is
        // still recycled by the outer finally.
        val b = if (hasAnnotator) bitmap else Bitmap.createBitmap(bitmap.width, bitmap.height, bitmap.config).apply {
            try {
                // Draw onto an opaque white background
                Canvas(this).apply {
                    drawColor(Color.WHITE)
                    drawBitmap(bitmap, 0f, 0f, null)
                }
                bitmap.recycle()
            } catch (e: Throwable) {
                recycle()
                throw e
            }
        }

        try {
            cache.parentFile?.mkdirs()

            b.saveToFile(
                cache.name,
                cache.parentFile!!,
                size.quality
            )
        } finally {
            b.recycle()
        }
    } finally {
        bitmap.recycle()
    }
}
