package com.dorderio.app

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.activity.main.ViewerActivity
import com.dorderio.app.model.Project
import com.dorderio.app.model.getCachedProject
import com.dorderio.app.utilities.clearUserSession
import com.dorderio.app.utilities.fileCacheFolder
import com.dorderio.app.utilities.importFiles
import com.dorderio.app.utilities.pdfCacheDir
import com.dorderio.app.utilities.userPreferences
import com.dorderio.app.utilities.saveUserSession
import com.dorderio.backend.BackendStandIn
import com.dorderio.pdf.R
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import java.io.File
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Files another app shares with the app (FileConversionActivity) become PDF projects. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FileConversionTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun signIn() {
        startBackendStandIn()
        // A session with id 7 and credentials, so the activity runs as a signed-in user without
        // any sign-in request.
        saveUserSession(JSONObject().put("id", "7").put("credentials", JSONObject().put("token", "t0k").put("hash", "h4sh")))
        // Both storage permissions are granted on the application, so permission checks pass
        // without a prompt.
        shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun signOut() {
        clearUserSession()
        BackendStandIn.stop()
    }

    private fun share(file: File, type: String): FileConversionActivity {
        // The file goes in as a file Uri in EXTRA_STREAM with the given MIME type, the way a share
        // hands over a file.
        val intent = Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
        return Robolectric.buildActivity(FileConversionActivity::class.java, intent).setup().get()
    }

    // The PDF of the project the activity opened in the viewer
    private fun openedPdf(activity: FileConversionActivity): File {
        val viewer = shadowOf(activity).nextStartedActivity
        assertEquals(ViewerActivity::class.java.name, viewer.component?.className)
        // The viewer's argProject extra is project JSON, and its filePath points at the PDF that
        // was produced.
        return File(Project.fromJson(viewer.getStringExtra("argProject")!!)!!.filePath!!)
    }

    @Test
    fun sharedImageBecomesAPdfProject() {
        val image = File(context.getExternalFilesDir(null), "photo.png")
        // A 300 by 200 bitmap saved as PNG, which is lossless, so the size survives the encoding.
        image.outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val activity = share(image, "image/png")
        waitFor { activity.isFinishing }

        // PdfBox on Android needs its resources loaded before PDDocument.load is called.
        PDFBoxResourceLoader.init(context)
        // Expects exactly one page whose media box is 300 by 200, matching the bitmap's pixel
        // size.
        PDDocument.load(openedPdf(activity)).use { assertEquals(listOf(300f to 200f), it.pages.map { p -> p.mediaBox.width to p.mediaBox.height }) }
    }

    @Test
    fun imageSharedWithOthersIsImportedAsAPdf() {
        val image = File(context.getExternalFilesDir(null), "sketch.png")
        image.outputStream().use { Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The map pairs the image with an empty string; true means the import was accepted.
        assertTrue(context.importFiles(mutableMapOf(image to ""), "action_send", userPreferences))
        // The project is cached under the image's base name with .pdf in pdfCacheDir, so
        // sketch.png becomes sketch.pdf.
        waitFor { getCachedProject(File(context.pdfCacheDir, "sketch.pdf").path) != null }
    }

    @Test
    fun sharedPdfEditedBecomesAPdfProject() {
        PDFBoxResourceLoader.init(context)
        val pdf = File(context.getExternalFilesDir(null), "notes.pdf")
        // Three A4 pages, so the page count at the end shows the whole document came through.
        PDDocument().use { doc -> repeat(3) { doc.addPage(PDPage(PDRectangle.A4)) }; doc.save(pdf) }
        val activity = share(pdf, "application/pdf")
        // A shared PDF opens a list dialog of actions instead of being converted at once.
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.listView != null }

        // The first of the PDF's actions: edit it
        val actions = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Clicking row 0 with its child view stands for a tap on the first action, edit.
        actions.performItemClick(actions.getChildAt(0), 0, 0)
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        PDDocument.load(openedPdf(activity)).use { assertEquals(3, it.numberOfPages) }
    }

    @Test
    fun openedPdfWhoseOptionsAreDismissedStaysInPlace() {
        PDFBoxResourceLoader.init(context)
        val pdf = File(context.getExternalFilesDir(null), "mine.pdf")
        PDDocument().use { doc -> doc.addPage(PDPage(PDRectangle.A4)); doc.save(pdf) }
        // ACTION_VIEW carries the file as the intent data rather than in EXTRA_STREAM.
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pdf), "application/pdf")
        val activity = Robolectric.buildActivity(FileConversionActivity::class.java, intent).setup().get()
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.listView != null }
        // While the options are open, a copy sits in fileCacheFolder under the same name.
        val copy = File(context.fileCacheFolder(), "mine.pdf")
        assertTrue(copy.exists())

        ShadowDialog.getLatestDialog().dismiss()
        waitFor { activity.isFinishing }
        assertTrue(pdf.exists())
        // After dismissal the shared file remains but the cached copy is gone.
        assertFalse(copy.exists())
    }

    @Test
    fun emptyImageShowsTheError() {
        // A zero-byte file with a JPEG name and type, which the activity rejects with the
        // unsupported-format toast before finishing.
        val image = File(context.getExternalFilesDir(null), "empty.jpg").apply { writeBytes(ByteArray(0)) }
        val activity = share(image, "image/jpeg")
        waitFor { activity.isFinishing }
        assertEquals(context.getString(R.string.unsupported_file_format), ShadowToast.getTextOfLatestToast())
    }
}
