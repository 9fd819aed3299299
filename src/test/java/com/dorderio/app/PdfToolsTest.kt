/*
 * Exercises the PDF tools: local splitting and flattening, the tools dialog, the image conversion
 * service, and the server-backed merge and export. Test PDFs come from pdf(), which gives page i a
 * width of 100 + i points, so widths() can read page order back from the output. The merge and
 * export tests start BackendStandIn, point AppEnvironment's server property at it, create an
 * account over HTTP with OkHttp and save its session. They undo all three in finally. Services
 * work in the background, so tests loop with short sleeps and main-looper idling until a result
 * appears or ten seconds pass.
 */
package com.dorderio.app

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import android.app.NotificationManager
import com.dorderio.app.fragments.HomeTools
import com.dorderio.app.model.ConversionStatus
import com.dorderio.app.model.Event
import com.dorderio.app.model.Project
import com.dorderio.core.activity.ContainerActivity
import com.squareup.picasso.PicassoProvider
import de.greenrobot.event.EventBus
import com.dorderio.app.network.NotificationService
import com.dorderio.app.network.PdfConvertService
import com.dorderio.app.network.PdfExportService
import com.dorderio.app.network.PdfMergeService
import com.dorderio.app.utilities.userPreferences
import com.dorderio.app.utilities.clearUserSession
import com.dorderio.app.utilities.saveUserSession
import com.dorderio.backend.BackendStandIn
import java.time.Instant
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import com.dorderio.app.utilities.ExportFormat
import com.dorderio.app.utilities.PdfSplitBlock
import com.dorderio.app.utilities.openPdf
import com.dorderio.app.utilities.pdfAnnotationsAndFormsFlattenedSuspend
import com.dorderio.app.utilities.showPdfTools
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class PdfToolsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    // A PDF of [pages] pages; page i is 100 + i points wide, so pages can be told apart
    private fun pdf(name: String, pages: Int): File {
        // Initialised here so every caller can build PDFs without its own setup.
        PDFBoxResourceLoader.init(context)
        val file = File(context.filesDir, "$name.pdf")
        PDDocument().use { doc ->
            repeat(pages) { doc.addPage(PDPage(PDRectangle(100f + it, 100f))) }
            doc.save(file)
        }
        return file
    }

    /**
     * Truncates each page width to an integer, so a three-page pdf() reads back as [100, 101,
     * 102].
     */
    private fun widths(file: File) = PDDocument.load(file).use { doc -> doc.pages.map { it.mediaBox.width.toInt() } }

    @Test
    fun splitWritesEachChosenPageToItsOwnPdf() = runBlocking {
        val source = context.openPdf(pdf("report", 3), "report", Project())!!
        // Page indices are zero-based, so 0 and 2 pick pages 1 and 3.
        val files = PdfSplitBlock(source, intArrayOf(0, 2), ExportFormat.PDF, null, false, false, false, false).invoke()

        // Output names use one-based page numbers, so index 2 becomes report_3.pdf, and that file
        // keeps the width of 102.
        assertEquals(listOf("report_1.pdf", "report_3.pdf"), files.map { it.name })
        assertEquals(listOf(listOf(100), listOf(102)), files.map { widths(it) })
    }

    @Test
    fun flattenedExportIsMarkedFlattenedForItsOwnFile() = runBlocking {
        // A private preferences file of its own, so the flag is read without the app's other
        // preferences in the way.
        val prefs = context.getSharedPreferences("flatten", Context.MODE_PRIVATE)
        // The flag is keyed by the exported file's path, not the source's, which the check below
        // reads back.
        val export = context.pdfAnnotationsAndFormsFlattenedSuspend(pdf("memo", 1), "memo", false, false, true, forConversion = false, prefs = prefs)!!
        assertTrue(prefs.getBoolean("prefsKeyPdfFlattenedForUrl_${export.path}", false))
    }

    @Test
    fun aToolPickedOutsideTheViewerRunsOnTheFile() {
        // A plain ContainerActivity gives a screen other than the viewer to open the tools from.
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        val project = Project().apply { id = "p2"; filePath = pdf("leaflet", 2).path }
        activity.showPdfTools(project, "home", false)
        // The tools dialog appears through main-looper work, so the looper is idled before the
        // dialog is looked up.
        ShadowLooper.idleMainLooper()
        val tools = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Clicks the first entry; the checks below show it starts PdfConvertService with the
        // project's local path as item.
        tools.performItemClick(tools.getChildAt(0), 0, 0)

        val started = shadowOf(activity).nextStartedService
        assertEquals(PdfConvertService::class.java.name, started?.component?.className)
        assertEquals(project.localFilePath(), started.getStringExtra("item"))
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun convertServiceTurnsEachPageIntoAnImage() {
        // The services work only for a signed-in user (or a guest)
        saveUserSession(JSONObject().put("id", "7").put("credentials", JSONObject().put("token", "t0k").put("hash", "h4sh")))
        val source = pdf("slides", 2)
        val intent = android.content.Intent(context, PdfConvertService::class.java)
            .putExtra("index", PdfConvertService.Action.PNG.ordinal).putExtra("item", source.path)
        val service = Robolectric.buildService(PdfConvertService::class.java, intent).create().startCommand(0, 1).get()
        // Output goes to cacheDir/pdfs, named after the source with a one-based page number.
        val first = File(context.cacheDir, "pdfs/slides_1.png")
        val second = File(context.cacheDir, "pdfs/slides_2.png")
        // A ten-second limit; the loop ends early once the second image decodes.
        val deadline = System.currentTimeMillis() + 10_000
        // Gives null until the file exists and decodes as a bitmap, so a half-written file counts
        // as absent.
        fun widthOf(file: File) = file.takeIf { it.exists() }?.readBytes()?.let { b -> android.graphics.BitmapFactory.decodeByteArray(b, 0, b.size)?.width }
        // A file shows before it is written through: wait until the last one reads as an image
        while (widthOf(second) == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            // Idling the main looper for 100 ms lets the service's posted work advance between
            // polls.
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
        }
        service.onDestroy()

        // Page 1 is 100 points wide, page 2 101: rendered at twice the size
        assertEquals(listOf(200, 202), listOf(first, second).map(::widthOf))
    }

    /**
     * One client shared by the HTTP helpers below.
     */
    private val http = OkHttpClient()

    /**
     * Posts synchronously and returns the status code with the whole body as a string, closing the
     * response.
     */
    private fun post(url: String, body: RequestBody) =
        http.newCall(Request.Builder().url(url).post(body).build()).execute().use { it.code to it.body!!.string() }

    // Uploads [file] to the server as the app's signed uploads do, and gives its URL
    private fun upload(server: String, file: File): String {
        // The policy expires ten minutes from now and fixes the key to the file name and the
        // content type to PDF, for the server to sign.
        val policy = JSONObject().put("expiration", Instant.now().plusSeconds(600).toString())
            .put("conditions", JSONArray().put(JSONObject().put("key", file.name)).put(JSONObject().put("Content-Type", "application/pdf")))
        // The server answers with policy and signature, which the multipart form repeats together
        // with the same key and content type.
        val signed = JSONObject(post(server + "upload", policy.toString().toRequestBody("application/json".toMediaType())).second)
        val form = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("key", file.name).addFormDataPart("Content-Type", "application/pdf")
            .addFormDataPart("policy", signed.getString("policy")).addFormDataPart("signature", signed.getString("signature"))
            .addFormDataPart("file", file.name, file.asRequestBody("application/pdf".toMediaType())).build()
        post(server + "uploads/pdfs", form)
        // The URL is the upload path plus the file name, matching the key the form sent.
        return server + "uploads/pdfs/" + file.name
    }

    @Test
    fun mergeSendsThePickedPdfsToTheServerWhichJoinsThem() {
        val server = BackendStandIn.start()
        System.setProperty(AppEnvironment.SERVER_PROPERTY, server)
        try {
            // Creating an account returns the session JSON, which is saved so the services run as
            // that user.
            val account = post(server + "business/users", """{"email":"mia@example.com","password":"secret"}""".toRequestBody("application/json".toMediaType()))
            saveUserSession(JSONObject(account.second))
            // a has two pages and b one, so the merge should hold widths 100, 101, then 100.
            val projects = listOf(pdf("a", 2), pdf("b", 1)).mapIndexed { i, file ->
                Project().apply { id = "p$i"; filePath = file.path; pdfUrl = upload(server, file) }
            }

            val service = Robolectric.buildService(PdfMergeService::class.java, PdfMergeService.createIntent(context, projects)).create().startCommand(0, 1).get()
            // The notification id is derived from the first project's file URL, and the
            // notification is read back by that id.
            val notificationId = NotificationService.notificationIdFor(projects[0].fileUrl())
            val manager = context.getSystemService(NotificationManager::class.java)
            // Once the server has answered (in the background), the notification shows the queue
            fun shownText() = shadowOf(manager).getNotification(notificationId)?.let { shadowOf(it).contentText?.toString() }
            val processing = context.getString(com.dorderio.pdf.R.string.your_file_is_being_processed)
            val deadline = System.currentTimeMillis() + 10_000
            // Polls until the notification text equals the processing message or ten seconds pass;
            // the assert after the loop reports a timeout.
            while (shownText() != processing && System.currentTimeMillis() < deadline) {
                // Notifications follow each other at most once a second
                Thread.sleep(50)
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
            }
            assertEquals(processing, shownText())
            service.onDestroy()

            // The merge's status is kept: the tools' screen, opened afterwards, reads it back as it polls
            var polled: ConversionStatus? = null
            // Keeps only cmdPdfMergeProgress events whose flag is true, taking their data as a
            // ConversionStatus.
            val listener = object {
                @Suppress("unused")
                fun onEventMainThread(event: Event) { if (event.name == "cmdPdfMergeProgress" && event.flag == true) polled = event.data as ConversionStatus }
            }
            EventBus.getDefault().register(listener)
            Robolectric.buildContentProvider(PicassoProvider::class.java).create()
            Robolectric.buildActivity(ContainerActivity::class.java).setup().get().showFragment(HomeTools())
            // HomeTools reports the stored status through EventBus, so the test waits for the
            // listener to catch it.
            waitFor { polled != null }
            EventBus.getDefault().unregister(listener)
            assertEquals(processing, polled!!.message)

            // The merged PDF on the server holds the pages of both, in the order picked
            val merged = File(context.cacheDir, "merged.pdf")
            // The merged file is fetched from a path built from the first file's name.
            http.newCall(Request.Builder().url(server + "uploads/pdf/a-merged.pdf").build()).execute().use { merged.writeBytes(it.body!!.bytes()) }
            // The pages of a (100, 101) come before b (100), in the order picked.
            assertEquals(listOf(100, 101, 100), widths(merged))
        } finally {
            // Runs even when an assert fails, so the session, the server property and the backend
            // do not carry into other tests.
            clearUserSession()
            System.clearProperty(AppEnvironment.SERVER_PROPERTY)
            BackendStandIn.stop()
        }
    }

    @Test
    fun exportSendsTheChosenPagesToTheServerWhichMakesANewPdfOfThem() {
        val server = BackendStandIn.start()
        System.setProperty(AppEnvironment.SERVER_PROPERTY, server)
        try {
            val account = post(server + "business/users", """{"email":"leo@example.com","password":"secret"}""".toRequestBody("application/json".toMediaType()))
            saveUserSession(JSONObject(account.second))
            // Online: the network's internet access is validated, so the server does the export
            val connectivity = context.getSystemService(android.net.ConnectivityManager::class.java)
            // The shadow's active network is given internet and validated capabilities.
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, org.robolectric.shadows.ShadowNetworkCapabilities.newInstance().also {
                shadowOf(it).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
                shadowOf(it).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            })
            val project = Project().apply { id = "p1"; filePath = pdf("deck", 3).path }

            // Pages 1 and 3 of the viewer's PDF, as its page selection starts the export
            val intent = PdfExportService.createIntent(context, project, project.localFilePath(), "deck", ExportFormat.PDF, intArrayOf(0, 2))
            // The export runs in the background; its result URL ends up in user preferences, which
            // the loop below polls.
            val service = Robolectric.buildService(PdfExportService::class.java, intent).create().startCommand(0, 1).get()
            // Takes the first preference whose key starts with the exported-URL prefix; only one
            // export runs in this test.
            fun exported() = userPreferences.all.entries.firstOrNull { it.key.startsWith("prefsKeyExportedUrlForSourceUrlAndEndpoint_") }?.value as String?
            val deadline = System.currentTimeMillis() + 10_000
            while (exported() == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(50)
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
            }
            service.onDestroy()

            // The server's export is a new PDF of those two pages
            val result = File(context.cacheDir, "exported.pdf")
            http.newCall(Request.Builder().url(exported()!!).build()).execute().use { result.writeBytes(it.body!!.bytes()) }
            // Widths 100 and 102 are pages 1 and 3 of deck, so the server kept only the chosen
            // pages.
            assertEquals(listOf(100, 102), widths(result))
        } finally {
            clearUserSession()
            System.clearProperty(AppEnvironment.SERVER_PROPERTY)
            BackendStandIn.stop()
        }
    }
}
