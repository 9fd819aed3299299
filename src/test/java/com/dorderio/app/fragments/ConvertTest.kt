/*
 * Covers the PDF conversion paths end to end. The first test goes from the tools screen through
 * Convert and the file picker, then feeds two picked files back by event and checks the combined
 * PDF's pages. The second test uploads an image, runs ConvertToPdfService on the uploaded URL, and
 * follows the service's follow-up start to the server-made PDF. The third test creates a folder
 * from the Edit PDF picker and checks that the tools screen adopts it. UI steps are flushed by
 * idling the main looper, and background results are awaited with waitFor.
 */
package com.dorderio.app.fragments

import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Media
import com.dorderio.app.network.ConvertToPdfService
import com.dorderio.app.network.EditorUploader
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.app.createActiveCompany
import com.dorderio.app.Dorderio
import com.dorderio.app.DialogScreen
import com.dorderio.app.utilities.getActiveCompanyIdBase
import com.dorderio.core.util.withArgs
import com.dorderio.core.util.withMimeType
import com.dorderio.core.util.withRequestCode
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import de.greenrobot.event.EventBus
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.getUserPreferences
import com.dorderio.app.waitFor
import com.dorderio.app.widget.FilePicker
import com.dorderio.pdf.R
import com.squareup.picasso.PicassoProvider
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ConvertTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @After
    fun tearDown() = signOutAndStopBackend()

    /** The tools' Convert files opens the Convert screen; a PDF and an image picked there become one PDF in the user's PDFs. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun pickedFilesBecomeOnePdfInThePdfs() {
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
        // setup(Bundle()) runs the full lifecycle with a non-null saved-state bundle.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup(Bundle()).get()
        val tools = HomeTools()
        activity.showFragment(tools)
        // Idling after each click runs the queued fragment transactions, so the next
        // findFragmentById sees the new screen.
        shadowOf(Looper.getMainLooper()).idle()
        tools.requireView().findViewById<View>(R.id.cvConvertFiles).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val convert = activity.supportFragmentManager.findFragmentById(R.id.container) as ConvertFiles
        convert.requireView().findViewById<View>(R.id.bSelectFiles).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Select files shows the FilePicker; the test does not click through it but posts its
        // result event below.
        assertTrue(activity.supportFragmentManager.fragments.any { it is FilePicker })

        // PDFBox needs its resources loaded from the context before any PDDocument is built or
        // loaded.
        PDFBoxResourceLoader.init(context)
        val pdf = File(context.filesDir, "letter.pdf")
        // Writes a two-page PDF, each page 200x100 points.
        PDDocument().use { doc -> repeat(2) { doc.addPage(PDPage(PDRectangle(200f, 100f))) }; doc.save(pdf) }
        val image = File(context.filesDir, "photo.png")
        // Writes a 300x150 PNG at quality 100.
        image.outputStream().use { Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The picker hands the picked files back to the screen that asked for them
        Event("cmdFilesSelected", callerId = convert.hashCode(), data = listOf(Uri.fromFile(pdf), Uri.fromFile(image))).post()

        // The user's PDFs are kept as a JSON array string of file paths in preferences; when the
        // key is missing the default "[]" gives an empty array.
        fun pdfs() = JSONArray(getUserPreferences().getString("prefsKeyPdfUrls", "[]"))
        waitFor { pdfs().length() == 1 }
        val pages = PDDocument.load(File(pdfs().getString(0))).use { doc -> doc.pages.map { it.mediaBox.width to it.mediaBox.height } }
        // Pages keep the pick order and their own sizes: the PDF's two 200x100 pages, then the
        // image as a 300x150 page.
        assertEquals(listOf(200f to 100f, 200f to 100f, 300f to 150f), pages)
        // The screen tells the conversion is finished
        val status = convert.requireView().findViewById<android.widget.TextView>(R.id.tvStatus)
        waitFor { status.text.startsWith(context.getString(R.string.finished)) }
    }

    /** A file converted on the server (imagetopdf) goes on to the download of the PDF the server made. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun aServerConversionGoesOnToTheDownload() {
        runBlocking { startBackendSignedIn("convert") }
        // A bare FragmentActivity is enough, because EditorUploader only needs a host activity
        // here.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val image = File(context.filesDir, "scan.png")
        image.outputStream().use { Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        var url: String? = null
        // The greenrobot EventBus finds onEventMainThread by name through reflection, which is why
        // it is marked unused.
        val listener = object {
            @Suppress("unused")
            fun onEventMainThread(event: Event) { if (event.command == "cmdPhotoUploaded") url = event.media!!.url }
        }
        EventBus.getDefault().register(listener)
        // Uploads the PNG at its original size as an ADD_IMAGE to the user's assets; the uploaded
        // URL comes back in the cmdPhotoUploaded event.
        EditorUploader(activity, listOf(Media(Media.TYPE_LOCAL).apply { fileUrl = image.path }), EditorUploader.PhotoResizingLogic.Original, null, MediaPickingFlow.ADD_IMAGE, BrandKitContext.USER_ASSETS).upload()
        waitFor { url != null }
        // Unregistering stops this listener from receiving events posted by later code in the run.
        EventBus.getDefault().unregister(listener)

        // "index" selects the PNG format by its ordinal and "item" is the uploaded URL.
        val intent = Intent(context, ConvertToPdfService::class.java).putExtra("index", ConvertToPdfService.Format.PNG.ordinal).putExtra("item", url)
        // startCommand(0, 1) passes no flags and start id 1.
        val service = Robolectric.buildService(ConvertToPdfService::class.java, intent).create().startCommand(0, 1).get()
        var download: Intent? = null
        // Drains started services until one targets ConvertToPdfService again; generateSequence
        // ends at the first null, so an empty queue yields null and the wait retries.
        waitFor {
            download = generateSequence { shadowOf(context as Application).nextStartedService }
                .firstOrNull { it.component?.className == ConvertToPdfService::class.java.name }
            download != null
        }
        // The service is destroyed only after its follow-up start was caught.
        service.onDestroy()
        // The follow-up start marks the work as already converted, so it only downloads.
        assertTrue(download!!.getBooleanExtra("already_converted", false))
        // Downloads the PDF the server made from the follow-up's "item" URL.
        val pdf = OkHttpClient().newCall(Request.Builder().url(download!!.getStringExtra("item")!!).build()).execute().use { it.body!!.bytes() }
        // The server PDF has a single page the size of the image, 300x150.
        assertEquals(listOf(300f to 150f), PDDocument.load(pdf).use { doc -> doc.pages.map { it.mediaBox.width to it.mediaBox.height } })
    }

    /** "Add folder" in the Edit PDF picker makes the folder named, and the PDFs picked next go into it. */
    @Test
    fun addFolderInTheEditPdfPickerMakesTheFolderTheNextPdfGoesInto() {
        runBlocking { startBackendSignedIn("folder"); createActiveCompany() }
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup(Bundle()).get()
        val tools = HomeTools()
        activity.showFragment(tools)
        // Opens the picker as the tools screen would: PDFs only, the tools screen's hashCode as
        // request code, and the create flow on.
        activity.showDialogScreen(DialogScreen.FILE_PICKER.create().withMimeType("application/pdf").withRequestCode(tools.hashCode()).withArgs("argCreateFlow" to true))
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails if the picker is missing or shown twice.
        val picker = activity.supportFragmentManager.fragments.filterIsInstance<FilePicker>().single()
        picker.dialog!!.findViewById<View>(R.id.llAddFolder).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The add-folder prompt is the latest AlertDialog, and its text field has the
        // android.R.id.input id.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(android.R.id.input)!!.setText("Menus")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // Reads the active company's design folders straight from the backend.
        fun folders() = runBlocking { Dorderio.repository.execute<JSONArray>("brand/companies/${getActiveCompanyIdBase()}/designs-folders").data!! }
        // Waits for both the server folder and the tools screen's folderId, since they are set
        // separately.
        waitFor { folders().length() == 1 && tools.folderId != null }
        assertEquals("Menus", folders().getJSONObject(0).getString("name"))
        // The tools screen must now point at the new folder, so the next PDFs go into it.
        assertEquals(folders().getJSONObject(0).getLong("id"), tools.folderId)
    }
}
