/*
 * Drives the PDF entry points end to end under Robolectric. A PDF handed in by another app goes
 * through PdfRedirectActivity into ViewerActivity, and ConvertToPdfService turns an image into a
 * PDF. The tests also cover the support report of a failed import in SendPdfActivity and the
 * password prompt of PdfPasswordActivity. Test PDFs are built on the fly with PDFBox, whose
 * resource loader each test initialises before use. openInViewer is the shared path: it grants
 * storage permissions, starts the redirect with a referrer extra, waits for it to finish and
 * returns the viewer intent it started.
 */
package com.dorderio.app

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.activity.PdfPasswordActivity
import com.dorderio.app.activity.SendPdfActivity
import com.dorderio.app.model.FileAction
import com.dorderio.core.util.CryptoUtils
import com.dorderio.app.activity.main.ViewerActivity
import com.dorderio.app.model.Project
import com.dorderio.app.network.ConvertToPdfService
import com.dorderio.app.utilities.getUserPreferences
import com.dorderio.app.utilities.pdfCacheDir
import com.dorderio.app.utilities.saveUserSession
import org.json.JSONObject
import com.dorderio.backend.BackendStandIn
import com.dorderio.pdf.R
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.encryption.AccessPermission
import com.tom_roush.pdfbox.pdmodel.encryption.StandardProtectionPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PdfConvertTest {
    /**
     * The application context, used for files, strings and preferences in every test.
     */
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Runs after every test, including those that never start the backend.
     */
    @After
    fun stopBackend() = BackendStandIn.stop()

    /** A PDF opened from another app (a line of Helvetica text a page) is copied in and shown, page by page, in the viewer. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun pdfFromAnotherAppOpensInTheViewer() {
        startBackendStandIn()
        // PDFBox on Android needs its resources loaded before fonts such as Helvetica can be used.
        PDFBoxResourceLoader.init(context)
        val sent = File(context.getExternalFilesDir(null), "brochure.pdf")
        PDDocument().use { doc ->
            repeat(2) {
                // Each page is 200 by 100 points, so its width-to-height ratio is 2; the text
                // starts 10 points in and 50 up, at mid-height.
                val page = PDPage(PDRectangle(200f, 100f)).also(doc::addPage)
                PDPageContentStream(doc, page).use { text ->
                    text.beginText()
                    text.setFont(PDType1Font.HELVETICA, 12f)
                    text.newLineAtOffset(10f, 50f)
                    // it is the zero-based repeat index, so the two pages read Page 1 and Page 2.
                    text.showText("Page ${it + 1}")
                    text.endText()
                }
            }
            doc.save(sent)
        }
        val viewerIntent = openInViewer(sent, referrer = context.packageName)
        // The viewer intent carries the project as JSON; its filePath has to name a copy rather
        // than the sent file, which the next check asserts.
        val copy = File(Project.fromJson(viewerIntent.getStringExtra("argProject")!!)!!.filePath!!)
        assertTrue(copy.exists() && copy.path != sent.path)

        val viewer = Robolectric.buildActivity(ViewerActivity::class.java, viewerIntent).setup().get()
        // The coordinator is null until the viewer has set it up, so the test waits for it before
        // reading the page list.
        waitFor { viewer.coordinator != null }
        // The fragment's root view holds the page list as its first child, with one ImageView per
        // rendered page.
        val pages = (viewer.coordinator!!.fragment.requireView() as ViewGroup).getChildAt(0) as LinearLayout
        waitFor { pages.childCount == 2 }
        val page = (pages.getChildAt(0) as ImageView).drawable
        // Pages keep their proportions (200 x 100 points) at the screen's width
        assertEquals(2.0, page.intrinsicWidth.toDouble() / page.intrinsicHeight, 0.05)
        // Its text is drawn on the white page
        val bitmap = (page as BitmapDrawable).bitmap
        // getPixels fills a width-times-height array; a blank page would leave every entry white
        // and fail the check.
        assertTrue(IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }.any { it != Color.WHITE })
    }

    /** An image handed to ConvertToPdfService becomes a one-page PDF of the image's size (on the device). */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun imageConvertsToPdf() {
        // The services work only for a signed-in user (or a guest)
        saveUserSession(JSONObject().put("id", "7").put("credentials", JSONObject().put("token", "t0k").put("hash", "h4sh")))
        PDFBoxResourceLoader.init(context)
        // A 300 by 150 pixel PNG; the expected PDF page is 300 by 150 points.
        val image = File(context.filesDir, "photo.png")
        image.outputStream().use {
            android.graphics.Bitmap.createBitmap(300, 150, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
        }
        // index selects the input format by the enum's ordinal, and item gives the source path.
        val intent = Intent(context, ConvertToPdfService::class.java)
            .putExtra("index", ConvertToPdfService.Format.PNG.ordinal).putExtra("item", image.path)
        // create followed by startCommand with flags 0 and start id 1 runs the service as the
        // system would; the conversion then completes in the background, hence the wait below.
        val service = Robolectric.buildService(ConvertToPdfService::class.java, intent).create().startCommand(0, 1).get()
        val pdf = File(context.pdfCacheDir, "photo.pdf")
        // Gives the page sizes once the output exists and parses; while the file is still being
        // written, loading fails and runCatching turns that into null, so the wait keeps going.
        fun size() = pdf.takeIf { it.exists() }?.let {
            runCatching { PDDocument.load(it).use { doc -> doc.pages.map { p -> p.mediaBox.width to p.mediaBox.height } } }.getOrNull()
        }
        waitFor { size() != null }
        // The service is destroyed only after the output reads back, so it is not stopped
        // mid-write.
        service.onDestroy()

        // One page whose media box equals the image's pixel size, 300 by 150.
        assertEquals(listOf(300f to 150f), size())
    }

    /** A failed import: the report sends its project and the PDF's URL to support, and closes. */
    @Test
    fun failedImportIsSentToSupport() {
        val url = "https://files.example/pdfs/menu.pdf"
        // These entries link the URL to project p42 and the name menu.pdf; the activity gets only
        // the project id, so the URL in the report comes from them. commit writes synchronously,
        // so the entries exist before the activity starts.
        getUserPreferences().edit().putString("prefsKeyPdfProject_$url", "p42").putString("prefsKeyNameForUrl_$url", "menu.pdf").commit()
        val activity = Robolectric.buildActivity(SendPdfActivity::class.java, Intent(context, SendPdfActivity::class.java).putExtra("argProjectId", "p42")).setup().get()
        // The activity shows its dialog on creation, and the title names the file by its stored
        // name.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(context.getString(R.string.failed_to_import_s, "menu.pdf"), dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The positive button starts a chooser, and the email intent is the one wrapped in its
        // EXTRA_INTENT.
        val email = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("FAILED PDF IMPORT: p42 $url"))
        // The activity finishes through main-looper work, so the looper is idled before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    /** The password of a protected PDF is asked for again while wrong, and kept for its file once it opens it. */
    @Test
    fun passwordOfAProtectedPdfIsAskedUntilItOpensTheFile() {
        PDFBoxResourceLoader.init(context)
        val file = File(context.filesDir, "locked.pdf")
        PDDocument().use { doc ->
            doc.addPage(PDPage())
            // StandardProtectionPolicy takes the owner password first and the user password
            // second; s3cret is the one the dialog is given.
            doc.protect(StandardProtectionPolicy("owner", "s3cret", AccessPermission()))
            doc.save(file)
        }
        // FileAction.ENTER_PASSWORD, passed by ordinal, selects the prompt mode, and item carries
        // the file path.
        val intent = Intent(context, PdfPasswordActivity::class.java).putExtra("item", file.path).putExtra("index", FileAction.ENTER_PASSWORD.ordinal)
        val activity = Robolectric.buildActivity(PdfPasswordActivity::class.java, intent).setup().get()
        // Fills the latest dialog's input and presses its positive button, returning that dialog
        // so the caller can wait for a replacement.
        fun submit(password: String): AlertDialog {
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.findViewById<EditText>(android.R.id.input)!!.setText(password)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            return dialog
        }
        fun title() = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()
        assertEquals(context.getString(R.string.pdf_is_protected_by_a_password), title())

        val first = submit("guess")
        // A wrong password brings up a new dialog, so the test waits until the latest dialog is a
        // different instance, compared by identity.
        waitFor { ShadowDialog.getLatestDialog() !== first }
        assertEquals(context.getString(R.string.wrong_password), title())
        assertTrue(!activity.isFinishing)

        submit("s3cret")
        waitFor { activity.isFinishing }
        // The password is stored encrypted under a key built from the file path; decrypting it
        // must give back what was typed.
        assertEquals("s3cret", CryptoUtils.decrypt(getUserPreferences().getString("prefsKeyPdfPasswordForPath_${file.path}", null)!!))
    }

    /** A PDF handed over by an app that is not on the device (an untrusted referrer) opens in the viewer too. */
    @Test
    fun pdfFromAnUntrustedAppOpensInTheViewer() {
        startBackendStandIn()
        PDFBoxResourceLoader.init(context)
        val sent = File(context.getExternalFilesDir(null), "letter.pdf")
        PDDocument().use { it.addPage(PDPage()); it.save(sent) }
        // An app that is not on the device: the file is opened in the viewer all the same.
        openInViewer(sent, referrer = "com.example.mail")
    }

    /** [sent] handed to PdfRedirectActivity by the app [referrer] names: the viewer's intent that it starts. */
    private fun openInViewer(sent: File, referrer: String): Intent {
        // Storage permissions are granted up front so the redirect can read the file URI.
        shadowOf(context as android.app.Application).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // EXTRA_REFERRER_NAME carries the sender in android-app form; the package named in it
        // decides which app the file counts as coming from.
        val intent = Intent(Intent.ACTION_VIEW, Uri.fromFile(sent))
            .putExtra(Intent.EXTRA_REFERRER_NAME, "android-app://$referrer")
        val redirect = Robolectric.buildActivity(PdfRedirectActivity::class.java, intent).setup().get()

        // The redirect finishes once it has handed the file over, and only then is its started
        // intent read.
        waitFor { redirect.isFinishing }
        val viewerIntent = shadowOf(redirect).nextStartedActivity
        assertEquals(ViewerActivity::class.java.name, viewerIntent.component?.className)
        return viewerIntent
    }
}
