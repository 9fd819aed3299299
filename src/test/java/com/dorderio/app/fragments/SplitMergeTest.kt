/*
 * Runs the Split tool end to end: it signs in, opens the tools screen, taps Split to reach the
 * Convert screen, then builds a two-page PDF and posts it as the picker's result. It finds the
 * conversion service intent the app started and runs that service itself. An EventBus listener
 * collects the split file paths and the success event. The test then checks that each output holds
 * one page of the original width, checks the status text, checks that tapping the status opens the
 * viewer on the first file, and checks the two files listed in My PDFs.
 */
package com.dorderio.app.fragments

import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.Screen
import com.dorderio.app.activity.main.ViewerActivity
import com.dorderio.app.model.ConversionStatus
import com.dorderio.app.model.Event
import com.dorderio.app.model.Project
import com.dorderio.app.network.PdfConvertService
import com.dorderio.app.awaitUi
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.app.waitFor
import com.dorderio.pdf.R
import com.squareup.picasso.PicassoProvider
import de.greenrobot.event.EventBus
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SplitMergeTest {
    /**
     * Application context, used for the files directory, PDFBox set-up and the queue of started
     * services.
     */
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Signs out and stops the backend after each test, so the next test starts from a fresh
     * session.
     */
    @After
    fun tearDown() = signOutAndStopBackend()

    /** The tools' Split opens the Convert screen; the PDF picked there is split into one PDF a page, listed in My PDFs, shown finished with a tap that opens the first. */
    @Test
    fun splitInTheToolsSplitsThePickedPdf() {
        // Completes sign-in before any activity is built.
        runBlocking { startBackendSignedIn("split") }
        // Builds the image loader's content provider by hand before the activity that shows
        // images.
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup(Bundle()).get()
        val tools = HomeTools()
        activity.showFragment(tools)
        // Idling the main looper runs the pending fragment transaction, so requireView below finds
        // a view.
        shadowOf(Looper.getMainLooper()).idle()
        tools.requireView().findViewById<View>(R.id.cvSplitPdf).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The click replaced the container's fragment; the cast fails if anything but ConvertFiles
        // is shown there.
        val convert = activity.supportFragmentManager.findFragmentById(R.id.container) as ConvertFiles

        // PDFBox needs its resources loaded before a PDDocument is created.
        PDFBoxResourceLoader.init(context)
        val pdf = File(context.filesDir, "minutes.pdf")
        // The pages are 200×100 and 300×100, so their distinct widths tell the split outputs
        // apart: the expected result is [[200], [300]].
        PDDocument().use { doc -> listOf(200f, 300f).forEach { doc.addPage(PDPage(PDRectangle(it, 100f))) }; doc.save(pdf) }
        // The picker hands the picked file back to the screen that asked for it
        Event("cmdFilesSelected", callerId = convert.hashCode(), data = listOf(Uri.fromFile(pdf))).post()

        // Holds the intent that starts PdfConvertService, once the app has started it.
        var intent: android.content.Intent? = null
        waitFor {
            // Each nextStartedService call removes one intent and returns null when none are left,
            // which ends the sequence; services started before the converter are skipped.
            intent = generateSequence { shadowOf(context as Application).nextStartedService }
                .firstOrNull { it.component?.className == PdfConvertService::class.java.name }
            intent != null
        }
        // The service hands the split files on as the app's "cmdFileDownloaded"
        var split: List<String>? = null
        var succeeded = false
        // EventBus finds onEventMainThread by its name, so it needs no callers, hence the
        // suppression; both captured variables are set from it.
        val listener = object {
            @Suppress("unused")
            fun onEventMainThread(event: Event) {
                // filePaths is a JSON array string; it becomes a list of paths in array order.
                if (event.name == "cmdFileDownloaded") split = JSONArray((event.data as ConversionStatus).filePaths).let { a -> List(a.length()) { a.getString(it) } }
                // Once seen, success stays true, so the two events may arrive in either order.
                succeeded = succeeded || event.name == "cmdPdfConvertSuccess"
            }
        }
        EventBus.getDefault().register(listener)
        // Runs the captured intent in a service built here, with flags 0 and start id 1.
        val service = Robolectric.buildService(PdfConvertService::class.java, intent).create().startCommand(0, 1).get()
        waitFor { split != null && succeeded }
        EventBus.getDefault().unregister(listener)
        // Destroys the service by hand once its events are in.
        service.onDestroy()

        // Opens each split file, reads its page widths and closes it again.
        val widths = split!!.map { path -> PDDocument.load(File(path)).use { doc -> doc.pages.map { it.mediaBox.width } } }
        assertEquals(listOf(listOf(200f), listOf(300f)), widths)
        // Lets the status update posted to the main looper reach the view.
        shadowOf(Looper.getMainLooper()).idle()
        val status = convert.requireView().findViewById<TextView>(R.id.tvStatus)
        // The status is the finished string, a newline, then the source name without ".pdf".
        assertEquals(context.getString(R.string.finished) + "\nminutes", status.text.toString())
        status.performClick()
        val viewer = shadowOf(activity).nextStartedActivity
        assertEquals(ViewerActivity::class.java.name, viewer?.component?.className)
        // The viewer gets the project as JSON in "argProject"; its path must be the first split
        // file.
        assertEquals(split!!.first(), Project.fromJson(viewer.getStringExtra("argProject")!!)!!.filePath)
        val pdfs = Screen.USER_PDFS.create() as UserPdfs
        activity.showFragment(pdfs)
        // Rows other than Project may be listed, so only Project rows are counted and named.
        awaitUi { pdfs.items.count { it is Project } == 2 }
        // The outputs are named after the source, numbered from 1 in page order.
        assertEquals(listOf("minutes_1.pdf", "minutes_2.pdf"), pdfs.items.mapNotNull { (it as? Project)?.name })
    }
}
