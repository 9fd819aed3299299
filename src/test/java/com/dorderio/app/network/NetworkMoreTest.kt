/*
 * Drives the PDF import and PDF download services on Robolectric, against the backend that setUp
 * starts and tearDown stops. Import tests build PDFs with pdfbox-android and run PdfImportService,
 * either directly or through HomeTools' Edit PDF, then read the outcome from the designs endpoint
 * and the posted notifications. Download tests run ConvertToPdfService and DownloadMonitorService
 * on Robolectric's download manager and follow the prefs entry for each url. That entry holds a
 * download id while a download runs and the file path once it lands.
 */
package com.dorderio.app.network

import android.app.DownloadManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.AppEnvironment
import com.dorderio.app.Dorderio
import com.dorderio.app.activity.PdfImportActivity
import com.dorderio.app.fragments.HomeTools
import com.dorderio.app.model.Event
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.signUpAndSignIn
import com.dorderio.app.startBackendStandIn
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.app.utilities.getPdfFolder
import com.dorderio.app.utilities.getUserPreferences
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.saveUserSession
import com.dorderio.app.utilities.setActiveCompany
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.pdf.R
import com.squareup.picasso.PicassoProvider
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.cos.COSDictionary
import com.tom_roush.pdfbox.cos.COSName
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDResources
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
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
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NetworkMoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        startBackendStandIn()
    }

    @After
    fun tearDown() {
        signOutAndStopBackend()
    }

    private fun awaitUi(done: () -> Boolean) {
        // Polls done until it returns true, failing once 15 s of wall time have passed; each try
        // moves the main looper 100 ms and sleeps 20 ms so background threads can run.
        val deadline = System.currentTimeMillis() + 15_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            // Notifications are throttled to one a second on the main looper's clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /**
     * Signs up, saves the session and activates a new company, returning its id for the designs
     * queries.
     */
    private fun signIn(): Long = runBlocking {
        saveUserSession(Dorderio.repository.execute<JSONObject>("business/users", newJsonObject().put("email", "ann@example.com").put("password", "secret").toRequestBody()).data!!)
        val company = Dorderio.repository.execute<JSONObject>("brand/companies", newJsonObject().put("name", "Acme").toRequestBody()).data!!
        setActiveCompany(company)
        company.getLong("id")
    }

    private fun notifications() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    /** A PDF of My PDFs imported as a design: uploaded, a design named after it made, its pages filled from the PDF's; the PDF stays. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun aPdfIsImportedAsADesign() {
        val companyId = signIn()
        PDFBoxResourceLoader.init(context)
        // The PDF sits in the app's PDF folder, and the last check shows the import leaves it
        // there.
        val pdf = File(context.getPdfFolder(), "menu.pdf")
        PDDocument().use { doc ->
            repeat(2) { doc.addPage(PDPage(PDRectangle(300f, 400f))) }
            doc.save(pdf)
        }
        val service = Robolectric.buildService(PdfImportService::class.java, Intent(context, PdfImportService::class.java).putExtra("item", pdf.path))
            .create().startCommand(0, 1).get()

        fun designs() = runBlocking { Dorderio.repository.execute<JSONArray>("brand/companies/$companyId/designs").data }
        // The wait ends only once the design exists and both its pages are filled, not when it is
        // first created.
        awaitUi { designs()?.optJSONObject(0)?.optJSONArray("pages")?.length() == 2 }
        val design = designs()!!.getJSONObject(0)
        assertEquals("menu.pdf", design.getString("name"))
        // The page width comes through as the PDF gave it, 300, within 0.1.
        assertEquals(300.0, design.getJSONArray("pages").getJSONObject(0).getDouble("width"), 0.1)
        // The server has the import: its notification tells so
        val processing = context.getString(R.string.processing_s, "menu.pdf")
        // This notification is matched on its title, while the others in this file are matched on
        // their text.
        awaitUi { notifications().any { shadowOf(it).contentTitle?.toString() == processing } }
        assertTrue(pdf.exists())
        service.onDestroy()
    }

    /**
     * HomeTools' Edit PDF: the PDF a signed-in user picks goes to PdfImportService to be imported as a design; one whose
     * font (Helvetica) it doesn't embed ends in "Action required", whose Replace missing fonts opens PdfImportActivity.
     */
    @Test
    fun editPdfInTheToolsImportsThePickedPdf() {
        // The nanoTime suffix makes the address differ on each run.
        runBlocking { signUpAndSignIn("edit${System.nanoTime()}@example.com") }
        // The Picasso provider is created by hand so Picasso has its context before HomeTools is
        // shown.
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        val tools = HomeTools()
        activity.showFragment(tools)
        // Idling runs the pending fragment transaction, so requireView has a view to return.
        shadowOf(Looper.getMainLooper()).idle()
        // Edit PDF is tapped before the file exists; the file only has to be ready when the pick
        // arrives.
        tools.requireView().findViewById<View>(R.id.cvEditPdf).performClick()
        PDFBoxResourceLoader.init(context)
        val pdf = File(context.filesDir, "walk.pdf")
        PDDocument().use { doc ->
            val helvetica = COSDictionary().apply { setItem(COSName.TYPE, COSName.FONT); setItem(COSName.SUBTYPE, COSName.TYPE1); setName(COSName.BASE_FONT, "Helvetica") }
            val fonts = COSDictionary().apply { setItem("F1", helvetica) }
            doc.addPage(PDPage(PDRectangle(300f, 400f)).apply { resources = PDResources(COSDictionary().apply { setItem(COSName.FONT, fonts) }) })
            doc.save(pdf)
        }
        // The file picker hands the pick back to the screen that asked for it
        Event("cmdFileSelected", callerId = tools.hashCode(), data = Uri.fromFile(pdf)).post()

        var started: Intent? = null
        // nextStartedService removes the intent it returns, so the first non-null one is kept in
        // started rather than read again.
        awaitUi { shadowOf(activity.application).nextStartedService?.also { started = it } != null }
        assertEquals(PdfImportService::class.java.name, started!!.component!!.className)
        val service = Robolectric.buildService(PdfImportService::class.java, started).create().startCommand(0, 1).get()
        val actionRequired = context.getString(R.string.action_required_for_s, "walk.pdf")
        awaitUi { notifications().any { shadowOf(it).contentText?.toString() == actionRequired } }
        // single() also checks that the notification has exactly one action.
        val action = notifications().first { shadowOf(it).contentText?.toString() == actionRequired }.actions.single()
        assertEquals(context.getString(R.string.replace_missing_fonts), action.title.toString())
        // The action's pending intent opens PdfImportActivity.
        assertEquals(PdfImportActivity::class.java.name, shadowOf(action.actionIntent).savedIntent.component!!.className)
        service.onDestroy()
    }

    /** A file that is no PDF is not imported: no design is made, and the failure is told with a retry. */
    @Test
    fun aFileThatIsNoPdfFailsToImport() {
        val companyId = signIn()
        // Plain text saved under a .pdf name: the extension alone does not get it through the
        // import.
        val file = File(context.filesDir, "notes.pdf").apply { writeText("just some notes") }
        val service = Robolectric.buildService(PdfImportService::class.java, Intent(context, PdfImportService::class.java).putExtra("item", file.path))
            .create().startCommand(0, 1).get()

        val failed = context.getString(R.string.failed_to_import_s, "notes.pdf")
        awaitUi { notifications().any { shadowOf(it).contentText?.toString() == failed } }
        val failure = notifications().first { shadowOf(it).contentText?.toString() == failed }
        // The failure notification offers exactly one action, Retry.
        assertEquals(context.getString(R.string.retry), failure.actions.single().title.toString())
        // No design is left on the server after the failure.
        assertEquals(0, runBlocking { Dorderio.repository.execute<JSONArray>("brand/companies/$companyId/designs").data!!.length() })
        service.onDestroy()
    }

    /** A converted PDF fetched by the download manager lands in the app's PDFs: DownloadReceiver takes DOWNLOAD_COMPLETE. */
    @Test
    fun convertedPdfDownloadLandsInThePdfList() {
        // A session is saved locally, with no sign-up request sent to the server.
        saveUserSession(JSONObject().put("id", "7").put("credentials", JSONObject().put("token", "t0k").put("hash", "h4sh")))
        // The url points into the uploads path of the server whose base url is in the
        // SERVER_PROPERTY system property.
        val url = System.getProperty(AppEnvironment.SERVER_PROPERTY) + "uploads/pdf/scan.pdf"
        // With already_converted set, the test expects a download rather than a conversion: the
        // url's prefs entry turns into a download id.
        val intent = Intent(context, ConvertToPdfService::class.java).putExtra("index", ConvertToPdfService.Format.PNG.ordinal)
            .putExtra("item", url).putExtra("text", "scan.pdf").putExtra("already_converted", true)
        Robolectric.buildService(ConvertToPdfService::class.java, intent).create().startCommand(0, 1)
        val prefs = getUserPreferences()
        // toLongOrNull tells a download id apart from a file path, which replaces the id once the
        // download completes.
        awaitUi { prefs.getString("prefsKeyPdfFilePathForUrl_$url", null)?.toLongOrNull() != null }

        // The system's download manager fetches the file and says so
        val id = prefs.getString("prefsKeyPdfFilePathForUrl_$url", null)!!.toLong()
        val request = shadowOf(shadowOf(context.getSystemService(DownloadManager::class.java)).getRequest(id))
        // The shadow download manager fetches nothing, so the test writes a PDF header to the
        // request's destination, making its folders first.
        val file = File(request.destination.path!!).apply { parentFile!!.mkdirs(); writeText("%PDF-1.4") }
        request.status = DownloadManager.STATUS_SUCCESSFUL
        // The request is marked successful before the broadcast that DownloadReceiver takes.
        context.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))

        // Once the download completes, the entry changes from the id to the written file's path.
        awaitUi { prefs.getString("prefsKeyPdfFilePathForUrl_$url", null) == file.path }
        // The url is recorded exactly once in the PDF list.
        assertEquals(listOf(url), JSONArray(prefs.getString("prefsKeyPdfUrls", null)).let { a -> List(a.length()) { a.getString(it) } })
        // The convert status records the success command.
        assertTrue(prefs.getString("prefsKeyConvertStatus", null)!!.contains("cmdPdfConvertSuccess"))
    }

    /** Retry on a failed download (DownloadMonitorService) fetches it again; its PDF list entry follows the new download. */
    @Test
    fun retriedDownloadIsFetchedAgain() {
        saveUserSession(JSONObject().put("id", "7").put("credentials", JSONObject().put("token", "t0k").put("hash", "h4sh")))
        val url = System.getProperty(AppEnvironment.SERVER_PROPERTY) + "uploads/pdf/scan.pdf"
        val manager = shadowOf(context.getSystemService(DownloadManager::class.java))
        // An enqueued download whose id the prefs entry holds, as a running download would leave
        // it.
        val first = context.getSystemService(DownloadManager::class.java).enqueue(DownloadManager.Request(Uri.parse(url)))
        val prefs = getUserPreferences()
        prefs.edit().putString("prefsKeyPdfFilePathForUrl_$url", "$first").commit()

        // The monitor service gets the download's id, url and name; the test then waits for a
        // different download id in the prefs entry.
        Robolectric.buildService(DownloadMonitorService::class.java, Intent(context, DownloadMonitorService::class.java)
            .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, first).putExtra("item", url).putExtra("text", "scan.pdf")).create().startCommand(0, 1)

        awaitUi { prefs.getString("prefsKeyPdfFilePathForUrl_$url", null) != "$first" }
        val second = prefs.getString("prefsKeyPdfFilePathForUrl_$url", null)!!.toLong()
        // The new request fetches the same url as the first.
        assertEquals(Uri.parse(url), shadowOf(manager.getRequest(second)).uri)
    }

    /** Cancel on a paused download's notification (DownloadMonitorService) stops the download: the download manager drops it. */
    @Test
    fun cancelledDownloadIsRemovedFromTheDownloadManager() {
        saveUserSession(JSONObject().put("id", "7").put("credentials", JSONObject().put("token", "t0k").put("hash", "h4sh")))
        val url = System.getProperty(AppEnvironment.SERVER_PROPERTY) + "uploads/pdf/scan.pdf"
        val manager = shadowOf(context.getSystemService(DownloadManager::class.java))
        val downloads = context.getSystemService(DownloadManager::class.java)
        // Robolectric numbers downloads from 0, which a cancel intent reads as "no download"
        downloads.enqueue(DownloadManager.Request(Uri.parse(url)))
        // This second download gets an id other than 0 and is the one cancelled.
        val id = downloads.enqueue(DownloadManager.Request(Uri.parse(url)))

        // CANCEL_DOWNLOAD_ID carries the id, as the notification's cancel action would.
        Robolectric.buildService(DownloadMonitorService::class.java, Intent(context, DownloadMonitorService::class.java)
            .putExtra(DownloadMonitorService.CANCEL_DOWNLOAD_ID, id)).create().startCommand(0, 1)

        // getRequest returns null once the download manager has removed the download.
        awaitUi { manager.getRequest(id) == null }
    }
}
