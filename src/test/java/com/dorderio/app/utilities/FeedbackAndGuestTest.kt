/*
 * Runs MainActivity in guest mode against BackendStandIn. The first test merges a PDF made on the
 * device with mergeToPdf and waits until the stored PDF list holds one URL. It then opens the PDFs
 * screen and expects a single item named Scan.pdf. The second test opens Report an issue and shows
 * that an empty comment is refused with the minimum-length error and creates no ticket. It then
 * sends a comment and waits until the one ticket lists the screenshot and the recent log, and
 * fetches both links to check their contents.
 */
package com.dorderio.app.utilities

import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.DrawerItem
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.awaitUi
import com.dorderio.app.fragments.UserPdfs
import com.dorderio.app.model.Project
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendStandIn
import com.dorderio.app.waitFor
import com.dorderio.backend.BackendStandIn
import com.dorderio.core.util.ErrorReporter
import com.dorderio.pdf.R
import com.squareup.picasso.PicassoProvider
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Native graphics mode draws real pixels, which the screenshot sent with the report depends on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FeedbackAndGuestTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun asGuest() {
        startBackendStandIn()
        setGuestMode(true)
    }

    @After
    fun tearDown() = signOutAndStopBackend()

    /** A guest's "My PDFs" lists the PDF the guest made on the device, after the list the stand-in serves a guest. */
    @Test
    fun aGuestsPdfsListTheirConvertedPdf() {
        // Picasso's provider is created before MainActivity, so Picasso is set up by the time the
        // screens ask for it.
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup(Bundle()).get()
        PDFBoxResourceLoader.init(context)
        val pdf = File(context.filesDir, "scan.pdf").also { file -> PDDocument().use { it.addPage(PDPage()); it.save(file) } }
        // The file maps to null, and the name Scan becomes Scan.pdf in the list.
        mergeToPdf(activity, mapOf(pdf to null), "Scan", getUserPreferences()) {}
        // waitFor polls until the stored list, read as a JSON array that defaults to an empty one,
        // has one entry.
        waitFor { JSONArray(getUserPreferences().getString("prefsKeyPdfUrls", "[]")).length() == 1 }

        activity.onItemSelected(DrawerItem.PDFS)
        // Idling the main looper runs the pending fragment transaction, so the PDFs screen is in
        // R.id.container.
        shadowOf(Looper.getMainLooper()).idle()
        val screen = activity.supportFragmentManager.findFragmentById(R.id.container) as UserPdfs
        awaitUi { screen.items.isNotEmpty() }
        assertEquals(listOf("Scan.pdf"), screen.items.map { (it as Project).name })
    }

    /** Report an issue files a ticket with the screenshot and the app's logs; a report with no text gets the app's answer. */
    @Test
    fun reportAnIssueSendsTheScreenshotAndLogs() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup(Bundle()).get()
        // This line is logged before the dialog opens, so it is in the recent log sent with the
        // ticket.
        ErrorReporter.log("Opened the tools")
        activity.onItemSelected(DrawerItem.REPORT_ISSUE)
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val comment = dialog.findViewById<EditText>(R.id.etComment)!!
        // With an empty comment the click sets an error on the field and sends nothing.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(context.getString(R.string.please_write_at_least_d_characters, MIN_FEEDBACK_CHARACTERS), comment.error.toString())
        assertTrue(BackendStandIn.tickets.isEmpty())

        comment.setText("Merging two files does nothing")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Each file goes to the ticket once uploaded
        fun uploaded() = BackendStandIn.tickets.values.singleOrNull()?.getAsJsonArray("messages")?.map { it.asString.substringBefore(':') }.orEmpty()
        // Messages have the form "key: link", and uploaded() keeps the part before the colon. The
        // wait lasts until both files have a message.
        waitFor { uploaded().containsAll(listOf("screenshot", "rollingLogRecent")) }
        val ticket = BackendStandIn.tickets.values.single()
        assertEquals("Merging two files does nothing", ticket.get("comment").asString)
        // Each message names its file's link once uploaded; the ticket's data is only the latest message's
        fun link(key: String) = ticket.getAsJsonArray("messages").map { it.asString }.first { it.startsWith("$key: ") }.substringAfter(": ")
        fun served(key: String) = OkHttpClient().newCall(Request.Builder().url(link(key)).build()).execute().use { it.body!!.bytes() }
        // A PNG file starts with one signature byte followed by the letters PNG, so bytes 1 to 3
        // are compared.
        assertEquals("PNG", String(served("screenshot"), 1, 3))
        // The served log must contain the line logged before the dialog opened.
        assertTrue(String(served("rollingLogRecent")).contains("Opened the tools"))
    }
}
