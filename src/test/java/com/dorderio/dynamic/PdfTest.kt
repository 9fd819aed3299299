/*
 * Tests the app's PDF utilities on small PDFBox-built files: opening with and without a password,
 * applyOptions for encryption, permission restriction, page selection and flattening, merging two
 * files, and rendering a thumbnail. The pdf helper writes fixtures into filesDir, and open wraps
 * openPdf with a Project carrying the password; the tests treat a null result as a refused open.
 * Output files are checked by loading them again with PDFBox.
 */
package com.dorderio.dynamic

import android.content.Context
import android.graphics.Color
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.countPdfPages
import com.dorderio.app.utilities.mergeUseSuspending
import com.dorderio.app.utilities.openPdf
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquareCircle
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

// Plain Application until com.dorderio.app.Dorderio is in the build
@RunWith(RobolectricTestRunner::class)
class PdfTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    // A PDF of [pages] pages, each filled red; the first also gets a square and a link annotation
    private fun pdf(name: String, pages: Int): File {
        // PDFBox on Android needs its resources initialised with a context before any document is
        // built.
        PDFBoxResourceLoader.init(context)
        val file = File(context.filesDir, "$name.pdf")
        PDDocument().use { doc ->
            repeat(pages) {
                // Each page is 200 by 100 points and is filled red by a rectangle that covers all
                // of it.
                val page = PDPage(PDRectangle(200f, 100f))
                doc.addPage(page)
                PDPageContentStream(doc, page).use { s ->
                    s.setNonStrokingColor(1f, 0f, 0f)
                    s.addRect(0f, 0f, 200f, 100f)
                    s.fill()
                }
            }
            // constructAppearances gives the square a visible appearance stream that flattening
            // can draw; the link gets only a rectangle.
            doc.getPage(0).annotations.add(PDAnnotationSquareCircle(PDAnnotationSquareCircle.SUB_TYPE_SQUARE).apply {
                rectangle = PDRectangle(10f, 10f, 20f, 20f)
                constructAppearances()
            })
            doc.getPage(0).annotations.add(PDAnnotationLink().apply { rectangle = PDRectangle(50f, 10f, 20f, 20f) })
            doc.save(file)
        }
        return file
    }

    private fun open(file: File, password: String? = null) = runBlocking {
        // A null password leaves the Project without one.
        context.openPdf(file, file.name, Project().apply { this.password = password })
    }

    @Test
    fun protectedPdfOpensOnlyWithItsPassword() = runBlocking {
        val out = File(context.filesDir, "protected.pdf")
        val written = open(pdf("plain", 1))!!.use {
            // Writes an encrypted copy to out; applyOptions is expected to return the file it
            // wrote.
            it.applyOptions(out, null, "secret", true, false, false, false, false, IntArray(0), false, false)
        }
        assertEquals(out, written)
        // Opening is expected to give null both without a password and with a wrong one; only
        // "secret" opens the single page.
        assertNull(open(out))
        assertNull(open(out, "wrong"))
        assertEquals(1, open(out, "secret")!!.countPdfPages())

        // Setting no password removes it again
        val unlocked = File(context.filesDir, "unlocked.pdf")
        open(out, "secret")!!.use {
            it.applyOptions(unlocked, null, null, true, false, false, false, false, IntArray(0), false, false)
        }
        assertNotNull(open(unlocked))
    }

    @Test
    fun securedPdfOpensWithoutPasswordButRestrictedUntilUnlocked() = runBlocking {
        val secured = File(context.filesDir, "secured.pdf")
        // With no password and only the fifth argument set, the output is expected to load freely
        // in PDFBox but without permission to modify.
        open(pdf("open", 1))!!.use {
            it.applyOptions(secured, null, null, false, true, false, false, false, IntArray(0), false, false)
        }
        PDDocument.load(secured).use { assertFalse(it.currentAccessPermission.canModify()) }

        val unlocked = File(context.filesDir, "unrestricted.pdf")
        open(secured)!!.use {
            // Reapplying with the fourth argument true and the fifth false is expected to lift the
            // restriction, so the reloaded file grants owner permission.
            it.applyOptions(unlocked, null, null, true, false, false, false, false, IntArray(0), false, false)
        }
        PDDocument.load(unlocked).use { assertTrue(it.currentAccessPermission.isOwnerPermission) }
    }

    @Test
    fun unchangedOptionsGiveBackTheSameFile() = runBlocking {
        val file = pdf("same", 2)
        open(file)!!.use {
            // With every flag off and both pages kept, assertSame expects the very same File
            // instance back as the source.
            assertSame(file, it.applyOptions(File(context.filesDir, "x.pdf"), null, null, false, false, false, false, false, intArrayOf(0, 1), false, false))
        }
    }

    @Test
    fun mergedPdfHoldsThePagesOfBoth() = runBlocking {
        val a = pdf("a", 2)
        val b = pdf("b", 3)
        // The files are merged in list order, with a's opened document and the name "Merged" as
        // arguments; 2 + 3 pages give 5.
        val merged = listOf(a, b).mergeUseSuspending(open(a)!!, "Merged")
        assertEquals(5, open(merged)!!.countPdfPages())
    }

    @Test
    fun exportKeepsChosenPagesAndFlattensAllButLinks() = runBlocking {
        val out = File(context.filesDir, "subset.pdf")
        open(pdf("three", 3))!!.use {
            // The sixth argument set with pages 0 and 2 kept turns the three-page file into two
            // pages.
            it.applyOptions(out, null, null, false, false, true, false, false, intArrayOf(0, 2), false, false)
        }
        PDDocument.load(out).use { doc ->
            assertEquals(2, doc.numberOfPages)
            // Page 0 had a square and a link; only the link is expected to remain an annotation,
            // the square being flattened into the page content.
            assertEquals(listOf("Link"), doc.getPage(0).annotations.map { it.subtype })
        }
    }

    // Pixels are drawn only with the native graphics
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun pageThumbnailShowsThePage() = runBlocking {
        // A 100 by 50 bitmap keeps the page's 2:1 ratio, so the red fill covers it; pixel (80, 25)
        // lies well to the right of both annotation rectangles.
        val bitmap = open(pdf("thumb", 1))!!.use { it.renderBitmap(0, 100, 50, Color.WHITE) }
        assertEquals(100, bitmap.width)
        assertEquals(50, bitmap.height)
        assertEquals(Color.RED, bitmap.getPixel(80, 25))
    }
}
