/*
 * Runs DownloadProjectService end to end against the test backend. design() signs up a new user
 * and creates a one-page design. The service starts from an intent built by newIntent or queued by
 * ExportActivity, and finishNextDownload completes the platform download. The result is checked as
 * a decoded image, a send intent, a PDF file, a print job or a failure notification. waitFor pumps
 * the main looper until the asynchronous step is done. tearDown destroys the screens a test
 * showed, clears the FileProvider's cached roots, the session and the cache, then stops the
 * backend.
 */
package com.dorderio.app.network

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Environment
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.Dorderio
import com.dorderio.app.finishNextDownload
import com.dorderio.app.model.Cache
import com.dorderio.app.model.ConversionStatus
import com.dorderio.app.model.Event
import com.dorderio.app.model.Project
import com.dorderio.app.startBackendStandIn
import com.dorderio.app.stopBackendStandIn
import com.dorderio.app.utilities.clearUserSession
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.saveUserSession
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.app.utilities.userPreferences
import de.greenrobot.event.EventBus
import com.dorderio.core.util.newIntentForClass
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** A design downloaded as an image, rendered by the server from its pages. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DownloadTest {
    /**
     * This is a getter, so each test reaches its own Application.
     */
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        // PicassoProvider is created by hand so that Picasso has a context when screens load
        // images.
        Robolectric.buildContentProvider(com.squareup.picasso.PicassoProvider::class.java).create()
        startBackendStandIn()
    }

    /** Screens shown by a test: destroyed after it, so that none stays on the event bus for the next test. */
    private val shown = mutableListOf<org.robolectric.android.controller.ActivityController<*>>()

    @After
    fun tearDown() {
        // Each controller goes through pause, stop and destroy, so its screen has left the event
        // bus before the next test.
        shown.forEach { it.pause().stop().destroy() }
        // The file provider keeps the roots (files dir) it read first; each test has its own.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        clearUserSession()
        Cache.reset()
        stopBackendStandIn()
    }

    /**
     * The viewBox is 200 by 100 with two 100-wide squares, which puts the colour boundary at x =
     * 100 in the rendered image.
     */
    private val svg = """<svg xmlns="http://www.w3.org/2000/svg" viewBox="0 0 200 100">""" +
        """<rect width="100" height="100" fill="#ff0000"/><rect x="100" width="100" height="100" fill="#0000ff"/></svg>"""

    /**
     * Polls done for up to 20 s. Each round advances the main looper by 100 ms and sleeps 50 ms so
     * background threads can progress. At the deadline it fails with "timed out".
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(50)
        }
    }

    /**
     * nanoTime makes the sign-up email differ for each test instance, so each test gets a new
     * account, and addCredits later targets that same account.
     */
    private val email = "dee${System.nanoTime()}@example.com"

    /** A signed-in user's design of one 200 x 100 px page: red on the left, blue on the right (or [content]). */
    private fun design(content: String? = svg, requiresCredit: Boolean = false): Project {
        val design = runBlocking {
            val repository = Dorderio.repository
            // No session exists yet, so credentials are not appended. The returned user is then
            // saved as the session, so the following calls are signed in.
            val user = repository.execute<JSONObject>(
                "business/users", newJsonObject().put("email", email).put("password", "secret").toRequestBody(),
                doNotAppendCredentials = true
            ).data!!
            saveUserSession(user)
            val company = repository.execute<JSONObject>("brand/companies", newJsonObject().put("name", "Dee's").toRequestBody()).data!!
            // For a null content, put removes the key, so the page is sent with no content at all.
            val page = JSONObject().put("id", 21).put("width", 200).put("height", 100).put("unit", "px").put("content", content)
            repository.execute<JSONObject>(
                "brand/companies/${company.getLong("id")}/designs",
                newJsonObject().put("title", "Banner").put("pages", JSONArray().put(page)).put("requires_credit", requiresCredit).toRequestBody()
            ).data!!
        }
        // The backend's design JSON becomes the Project handed to the service and the export
        // screen.
        return Project.fromJson(design.toString())!!
    }

    /** The download manager fetches it into Downloads; DownloadReceiver hands it on as downloaded. */
    @Test
    fun aDesignPageIsRenderedOnTheServerAndSavedAsPng() {
        val project = design()
        val downloaded = mutableListOf<ConversionStatus>()
        // EventBus finds the handler by its name, so an anonymous object is enough. Only
        // cmdFileDownloaded events are kept.
        val listener = object {
            @Suppress("unused")
            fun onEventMainThread(event: Event) { if (event.command == "cmdFileDownloaded") downloaded += event.data as ConversionStatus }
        }
        EventBus.getDefault().register(listener)
        val intent = DownloadProjectService.newIntent(context, project, Format.PNG, Format.PNG.quality, false, intArrayOf(0))
        // startCommand delivers the intent to the service. The download it queues is completed by
        // finishNextDownload below.
        val service = Robolectric.buildService(DownloadProjectService::class.java, intent).create().startCommand(0, 1).get()

        // finishNextDownload completes the queued download and returns the file written. The event
        // arrives later, which is why the test waits for it.
        val file = finishNextDownload()
        waitFor { downloaded.isNotEmpty() }
        EventBus.getDefault().unregister(listener)
        // The controller isn't kept, so onDestroy is called on the service directly.
        service.onDestroy()

        // The message is the completion line followed by the title with the format's extension.
        assertEquals("Download complete\n${project.title}.png", downloaded.single().message)
        assertEquals(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "${project.title}.png"), file)
        val image = file.inputStream().use { BitmapFactory.decodeStream(it) }
        assertEquals(200, image.width)
        assertEquals(100, image.height)
        // Pixel (50,50) lies in the left red square and (150,50) in the right blue one, so a
        // swapped or blank render fails these checks.
        assertEquals(Color.RED, image.getPixel(50, 50))
        assertEquals(Color.BLUE, image.getPixel(150, 50))
    }

    /** Shared to another app, the rendered file goes to that app through the file provider. */
    @Test
    fun aDesignSharedToAnAppIsSentAsItsRenderedFile() {
        val project = design()
        val intent = DownloadProjectService.newIntent(context, project, Format.JPG, Format.JPG.quality, false, intArrayOf(0))
        // onSharePackage marks the intent as a share to the given package, and isShare reads that
        // back.
        DownloadProjectService.onSharePackage(intent, "com.example.chat", false)
        assertTrue(DownloadProjectService.isShare(intent))
        val service = Robolectric.buildService(DownloadProjectService::class.java, intent).create().startCommand(0, 1).get()

        val app = shadowOf(context as android.app.Application)
        finishNextDownload()
        var sent: android.content.Intent? = null
        // The send intent is taken from the Application's shadow because the service starts it
        // without an activity of its own.
        waitFor { app.nextStartedActivity?.also { sent = it } != null }
        service.onDestroy()

        assertEquals(android.content.Intent.ACTION_SEND, sent!!.action)
        assertEquals("com.example.chat", sent!!.`package`)
        assertEquals("image/jpeg", sent!!.type)
        val uri = sent!!.getParcelableExtra<android.net.Uri>(android.content.Intent.EXTRA_STREAM)!!
        // The stream is a content URI from the app's file provider, not a path into Downloads.
        assertEquals("com.dorderio.pdf.fileprovider", uri.authority)
        // The app's private copy that the provider serves
        val shared = File(context.filesDir, "shared_images/${project.title}.jpg")
        // The URI ends with the name of the copy under shared_images, which is the title plus
        // .jpg.
        assertTrue(uri.path!!.endsWith(shared.name))
        val image = shared.inputStream().use { BitmapFactory.decodeStream(it) }
        assertEquals(200, image.width)
    }

    /** The export screen shares a JPG of the design to another app, and its Download saves a PDF. */
    @Test
    fun theExportScreenSharesAJpgToAnAppAndSavesAPdf() {
        val project = design()
        // A chat activity registered for ACTION_SEND with image/jpeg, so the export screen has a
        // share target to list.
        val chat = android.content.pm.ResolveInfo().apply {
            nonLocalizedLabel = "Chat"
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "com.example.chat"; name = "Share"
                applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = "com.example.chat" } }
        }
        val app = shadowOf(context as android.app.Application)
        shadowOf(context.packageManager).addResolveInfoForIntent(android.content.Intent(android.content.Intent.ACTION_SEND).setType("image/jpeg"), chat)
        app.grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
        // Opens ExportActivity for the project and waits for an ExportOptions fragment with items.
        // pick then makes a choice, and the test clicks button in the last shown dialog that has
        // it. Finally it starts the service from the intent the activity queued.
        fun exportThrough(button: Int, pick: (com.dorderio.app.fragments.ExportOptions) -> Unit): DownloadProjectService {
            val intent = context.newIntentForClass(com.dorderio.app.activity.main.ExportActivity::class.java, "argProject" to project.toJson())
            // Each controller is added to shown so that tearDown destroys it.
            val export = Robolectric.buildActivity(com.dorderio.app.activity.main.ExportActivity::class.java, intent).setup().also { shown += it }.get()
            var options: com.dorderio.app.fragments.ExportOptions? = null
            // Fragments whose items are still empty are passed over until one has loaded its
            // options.
            waitFor { options = export.supportFragmentManager.fragments.filterIsInstance<com.dorderio.app.fragments.ExportOptions>().firstOrNull { it.items.isNotEmpty() }; options != null }
            // Both offer their formats: the button's.
            pick(options!!)
            // Idling the main looper lets the pick show its dialog before the button is searched
            // for.
            shadowOf(Looper.getMainLooper()).idle()
            // Dialogs from earlier steps stay in ShadowDialog's list, so the last dialog holding
            // the button is the one clicked.
            org.robolectric.shadows.ShadowDialog.getShownDialogs().mapNotNull { it.findViewById<android.view.View>(button) }.last().performClick()
            // The activity only queues the service intent; the test starts the service from it
            // itself.
            return Robolectric.buildService(DownloadProjectService::class.java, shadowOf(export).nextStartedService).create().startCommand(0, 1).get()
        }

        // Shared: the chat app (taking every file type here) gets the rendered JPG.
        val sharing = exportThrough(com.dorderio.pdf.R.id.bDownloadJpg) { it.handleItemSelected(it.items.first { o -> o is com.dorderio.app.fragments.ExportOptions.ShareTarget }) }
        finishNextDownload()
        var sent: android.content.Intent? = null
        // Other started activities are skipped, and only an ACTION_SEND intent ends the wait.
        waitFor { app.nextStartedActivity?.takeIf { it.action == android.content.Intent.ACTION_SEND }?.also { sent = it } != null }
        assertEquals("com.example.chat", sent!!.`package`)
        assertEquals("image/jpeg", sent!!.type)
        // The second export starts only after the first service reports itself inactive.
        waitFor { !DownloadProjectService.active }
        sharing.onDestroy()

        // Saved: Download, then PDF (the one format this PDF app's Download offers).
        val saving = exportThrough(com.dorderio.pdf.R.id.bDownloadPdf) { it.handleItemSelected(com.dorderio.app.fragments.ExportOptions.MainAction.DOWNLOAD) }
        val file = finishNextDownload()
        saving.onDestroy()
        assertEquals("${project.title}.pdf", file.name)
        // A PDF file begins with the bytes %PDF.
        assertTrue(file.readText().startsWith("%PDF"))
    }

    /**
     * Download of a design the server marks requires_credit opens its credit screen (useCredit): Use with no credit opens
     * the credit packs; with one on the server, Use starts the parked download, which spends it.
     */
    @Test
    fun aCreditDesignsDownloadSpendsACredit() {
        // requires_credit is set on the backend's design, so its download needs a credit.
        val project = design(requiresCredit = true)
        shadowOf(context as android.app.Application).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
        val intent = context.newIntentForClass(com.dorderio.app.activity.main.ExportActivity::class.java, "argProject" to project.toJson())
        val export = Robolectric.buildActivity(com.dorderio.app.activity.main.ExportActivity::class.java, intent).setup().also { shown += it }.get()
        var options: com.dorderio.app.fragments.ExportOptions? = null
        waitFor { options = export.supportFragmentManager.fragments.filterIsInstance<com.dorderio.app.fragments.ExportOptions>().firstOrNull { it.items.isNotEmpty() }; options != null }
        options!!.handleItemSelected(com.dorderio.app.fragments.ExportOptions.MainAction.DOWNLOAD)
        shadowOf(Looper.getMainLooper()).idle()
        org.robolectric.shadows.ShadowDialog.getShownDialogs().mapNotNull { it.findViewById<android.view.View>(com.dorderio.pdf.R.id.bDownloadPdf) }.last().performClick()

        // Either a started activity or a started service ends the wait. The assertions that follow
        // show it was the credit screen and not a download.
        waitFor { shadowOf(export).peekNextStartedActivity() != null || shadowOf(export).peekNextStartedService() != null }
        assertEquals(null, shadowOf(export).peekNextStartedService())
        val asked = shadowOf(export).nextStartedActivity
        assertEquals(com.dorderio.app.activity.AvailableCreditActivity::class.java.name, asked.component?.className)
        val credit = Robolectric.buildActivity(com.dorderio.app.activity.AvailableCreditActivity::class.java, asked).setup().also { shown += it }.get()
        val use = credit.findViewById<android.view.View>(com.dorderio.pdf.R.id.useCreditButton)
        // The user has no credit yet, so Use leads to the credit packs and still no download is
        // queued.
        use.performClick()
        waitFor { shadowOf(credit).peekNextStartedActivity() != null }
        assertEquals(com.dorderio.app.activity.CreditPacksActivity::class.java.name, shadowOf(credit).nextStartedActivity.component?.className)
        assertEquals(null, shadowOf(export).peekNextStartedService())

        // One credit is added on the backend for this test's account, and the same Use button is
        // clicked again.
        com.dorderio.backend.BackendStandIn.addCredits(email, 1)
        use.performClick()
        // Now the export activity starts the parked download as a service.
        waitFor { shadowOf(export).peekNextStartedService() != null }
        val service = Robolectric.buildService(DownloadProjectService::class.java, shadowOf(export).nextStartedService).create().startCommand(0, 1).get()
        val file = finishNextDownload()
        service.onDestroy()
        assertTrue(file.readText().startsWith("%PDF"))
        // The credit screen is finishing, and the backend's credit count is back to 0, so the
        // download spent the credit.
        assertTrue(credit.isFinishing)
        assertEquals(0, runBlocking { Dorderio.repository.fetchCredits() })
    }

    /** The designs list's Print (ExportFlow.PRINT, as startExportFlow opens it): the design's PDF goes to the print manager. */
    @Test
    @org.robolectric.annotation.Config(shadows = [PrintJobs::class])
    fun aDesignsPdfIsSentToThePrintManager() {
        val project = design()
        // The flow is passed as ExportFlow.PRINT's ordinal. With it, the export activity queues
        // the download without any option being picked.
        val intent = context.newIntentForClass(com.dorderio.app.activity.main.ExportActivity::class.java,
            "argProject" to project.toJson(), "argExportFlow" to com.dorderio.app.model.ExportFlow.PRINT.ordinal)
        val export = Robolectric.buildActivity(com.dorderio.app.activity.main.ExportActivity::class.java, intent).setup().also { shown += it }.get()
        waitFor { shadowOf(export).peekNextStartedService() != null }
        val service = Robolectric.buildService(DownloadProjectService::class.java, shadowOf(export).nextStartedService).create().startCommand(0, 1).get()
        val file = finishNextDownload()
        // The print job shows up in PrintJobs only after the download finishes.
        waitFor { PrintJobs.jobs.isNotEmpty() }
        service.onDestroy()

        // There is exactly one job, and it is named after the design's title.
        val (name, adapter) = PrintJobs.jobs.single()
        assertEquals("Banner", name)
        val printed = File(context.cacheDir, "printed.pdf")
        // (left open: Robolectric can't close a descriptor under Java 17)
        adapter.onWrite(arrayOf(android.print.PageRange.ALL_PAGES), android.os.ParcelFileDescriptor.open(printed,
            android.os.ParcelFileDescriptor.MODE_CREATE or android.os.ParcelFileDescriptor.MODE_WRITE_ONLY), null, object : android.print.PrintDocumentAdapter.WriteResultCallback() {})
        // The bytes written through the adapter equal the downloaded file, so the print job hands
        // on the downloaded PDF unchanged.
        assertEquals(file.readText(), printed.readText())
        assertTrue(printed.readText().startsWith("%PDF"))
    }

    /** Android's print manager as the test sees it (Robolectric has none): the jobs handed to it. */
    @org.robolectric.annotation.Implements(android.print.PrintManager::class)
    class PrintJobs {
        /**
         * Replaces PrintManager.print: it records the name and adapter and returns null, since no
         * real print job exists.
         */
        @org.robolectric.annotation.Implementation
        fun print(name: String, adapter: android.print.PrintDocumentAdapter, attributes: android.print.PrintAttributes?): android.print.PrintJob? {
            jobs += name to adapter
            return null
        }

        /**
         * The jobs are kept in the companion so the test can read what the shadow instance
         * recorded.
         */
        companion object { val jobs = mutableListOf<Pair<String, android.print.PrintDocumentAdapter>>() }
    }

    /** A page the server can't render leaves no file and a failure that offers to retry. */
    @Test
    fun aDesignTheServerCannotRenderShowsARetryableFailure() {
        // With no content, the page is one that the server fails to render.
        val project = design(content = null)
        val intent = DownloadProjectService.newIntent(context, project, Format.PDF, Format.PDF.quality, false, intArrayOf(0))
        val controller = Robolectric.buildService(DownloadProjectService::class.java, intent).create().startCommand(0, 1)
        val manager = shadowOf(context.getSystemService(android.app.NotificationManager::class.java))
        // Searches the posted notifications and the service's last foreground notification for
        // text starting "Failed to download Banner".
        fun failure() = (manager.allNotifications + listOfNotNull(shadowOf(controller.get()).lastForegroundNotification))
            .firstOrNull { it.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)?.startsWith("Failed to download Banner") == true }
        waitFor { failure() != null }
        controller.get().onDestroy()

        // The failure notification carries a single action, titled Retry.
        assertEquals("Retry", failure()!!.actions.single().title.toString())
        // No prefsKeyShareAfterDownload_ key remains in the preferences after the failure.
        assertEquals(null, userPreferences.all.keys.firstOrNull { it.startsWith("prefsKeyShareAfterDownload_") })
        // The service no longer reports itself active.
        assertFalse(DownloadProjectService.active)
    }
}
