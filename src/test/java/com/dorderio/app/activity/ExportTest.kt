/*
 * Tests the export screen against PDFs of A4 pages written with PDFBox into the cache directory.
 * pdfProject builds the file and a matching Project, which is passed to ExportActivity as JSON in
 * the intent. idleUntil then runs the main looper and sleeps until the page thumbnails exist as
 * JPEG files and the first one is bound. A second test calls the suspend handler that onTitleSaved
 * returns with a failed and then a successful ApiResponse. It checks the title, the cached project
 * and how many times onSaved runs.
 */
package com.dorderio.app.activity

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.activity.main.ExportActivity
import com.dorderio.app.activity.main.onTitleSaved
import com.dorderio.app.model.Event
import com.dorderio.app.model.getCachedProject
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.model.Project
import com.dorderio.app.model.ProjectPage
import com.squareup.picasso.PicassoProvider
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExportTest {
    /**
     * A getter, so each use asks ApplicationProvider again instead of holding a context from
     * before the runner set one up.
     */
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    /**
     * Writes pageCount blank A4 pages to cacheDir/export.pdf, overwriting any earlier file. It
     * returns a PDF project whose page entries have ids 1 to pageCount and a size of 595 × 842,
     * the A4 size in PDF points, so the rendered aspect ratio can be checked against them.
     */
    private fun pdfProject(pageCount: Int): Project {
        // PDFBox for Android needs its resources initialised with a context before a document is
        // created or saved.
        PDFBoxResourceLoader.init(context)
        val pdf = File(context.cacheDir, "export.pdf")
        PDDocument().use { d -> repeat(pageCount) { d.addPage(PDPage(PDRectangle.A4)) }; d.save(pdf) }
        return Project().apply {
            id = "export-test"
            title = "Flyer"
            isPdf = true
            filePath = pdf.path
            pages = MutableList(pageCount) { i -> ProjectPage().apply { id = i + 1L; width = 595.0; height = 842.0 } }
        }
    }

    /** Runs the main looper, and the clock, until [done]: pages render and load on other threads. */
    private fun idleUntil(done: () -> Boolean) {
        // A 30-second wall-clock limit. The loop just stops when it is reached; a page that never
        // appeared then fails the test's assertions, not this method.
        val end = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < end) {
            // Advances Robolectric's clock by 100 ms and runs the main-thread tasks due by then;
            // the real sleep below gives the background threads time to finish their work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
    }

    @Test
    fun aRecreatedExportScreenKeepsItsSelectionAndRendersThePdfsPagesAsJpegs() {
        val intent = Intent(context, ExportActivity::class.java)
            .putExtra("argProject", pdfProject(2).toJson())
            .putExtra("argEditorCurrentPage", 1)
        // Recreated: the saved selection wins over the editor's page, and the options screen is
        // the fragment manager's to restore.
        val saved = Bundle().apply { putIntegerArrayList("item", arrayListOf(1)) }
        // Picasso's content provider is created by hand before the activity is built.
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
        // setup(saved) passes the bundle to the lifecycle as saved instance state, as if the
        // activity were being recreated.
        val activity = Robolectric.buildActivity(ExportActivity::class.java, intent).setup(saved).get()
        val rendered = File(context.cacheDir, "pdfPages")
        // A lambda, so the view holder is looked up again on each call; it is null until the list
        // has laid out position 0.
        val firstPage = { (activity.recyclerView.findViewHolderForAdapterPosition(0) as ExportActivity.ViewHolder).thumbnail }
        // Waits for at least two rendered .jpg files and for the first row's thumbnail to have a
        // drawable.
        idleUntil { (rendered.listFiles { f -> f.name.endsWith(".jpg") }?.size ?: 0) >= 2 && firstPage().drawable != null }

        assertEquals("Flyer", activity.titleView?.text.toString())
        assertEquals(listOf(1), activity.selectedPages)
        assertEquals(2, activity.recyclerView.adapter?.itemCount)
        // A selection made in the options screen reaches the activity.
        Event("cmdPagesSelected", id = activity.hashCode(), data = listOf(0)).send()
        // Delivering the event takes a main-looper pass, so the looper is idled before the
        // selection is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(0), activity.selectedPages)
        // Sorted by file name so that the first entry is the same file on every run.
        val jpegs = rendered.listFiles()!!.sortedBy { it.name }
        assertEquals(2, jpegs.size)
        // inJustDecodeBounds reads only the image header, which gives the MIME type and size
        // without decoding pixels.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        jpegs[0].inputStream().use { BitmapFactory.decodeStream(it, null, bounds) }
        assertEquals("image/jpeg", bounds.outMimeType)
        assertEquals(300, bounds.outWidth)
        // The render is 300 px wide in A4 proportions: 300 × 842 / 595 ≈ 424.5, and 424 is what is
        // expected.
        assertEquals(424, bounds.outHeight)
        // Shown fitted to the list, in the page's proportions.
        val shown = (firstPage().drawable as BitmapDrawable).bitmap
        // The 0.02 tolerance allows for rounding when the bitmap is scaled to the list's width.
        assertEquals(842.0 / 595, shown.height.toDouble() / shown.width, 0.02)
    }

    @Test
    fun aNewTitleIsTakenOnlyWhenTheServerSavedItAndOnSavedRunsOnce() {
        val project = pdfProject(1)
        val intent = Intent(context, ExportActivity::class.java).putExtra("argProject", project.toJson())
        // An empty saved-state bundle carries no page selection.
        val activity = Robolectric.buildActivity(ExportActivity::class.java, intent).setup(Bundle()).get()
        var saved = 0
        // Counts how many times the callback runs; the handler is expected to clear it after a
        // call.
        activity.onSaved = { saved++ }

        // onTitleSaved returns a suspend function that takes the server's response; a 500 must
        // leave the old title in place and show a dialog.
        runBlocking { activity.onTitleSaved("Poster")(ApiResponse(JSONObject(), 500)) }
        assertEquals("Flyer", activity.titleView?.text.toString())
        assertNotNull(ShadowDialog.getLatestDialog())
        // onSaved ran once and was then set to null, so the successful save below cannot call it
        // again; that is why the count is still 1 at the end.
        assertEquals(1, saved)
        assertNull(activity.onSaved)

        runBlocking { activity.onTitleSaved("Poster")(ApiResponse(JSONObject(), 200)) }
        assertEquals("Poster", activity.titleView?.text.toString())
        // A successful save also updates the project cached under its id.
        assertEquals("Poster", getCachedProject(project.id)?.title)
        assertEquals(1, saved)
    }
}
