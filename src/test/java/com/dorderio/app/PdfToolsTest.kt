package com.dorderio.app

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.ExportFormat
import com.dorderio.app.utilities.PdfSplitBlock
import com.dorderio.app.utilities.openPdf
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PdfToolsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    // A PDF of [pages] pages; page i is 100 + i points wide, so pages can be told apart
    private fun pdf(name: String, pages: Int): File {
        PDFBoxResourceLoader.init(context)
        val file = File(context.filesDir, "$name.pdf")
        PDDocument().use { doc ->
            repeat(pages) { doc.addPage(PDPage(PDRectangle(100f + it, 100f))) }
            doc.save(file)
        }
        return file
    }

    private fun widths(file: File) = PDDocument.load(file).use { doc -> doc.pages.map { it.mediaBox.width.toInt() } }

    @Test
    fun splitWritesEachChosenPageToItsOwnPdf() = runBlocking {
        val source = context.openPdf(pdf("report", 3), "report", Project())!!
        val files = PdfSplitBlock(source, intArrayOf(0, 2), ExportFormat.PDF, null, false, false, false, false).invoke()

        assertEquals(listOf("report_1.pdf", "report_3.pdf"), files.map { it.name })
        assertEquals(listOf(listOf(100), listOf(102)), files.map { widths(it) })
    }
}
