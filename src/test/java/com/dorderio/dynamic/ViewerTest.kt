/*
 * Drives ViewerActivity end to end under Robolectric with native graphics. It builds small PDFs
 * with PDFBox, opens them through the same intent a My PDFs row uses, and taps through the
 * toolbar, bottom sheets and dialogs, which it finds through ShadowDialog. Assertions reload the
 * file on disk, read userPreferences, or inspect the activities, services and notifications that
 * were started. Tests that reach the server first call startBackendSignedIn and end with
 * signOutAndStopBackend in a finally block, while awaitUi polls each condition as the UI and
 * background work proceed.
 */
package com.dorderio.dynamic

import android.app.NotificationManager
import android.content.Context
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.dorderio.app.network.PdfExportService
import com.dorderio.app.network.PdfImportService
import com.dorderio.app.model.cacheProject
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.activity.UpgradeActivity
import com.dorderio.app.activity.main.ViewerActivity
import com.dorderio.app.utilities.updateUi
import com.dorderio.app.awaitUi
import com.dorderio.app.finishNextDownload
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.GlobalScope
import com.dorderio.app.utilities.FileUpload
import com.dorderio.app.utilities.uploadFileToS3
import com.dorderio.app.model.Project
import com.dorderio.app.model.SecurityAction
import com.dorderio.app.utilities.userPreferences
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.withArgs
import com.dorderio.pdf.R
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.encryption.AccessPermission
import com.tom_roush.pdfbox.pdmodel.encryption.StandardProtectionPolicy
import java.io.File
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** The PDF viewer (ViewerActivity with its PspdfCoordinator) on a file from My PDFs. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class ViewerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Writes a one-page, 200 by 100 point PDF to filesDir as name.pdf and returns the file.
     */
    private fun pdf(name: String) = File(context.filesDir, "$name.pdf").also { file ->
        PDFBoxResourceLoader.init(context)
        PDDocument().use { it.addPage(PDPage(PDRectangle(200f, 100f))); it.save(file) }
    }

    // Opened the way a tap on a row of My PDFs opens it
    private fun view(file: File, vararg extras: Pair<String, Any?>): ViewerActivity {
        // The file's path serves as both the first and the fourth argument; the project travels as
        // JSON under argProject, together with any extra pairs.
        val project = Project.createFromFile(file.path, userPreferences, file.name, file.path, null)
        val intent = context.newIntentForClass(ViewerActivity::class.java, "argProject" to project.toJsonString(), *extras)
        // setup moves the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(ViewerActivity::class.java, intent).setup().get()
    }

    // More, tapped in the viewer's toolbar: the more sheet's rows
    private fun more(viewer: ViewerActivity): ListView {
        val toolbar = viewer.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        // The menu may not hold More yet when the activity is returned, so the test waits for it.
        awaitUi { toolbar.menu.findItem(R.id.more) != null }
        toolbar.menu.performIdentifierAction(R.id.more, 0)
        // The rows sit in the ListView that is the first child of the material bottom sheet in the
        // latest dialog.
        return ShadowDialog.getLatestDialog().findViewById<ViewGroup>(com.google.android.material.R.id.design_bottom_sheet)!!.getChildAt(0) as ListView
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Reads the title of the latest AlertDialog, which tells the password prompt apart from the
     * wrong-password prompt.
     */
    private fun title() = dialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()

    /**
     * Types into the dialog's android.R.id.input field and presses the positive button, then
     * returns that dialog so a caller can wait for a different one to appear.
     */
    private fun submit(text: String): AlertDialog = dialog().also {
        it.findViewById<EditText>(android.R.id.input)!!.setText(text)
        it.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    /**
     * True when PDFBox can load the file with the given password; the empty default matches an
     * unencrypted file or one with an empty user password.
     */
    private fun opens(file: File, password: String = "") = runCatching { PDDocument.load(file, password).close() }.isSuccess

    @Test
    fun aNoteAddedInTheViewerIsInTheSavedFile() {
        val file = pdf("notes")
        val viewer = view(file)
        // The coordinator exists only once the document has loaded; the first page view is reached
        // through two levels of first children of the fragment's view.
        awaitUi { viewer.coordinator != null }
        val coordinator = viewer.coordinator!!
        val page: View = ((coordinator.fragment.requireView() as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0)
        // The touch coordinates are halves of the width and height, so they mean nothing until
        // layout has run.
        awaitUi { page.width > 0 }

        // In annotating mode, a down-up pair at the page centre is expected to add a text note,
        // which finishEditing then saves to the file.
        coordinator.startAnnotating()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            page.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, page.width / 2f, page.height / 2f, 0))
        coordinator.finishEditing()

        // Saving does not finish at once, so the file is reloaded until a Text annotation appears.
        awaitUi { PDDocument.load(file).use { doc -> doc.getPage(0).annotations.any { it.subtype == "Text" } } }
        // The note sits where the page was tapped: its middle
        PDDocument.load(file).use { assertEquals(100f, it.getPage(0).annotations.single().rectangle.lowerLeftX, 1f) }
    }

    @Test
    fun aCopySavedToDownloadsJoinsMyPdfs() {
        val file = pdf("copy")
        val viewer = view(file)
        awaitUi { viewer.coordinator != null }
        val more = more(viewer)
        // The row is found by its save_to_downloads label, not by its position.
        more.performItemClick(null, (0 until more.count).first { more.adapter.getItem(it) == context.getString(R.string.save_to_downloads) }, 0)

        // prefsKeyPdfUrls holds a JSON array of strings; the "[]" default makes a missing key read
        // as an empty list.
        fun listed() = Gson().fromJson(userPreferences.getString("prefsKeyPdfUrls", "[]"), Array<String>::class.java).toList()
        awaitUi { listed().isNotEmpty() }
        // The single listed entry loads as a Project whose filePath is the copy.
        val copy = File(Project.load(listed().single(), userPreferences).filePath!!)
        // The copy must be a different file from the original and must load in PDFBox.
        assertEquals(true, copy != file && opens(copy))
    }

    @Test
    fun aPasswordSetInTheViewerIsAskedWhenTheFileOpensAgain() {
        val file = pdf("secret")
        // Passing the PROTECT action's ordinal in the intent makes the viewer ask for a password
        // when it opens.
        view(file, "argPdfSecurityAction" to SecurityAction.PROTECT.ordinal)
        awaitUi { ShadowDialog.getLatestDialog() != null }
        submit("s3cret")
        // The protected file is written later, so the test waits until the file no longer loads
        // without a password.
        awaitUi { !opens(file) }
        assertEquals(true, opens(file, "s3cret"))

        val again = view(file)
        // Reopening the same path must bring up the protected-file prompt; checking the title
        // rules out a leftover dialog.
        awaitUi { ShadowDialog.getLatestDialog()?.isShowing == true && title() == context.getString(R.string.pdf_is_protected_by_a_password) }
        val first = submit("guess")
        // A wrong password replaces the dialog, so the test waits for a new latest-dialog instance
        // before reading its title.
        awaitUi { ShadowDialog.getLatestDialog() !== first }
        assertEquals(context.getString(R.string.wrong_password), title())

        submit("s3cret")
        // With the right password the document loads, which creates the coordinator.
        awaitUi { again.coordinator != null }
    }

    @Test
    fun aRestrictedFileUnlocksFromTheViewerOnlyOnAPaidPlan() {
        val file = File(context.filesDir, "restricted.pdf")
        PDFBoxResourceLoader.init(context)
        PDDocument().use {
            it.addPage(PDPage(PDRectangle(200f, 100f)))
            // With owner password "owner" and an empty user password, the file opens without a
            // prompt but forbids changing annotations.
            it.protect(StandardProtectionPolicy("owner", "", AccessPermission().apply { setCanModifyAnnotations(false) }))
            it.save(file)
        }
        // Reloads the file and reports whether annotation changes are still forbidden.
        fun restricted() = PDDocument.load(file).use { !it.currentAccessPermission.canModifyAnnotations() }

        // The editing options tell that the file is encrypted
        val viewer = view(file)
        // The editing-options sheet is ready once its Continue button can be found.
        awaitUi { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.bContinue) != null }
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals(context.getString(R.string.this_file_is_encrypted), sheet.findViewById<TextView>(R.id.tvTitle).text.toString())
        // Annotate and Sign is chosen first; Continue then acts on that choice.
        sheet.findViewById<View>(R.id.bAnnotateAndSign).performClick()
        val bContinue = sheet.findViewById<TextView>(R.id.bContinue)

        // No plan: the upgrade is offered and the file keeps its restrictions
        bContinue.performClick()
        // Without a subscription, Continue starts UpgradeActivity and changes nothing: the file
        // stays restricted and the sheet stays on screen.
        assertEquals(UpgradeActivity::class.java.name, shadowOf(viewer).nextStartedActivity.component?.className)
        assertEquals(true, restricted() && sheet.isShowing)

        // A subscription expiry one day (86,400,000 ms) ahead makes the plan count as paid.
        userPreferences.edit().putLong("prefsKeySubscriptionExpiration", System.currentTimeMillis() + 86_400_000).commit()
        // updateUi makes the sheet read the plan again, after which Continue shows unlock_pdf.
        viewer.updateUi()
        assertEquals(context.getString(R.string.unlock_pdf), bContinue.text.toString())
        bContinue.performClick()
        // Unlocking rewrites the file without the annotation restriction and dismisses the sheet.
        awaitUi { !restricted() }
        assertEquals(false, sheet.isShowing)
    }
    /** Edit everything, offered for a restricted PDF of My PDFs: once confirmed, PdfImportService makes a design of the file. */
    @Test
    fun editEverythingImportsThePdfOnceConfirmed() {
        runBlocking { startBackendSignedIn("bea") }
        try {
            val file = File(context.filesDir, "menu.pdf")
            PDFBoxResourceLoader.init(context)
            PDDocument().use {
                it.addPage(PDPage(PDRectangle(200f, 100f)))
                it.protect(StandardProtectionPolicy("owner", "", AccessPermission().apply { setCanModifyAnnotations(false) }))
                it.save(file)
            }
            // The project is cached first, matching a file that is already in My PDFs before the
            // viewer opens it.
            cacheProject(Project.createFromFile(file.path, userPreferences, file.name, file.path, null))
            val viewer = view(file)
            awaitUi { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.bContinue) != null }
            val sheet = ShadowDialog.getLatestDialog()
            // Edit Everything followed by Continue brings up a confirmation dialog instead of
            // starting the import straight away.
            sheet.findViewById<View>(R.id.bEditEverything).performClick()
            sheet.findViewById<View>(R.id.bContinue).performClick()

            val confirm = dialog()
            // The message names menu.pdf through the import_pdf_to_edit_s format string.
            assertEquals(context.getString(R.string.import_pdf_to_edit_s, "menu.pdf"), confirm.findViewById<TextView>(android.R.id.message)!!.text.toString())
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // Peeking does not consume the intent, so nextStartedService below still returns the
            // import service's intent.
            awaitUi { shadowOf(viewer.application).peekNextStartedService() != null }
            val started = shadowOf(viewer.application).nextStartedService
            assertEquals(PdfImportService::class.java.name, started.component?.className)
            // The intent's item extra carries the source file's path.
            assertEquals(file.path, started.getStringExtra("item"))
        } finally {
            signOutAndStopBackend()
        }
    }

    /** The PDF tools' [tool] (More, PDF tools) on [pages] (0-based) of [file], exported online by PdfExportService. */
    private fun exportPages(file: File, tool: Int, vararg pages: Int): PdfExportService {
        // Online: the network's internet access is validated, so the server does the export
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        // The active network gets the internet and validated capabilities, so the export takes its
        // online path.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        val viewer = view(file)
        awaitUi { viewer.coordinator != null }
        val more = more(viewer)
        // Row 1 of the More sheet opens the PDF tools dialog; the tool is then picked by its
        // label.
        more.performItemClick(null, 1, 0)
        val tools = ShadowDialog.getLatestDialog() as AlertDialog
        tools.listView.performItemClick(null, (0 until tools.listView.count).first { tools.listView.adapter.getItem(it) == context.getString(tool) }, 0)

        // The pages, then the export
        val sheet = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(com.google.android.material.R.id.design_bottom_sheet)!!.getChildAt(0) as ViewGroup
        // The sheet's second child lists the pages, and each requested 0-based index is checked in
        // it.
        pages.forEach { (sheet.getChildAt(1) as ListView).setItemChecked(it, true) }
        // The sheet's first child starts the export.
        sheet.getChildAt(0).performClick()
        // The service intent the viewer started is handed to a PdfExportService built by
        // Robolectric, which is created and given start id 1; the running service is returned so
        // the test can destroy it.
        return Robolectric.buildService(PdfExportService::class.java, shadowOf(viewer.application).nextStartedService).create().startCommand(0, 1).get()
    }

    // Page i is 100 + 50 i points wide
    private fun pages(name: String, count: Int) = File(context.filesDir, "$name.pdf").also { f ->
        PDFBoxResourceLoader.init(context)
        // The file is saved only after all count pages have been added.
        PDDocument().use { doc -> repeat(count) { doc.addPage(PDPage(PDRectangle(100f + 50 * it, 100f))) }; doc.save(f) }
    }

    @Test
    fun pagesChosenInTheViewerAreExportedByTheServerAsANewPdf() {
        runBlocking { startBackendSignedIn("ada") }
        try {
            // Pages 0 and 2 of three, which are 100 and 200 points wide, are exported with the
            // split tool.
            val service = exportPages(pages("deck", 3), R.string.split_pdf, 0, 2)
            // The exported URL is stored under a key that starts with this prefix, and is null
            // until the export finishes.
            fun exported() = userPreferences.all.entries.firstOrNull { it.key.startsWith("prefsKeyExportedUrlForSourceUrlAndEndpoint_") }?.value as String?
            awaitUi { exported() != null }
            // The service was started by hand, so it is destroyed once the result is in.
            service.onDestroy()

            val result = File(context.cacheDir, "exported.pdf")
            // The export is fetched over HTTP into cacheDir and reloaded; widths of 100 and 200
            // show that pages 0 and 2 were kept, in order.
            OkHttpClient().newCall(Request.Builder().url(exported()!!).build()).execute().use { result.writeBytes(it.body!!.bytes()) }
            assertEquals(listOf(100, 200), PDDocument.load(result).use { doc -> doc.pages.map { it.mediaBox.width.toInt() } })
        } finally {
            signOutAndStopBackend()
        }
    }

    /**
     * Two pages to JPG: the server zips their images (should_zip, the download's zipUnzip), the download manager
     * fetches the zip and DownloadReceiver unzips it into an image a page in Downloads; "Processing" goes.
     */
    @Test
    fun twoPagesConvertedToJpgEndAsAnImageEachInDownloads() {
        runBlocking { startBackendSignedIn("eve") }
        try {
            // Both pages, 100 and 150 points wide, are converted with the JPG tool.
            val service = exportPages(pages("walk", 2), R.string.convert_to_jpg, 0, 1)
            val zip = finishNextDownload()
            // The images are expected beside the zip as walk_1.jpg and walk_2.jpg, numbered from
            // 1.
            val images = listOf(1, 2).map { File(zip.parentFile, "walk_$it.jpg") }
            // The conversion is done when both images exist and the zip has been removed.
            awaitUi { images.all { it.exists() } && !zip.exists() }
            // Each is its page's image (144 dpi: twice its width in points)
            assertEquals(listOf(200, 300), images.map { f -> f.inputStream().use { BitmapFactory.decodeStream(it).width } })
            // The export's "Processing walk.pdf…" is cancelled (through the service that posted it, as the system hands it on)
            val manager = context.getSystemService(NotificationManager::class.java)
            awaitUi {
                // Each poll hands any service intent started meanwhile to the running service with
                // start id 2; polling ends once no notification's text starts with Processing.
                shadowOf(context as android.app.Application).nextStartedService?.let { service.onStartCommand(it, 0, 2) }
                shadowOf(manager).allNotifications.none { shadowOf(it).contentText?.startsWith("Processing") == true }
            }
            service.onDestroy()
        } finally {
            signOutAndStopBackend()
        }
    }

    /** A PDF of My PDFs gone from the device opens from the copy the server keeps (fillPages). */
    @Test
    fun aFileGoneFromTheDeviceOpensFromTheServersCopy() {
        runBlocking { startBackendSignedIn("cy") }
        try {
            val file = File(context.filesDir, "gone.pdf")
            PDFBoxResourceLoader.init(context)
            PDDocument().use { doc -> repeat(2) { doc.addPage(PDPage(PDRectangle(200f, 100f))) }; doc.save(file) }
            var uploaded: String? = null
            // The upload reports its state through the callback, and only COMPLETED records the
            // URL.
            GlobalScope.uploadFileToS3(file, "application/pdf", "pdfs") { state, url, _, _ -> if (state == FileUpload.COMPLETED) uploaded = url }
            awaitUi { uploaded != null }
            // The local path is mapped to the uploaded URL under prefsKeyUrlForPath_ plus the
            // path; deleting the local file then leaves only the server copy.
            userPreferences.edit().putString("prefsKeyUrlForPath_${file.path}", uploaded).commit()
            file.delete()

            val viewer = view(file)
            awaitUi { viewer.coordinator != null }
            // Two pages show that the viewer loaded the server's copy of the two-page file.
            assertEquals(2, viewer.coordinator!!.document.pdf.pageCount)
        } finally {
            signOutAndStopBackend()
        }
    }

    /** With no copy on the server the app says it can't read the file; Cancel closes the viewer. */
    @Test
    fun aFileGoneWithNoServerCopyGetsTheAppsError() {
        runBlocking { startBackendSignedIn("dee") }
        try {
            // The file is deleted as soon as it is created, and no server URL is stored for its
            // path.
            val viewer = view(pdf("lost").also { it.delete() })
            awaitUi { ShadowDialog.getLatestDialog()?.isShowing == true }
            assertEquals(context.getString(R.string.unable_to_read_selected_pdf), title())
            // The negative button is Cancel, which is expected to finish the viewer.
            dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
            awaitUi { viewer.isFinishing }
        } finally {
            signOutAndStopBackend()
        }
    }

    /** The viewer's pages overview (Screen.VIEWER_OVERVIEW): a PDF's page is rendered and fitted, keeping its ratio, to the list. */
    @Test
    fun theOverviewShowsEachPageRenderedAndFitted() {
        // Picasso's provider is created by hand so that Picasso has a context for loading the page
        // images.
        Robolectric.buildContentProvider(com.squareup.picasso.PicassoProvider::class.java).create()
        // The project's single page records 200 by 100, a 2:1 ratio that matches the PDF.
        val project = Project.createFromFile(pdf("pages").path, userPreferences, "pages.pdf", File(context.filesDir, "pages.pdf").path, null)
            .apply { pages = mutableListOf(com.dorderio.app.model.ProjectPage().apply { width = 200.0; height = 100.0 }) }
        val overview = com.dorderio.app.Screen.VIEWER_OVERVIEW.create().withArgs("argProject" to project.toJsonString()) as com.dorderio.app.fragments.create.ViewerOverview
        // ContainerActivity hosts the overview fragment.
        Robolectric.buildActivity(com.dorderio.core.activity.ContainerActivity::class.java).setup().get().showFragment(overview)
        // Returns null until the view exists and the first row has a view holder.
        fun page() = overview.view?.let { overview.recyclerView.findViewHolderForAdapterPosition(0) }?.itemView?.findViewById<android.widget.ImageView>(R.id.ivPage)
        awaitUi { page()?.drawable != null }
        val size = page()!!.layoutParams
        // The laid-out page's width over its height must be within 0.05 of 2.
        assertEquals(2.0, size.width / size.height.toDouble(), 0.05)
    }
}
