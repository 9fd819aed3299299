/*
 * Runs a small subclass of PdfUploadService end to end. After signing in to a backend, the test
 * uses PdfBox to write a one-page PDF and starts the service with the file's path in the "item"
 * extra. It then waits until the subclass's handleUploadedPdf stores the URL in a companion field.
 * The served bytes must match the file exactly, and the user's stored PDF list must contain the
 * URL.
 */
package com.dorderio.app.network

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.awaitUi
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.app.utilities.userPreferences
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** PdfUploadService: a PDF handed over as a path goes up through IntentUploadCallback and comes to handleUploadedPdf. */
@RunWith(RobolectricTestRunner::class)
class PdfUploadTest {
    class Uploads : PdfUploadService("prefsKeyTestUploads", "cmdTestProgress", "cmdTestSuccess", "cmdTestFail") {
        override val upgradeReason = "test"
        /**
         * Only the URL is kept. The path, name, page count and intents are ignored here.
         */
        override fun handleUploadedPdf(url: String, path: String, name: String, pageCount: Int, intent: Intent, retryIntent: Intent?) {
            uploaded = url
        }
    }

    companion object {
        /**
         * The field sits in the companion so that the service instance Robolectric builds and the
         * test both see the same value.
         */
        var uploaded: String? = null
    }

    @After
    fun tearDown() = signOutAndStopBackend()

    @Test
    fun aPdfIsUploadedAndKeptAmongTheUsersPdfs() {
        runBlocking { startBackendSignedIn("upload") }
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // PdfBox must load its resources from the context before a document can be saved.
        PDFBoxResourceLoader.init(context)
        val file = File(context.filesDir, "notes.pdf").also { f -> PDDocument().use { it.addPage(PDPage()); it.save(f) } }
        // It is reset before the service starts, so a value left by an earlier test cannot end the
        // wait at once.
        uploaded = null

        val intent = Intent(context, Uploads::class.java).putExtra("item", file.path)
        // startCommand(0, 1) delivers the intent with flags 0 and start id 1.
        Robolectric.buildService(Uploads::class.java, intent).create().startCommand(0, 1)
        awaitUi { uploaded != null }

        val served = OkHttpClient().newCall(Request.Builder().url(uploaded!!).build()).execute().use { it.body!!.bytes() }
        assertArrayEquals(file.readBytes(), served)
        // prefsKeyPdfUrls is read as one plain string, so contains only checks that the URL
        // appears somewhere in it.
        assertTrue(userPreferences.getString("prefsKeyPdfUrls", "")!!.contains(uploaded!!))
    }
}
