/*
 * Tests PdfImportActivity, the font step of a PDF import, with an activity controller kept for
 * tearDown. Each test seeds user preferences, keyed by the PDF's URL, with the file's name and a
 * list of unsafe fonts, and some also with the file's local path. The test then opens the screen
 * for that URL and handles the Helvetica row by keeping it, picking a brand kit font, a Google
 * font, or a font file. The expected results are the replace map and the real-fonts flag in
 * preferences, a started PdfImportService or FileUploadService, and the designs or brand kit fonts
 * stored on the server.
 */
package com.dorderio.app.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.AppEnvironment
import com.dorderio.app.Dorderio
import com.dorderio.app.activity.main.FontPickerActivity
import com.dorderio.app.awaitUi
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.signUpAndSignIn
import com.dorderio.app.network.FileUploadService
import com.dorderio.app.network.MethodType
import com.dorderio.app.network.PdfImportService
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendStandIn
import com.dorderio.app.utilities.getUserPreferences
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.saveUserSession
import com.dorderio.app.utilities.setActiveCompany
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.app.widget.GoogleFontPicker
import com.dorderio.pdf.R
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class NetImportTest {
    /**
     * Read once when the test instance is created.
     */
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() = startBackendStandIn()

    @After
    fun tearDown() {
        // Destroys the screen, if a test opened one, before the backend is stopped.
        screen?.destroy()
        signOutAndStopBackend()
    }

    private var screen: ActivityController<PdfImportActivity>? = null

    /** Opens PdfImportActivity for the PDF at [url], as the import's "action required" notification does. */
    private fun openFontsScreen(url: String) =
        Robolectric.buildActivity(PdfImportActivity::class.java, Intent(context, PdfImportActivity::class.java).putExtra("item", url)).setup().also { screen = it }.get()

    /**
     * The import's fonts step: PdfImportActivity lists the fonts of an uploaded PDF that need a decision; "Use as is"
     * keeps them and hands the PDF on to PdfImportService, which imports it as a design on the stand-in.
     */
    @Test
    fun keptFontsFinishTheImport() {
        // Creates a user and saves the session, then creates a company and makes it active; the
        // block returns that company's id, used below to list its designs.
        val companyId = runBlocking {
            saveUserSession(Dorderio.repository.execute<JSONObject>("business/users", newJsonObject().put("email", "fay@example.com").put("password", "secret").toRequestBody()).data!!)
            Dorderio.repository.execute<JSONObject>("brand/companies", newJsonObject().put("name", "Acme").toRequestBody()).data!!.also { setActiveCompany(it) }.getLong("id")
        }
        PDFBoxResourceLoader.init(context)
        val pdf = File(context.filesDir, "flyer.pdf")
        // Two 200 × 300 pages, so the design imported later is expected to have two pages.
        PDDocument().use { doc -> repeat(2) { doc.addPage(PDPage(PDRectangle(200f, 300f))) }; doc.save(pdf) }
        // The PDF as the import left it for the user: its copy on the device, its name and an unsafe font
        val url = System.getProperty(AppEnvironment.SERVER_PROPERTY) + "storage/pdf/flyer.pdf"
        val prefs = getUserPreferences()
        prefs.edit().putString("prefsKeyPdfFilePathForUrl_$url", pdf.path).putString("prefsKeyNameForUrl_$url", "flyer.pdf")
            .putString("prefsKeyPdfUnsafeFontsForUrl_$url", "[\"Helvetica\"]").commit()

        val activity = openFontsScreen(url)
        awaitUi { activity.findViewById<TextView>(R.id.tvName)?.text?.toString() == "Helvetica" }
        // The screen's title comes from the name stored for the URL.
        assertEquals("flyer.pdf", activity.title.toString())
        activity.findViewById<TextView>(R.id.bSkip).performClick()

        // The default passed here is true, so reading false shows that "Use as is" wrote the flag.
        assertFalse(prefs.getBoolean("prefsKeyPdfRealFontsForUrl_$url", true))
        // Robolectric records started services without running them. generateSequence takes
        // records until one is for PdfImportService; if none is left, the sequence ends at null
        // and first throws.
        val started = generateSequence { shadowOf(activity.application).nextStartedService }.first { it.component?.className == PdfImportService::class.java.name }
        assertEquals(url, started.getStringExtra("item"))
        // The recorded intent is run through a service built by hand, which imports the PDF into
        // the active company.
        val service = Robolectric.buildService(PdfImportService::class.java, started).create().startCommand(0, 1).get()
        fun designs() = runBlocking { Dorderio.repository.execute<JSONArray>("brand/companies/$companyId/designs").data }
        // Waits for the first design on the server to have both pages.
        awaitUi { designs()?.optJSONObject(0)?.optJSONArray("pages")?.length() == 2 }
        assertEquals("flyer.pdf", designs()!!.getJSONObject(0).getString("name"))
        // Robolectric doesn't stop the service, so it is destroyed here.
        service.onDestroy()
    }

    /** A font replaced by a brand kit font picked in FontPickerActivity is mapped to it; with every font handled the import goes on by itself. */
    @Test
    fun aBrandKitFontReplacesAnUnsafeOne() {
        runBlocking {
            signUpAndSignIn("gil@example.com")
            // Adds Lora, with one regular variant, to the user's brand kit on the server.
            Dorderio.repository.request(BrandKitAssetType.FONT.apiPath(false), newJsonObject().put("type", "font").put("data", newJsonObject()
                .put("family", "Lora").put("variants", JSONArray().put(newJsonObject().put("name", "regular").put("url", AppEnvironment.apiBaseUrl() + "uploads/fonts/lora.ttf")))).toRequestBody())
            // The kit's fonts as an earlier screen left them loaded: its button shows on each row
            Dorderio.repository.fetchBrandKitAssets(BrandKitContext.USER_ASSETS, BrandKitAssetType.FONT, context, false)
        }
        // No local file path is stored for this PDF; only its name and its unsafe font are.
        val url = System.getProperty(AppEnvironment.SERVER_PROPERTY) + "storage/pdf/menu.pdf"
        val prefs = getUserPreferences()
        prefs.edit().putString("prefsKeyNameForUrl_$url", "menu.pdf").putString("prefsKeyPdfUnsafeFontsForUrl_$url", "[\"Helvetica\"]").commit()

        val activity = openFontsScreen(url)
        // The brand kit button shows only once the screen knows the kit has fonts, which is what
        // the fetch above loaded.
        awaitUi { activity.findViewById<View>(R.id.flReplaceWithBrandKitFont)?.visibility == View.VISIBLE }
        activity.findViewById<View>(R.id.bReplaceWithBrandKitFont).performClick()
        val pick = shadowOf(activity).nextStartedActivity
        assertEquals(FontPickerActivity::class.java.name, pick.component!!.className)
        val picker = Robolectric.buildActivity(FontPickerActivity::class.java, pick).setup().get()
        // The picker's content view is a ListView.
        val list = picker.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        // Exactly one font is listed: the Lora added above.
        awaitUi { list.adapter?.count == 1 }
        // Picks position 0; no view is passed.
        list.performItemClick(null, 0, 0)

        // The real-fonts flag is written once every unsafe font has been handled; this PDF has
        // only one.
        awaitUi { prefs.contains("prefsKeyPdfRealFontsForUrl_$url") }
        // The replace map is a JSON object keyed by the unsafe font's name; each value holds at
        // least the replacement's family.
        assertEquals("Lora", JSONObject(prefs.getString("prefsKeyPdfFontReplaceMapForUrl_$url", null)!!).getJSONObject("Helvetica").getString("family"))
        assertTrue(prefs.getBoolean("prefsKeyPdfRealFontsForUrl_$url", false))
        // With every font handled, the import service is started with no further click.
        assertEquals(url, generateSequence { shadowOf(activity.application).nextStartedService }.first { it.component?.className == PdfImportService::class.java.name }.getStringExtra("item"))
    }

    /** "Replace with Google font" opens GoogleFontPicker: the family picked there is added to the brand kit and the row is mapped to it. */
    @Test
    fun aGoogleFontReplacesAnUnsafeOne() {
        runBlocking { signUpAndSignIn("ida@example.com") }
        val url = System.getProperty(AppEnvironment.SERVER_PROPERTY) + "storage/pdf/poster.pdf"
        val prefs = getUserPreferences()
        prefs.edit().putString("prefsKeyNameForUrl_$url", "poster.pdf").putString("prefsKeyPdfUnsafeFontsForUrl_$url", "[\"Helvetica\"]").commit()

        val activity = openFontsScreen(url)
        awaitUi { activity.findViewById<TextView>(R.id.tvName)?.text?.toString() == "Helvetica" }
        activity.findViewById<View>(R.id.bReplaceWithGoogleFont).performClick()
        fun fonts() = activity.supportFragmentManager.fragments.filterIsInstance<GoogleFontPicker>().singleOrNull()?.view?.findViewById<ListView>(R.id.lvFonts)
        // Waits for the picker fragment to list three families; position 2 is the one expected to
        // be Lora.
        awaitUi { fonts()?.adapter?.count == 3 }
        fonts()!!.performItemClick(null, 2, 2)

        awaitUi { prefs.contains("prefsKeyPdfRealFontsForUrl_$url") }
        assertEquals("Lora", JSONObject(prefs.getString("prefsKeyPdfFontReplaceMapForUrl_$url", null)!!).getJSONObject("Helvetica").getString("family"))
        // The picked family must also be on the server, as the first font of the brand kit.
        val kitFonts = runBlocking { Dorderio.repository.execute<JSONArray>(BrandKitAssetType.FONT.apiPath(false), method = MethodType.GET).data!! }
        assertEquals("Lora", kitFonts.getJSONObject(0).getJSONObject("data").getString("family"))
    }

    /** A font file picked for a row is uploaded by FileUploadService and added to the brand kit; the row is mapped to it. */
    @Test
    fun anUploadedFontFileReplacesAnUnsafeOne() {
        runBlocking { signUpAndSignIn("hal@example.com") }
        val url = System.getProperty(AppEnvironment.SERVER_PROPERTY) + "storage/pdf/card.pdf"
        val prefs = getUserPreferences()
        prefs.edit().putString("prefsKeyNameForUrl_$url", "card.pdf").putString("prefsKeyPdfUnsafeFontsForUrl_$url", "[\"Helvetica\"]").commit()
        // Grants storage reading so the upload button goes on to start the file pick.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE")

        val activity = openFontsScreen(url)
        awaitUi { activity.findViewById<TextView>(R.id.tvName)?.text?.toString() == "Helvetica" }
        activity.findViewById<View>(R.id.bUploadFont).performClick()
        // The file pick is started for a result, and that result is fed back to the screen below.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(9004, pick.requestCode)
        // The file holds 64 bytes counting from 0 to 63; the checks below look only at the mapping
        // and the brand kit's count.
        val ttf = File(context.filesDir, "Lora-Bold.ttf").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        // receiveResult delivers the picked file's URI to the screen's activity-result handling,
        // under the same request.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(ttf)))

        val upload = generateSequence { shadowOf(activity.application).nextStartedService }.first { it.component?.className == FileUploadService::class.java.name }
        // The upload service is created and started by hand, as with the import service above.
        val service = Robolectric.buildService(FileUploadService::class.java, upload).create().startCommand(0, 1).get()
        awaitUi { prefs.contains("prefsKeyPdfRealFontsForUrl_$url") }
        // The row is mapped to the "regular" variant.
        assertEquals("regular", JSONObject(prefs.getString("prefsKeyPdfFontReplaceMapForUrl_$url", null)!!).getJSONObject("Helvetica").getString("variant"))
        // After the upload, the brand kit holds exactly one font.
        assertEquals(1, runBlocking { Dorderio.repository.execute<JSONArray>(BrandKitAssetType.FONT.apiPath(false), method = MethodType.GET).data!!.length() })
        service.onDestroy()
    }
}
