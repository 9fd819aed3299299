/*
 * Runs the font step of a PDF import end to end on Robolectric, against the backend that setUp
 * starts and tearDown stops. The test signs up, builds a one-page PDF that names a subset font and
 * a whole one, and runs PdfImportService on it. The action-required notification's intent then
 * opens PdfImportActivity, whose skip button starts the service again. That second run must make
 * the design and put only the whole font in the brand kit.
 */
package com.dorderio.app.network

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.Dorderio
import com.dorderio.app.activity.PdfImportActivity
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendStandIn
import com.dorderio.app.utilities.getUserPreferences
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.saveUserSession
import com.dorderio.app.utilities.setActiveCompany
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.pdf.R
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.cos.COSDictionary
import com.tom_roush.pdfbox.cos.COSName
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDResources
import com.tom_roush.pdfbox.pdmodel.common.PDStream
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
class FontSyncTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() = startBackendStandIn()

    @After
    fun tearDown() = signOutAndStopBackend()

    /**
     * Polls done until it returns true, failing with "timed out" once 15 s of wall time have
     * passed; each try moves the main looper's clock 100 ms and then sleeps 20 ms so background
     * threads can run.
     */
    private fun awaitUi(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /**
     * Every notification posted so far, read from Robolectric's shadow of the notification
     * manager.
     */
    private fun notifications() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * The fonts of an imported PDF: one the PDF embeds only in part stops the import with the "action required"
     * notification, which opens PdfImportActivity; kept as is there, the fonts the PDF embeds whole go to the brand kit
     * on the PDF server (addserverfonts) and the import goes on.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun aPdfsFontsAreSyncedBeforeItsImport() {
        // Signs up, saves the session and makes the new company active, keeping its id for the
        // designs query at the end.
        val companyId = runBlocking {
            saveUserSession(Dorderio.repository.execute<JSONObject>("business/users", newJsonObject().put("email", "ivy@example.com").put("password", "secret").toRequestBody()).data!!)
            Dorderio.repository.execute<JSONObject>("brand/companies", newJsonObject().put("name", "Acme").toRequestBody()).data!!.also { setActiveCompany(it) }.getLong("id")
        }
        // pdfbox-android needs its resource loader set up with a context before documents are
        // built.
        PDFBoxResourceLoader.init(context)
        val pdf = File(context.filesDir, "menu.pdf")
        PDDocument().use { doc ->
            // The page's resources name its fonts: Lora, embedded in part (a subset), and DejaVu Sans, embedded whole
            // (no text is drawn: pdfbox-android's own font data, which drawing needs, is not at hand on this JVM)
            val page = PDPage(PDRectangle(300f, 400f)).also { doc.addPage(it) }
            // Both font descriptors point at this one stream of the app's Nunito file, so only the
            // subset prefix of the BaseFont name sets the two fonts apart; the relative path needs
            // the module root as the working directory.
            val ttf = File("src/main/res/font/nunito.ttf").inputStream().use { PDStream(doc, it) }
            fun font(name: String) = COSDictionary().apply {
                // FontFile2 is the PDF key for an embedded TrueType program.
                setItem(COSName.TYPE, COSName.FONT); setItem(COSName.SUBTYPE, COSName.TRUE_TYPE); setName(COSName.BASE_FONT, name)
                setItem(COSName.FONT_DESC, COSDictionary().apply { setName(COSName.FONT_NAME, name); setItem(COSName.FONT_FILE2, ttf) })
            }
            val fonts = COSDictionary().apply {
                // Six capital letters and a plus sign mark a subset font under the PDF naming
                // rule; the missing font stored below is the bare family Lora.
                setItem("F1", font("ABCDEF+Lora"))
                setItem("F2", font("DejaVuSans"))
            }
            page.resources = PDResources(COSDictionary().apply { setItem(COSName.FONT, fonts) })
            doc.save(pdf)
        }
        // Starts the import with flags 0 and start id 1; the item extra carries the PDF's file
        // path.
        val first = Robolectric.buildService(PdfImportService::class.java, Intent(context, PdfImportService::class.java).putExtra("item", pdf.path))
            .create().startCommand(0, 1).get()

        val actionRequired = context.getString(R.string.action_required_for_s, "menu.pdf")
        awaitUi { notifications().any { shadowOf(it).contentText?.toString() == actionRequired } }
        val prefs = getUserPreferences()
        // The upload's url is keyed by the file path, and the missing-fonts list is keyed by that
        // url, so finding the list takes two lookups.
        val url = prefs.getString("prefsKeyUrlForPath_${pdf.path}", null)!!
        assertEquals("[\"Lora\"]", prefs.getString("prefsKeyPdfMissingFontsForUrl_$url", null))
        first.onDestroy()

        // The saved intent is the one the notification would fire, so the activity starts with the
        // same extras a tap would give it.
        val fontsScreen = shadowOf(notifications().first { shadowOf(it).contentText?.toString() == actionRequired }.contentIntent).savedIntent
        val activity = Robolectric.buildActivity(PdfImportActivity::class.java, fontsScreen).setup().get()
        awaitUi { activity.findViewById<TextView>(R.id.tvName)?.text?.toString() == "Lora" }
        // Skipping keeps Lora as the PDF has it and requests a new start of the import service.
        activity.findViewById<TextView>(R.id.bSkip).performClick()
        // generateSequence pops started services until it finds the import service with an item
        // extra; if none is found the sequence ends at null and first throws.
        val started = generateSequence { shadowOf(activity.application).nextStartedService }.first { it.component?.className == PdfImportService::class.java.name && it.hasExtra("item") }
        val second = Robolectric.buildService(PdfImportService::class.java, started).create().startCommand(0, 1).get()

        fun designs() = runBlocking { Dorderio.repository.execute<JSONArray>("brand/companies/$companyId/designs").data }
        // One page is expected because the PDF has one, and the wait lasts until the design's
        // pages are filled in.
        awaitUi { designs()?.optJSONObject(0)?.optJSONArray("pages")?.length() == 1 }
        assertEquals("menu.pdf", designs()!!.getJSONObject(0).getString("name"))
        val kitFonts = runBlocking { Dorderio.repository.execute<JSONArray>(BrandKitAssetType.FONT.apiPath(false)).data!! }
        // Only DejaVuSans is in the kit: Lora, embedded as a subset and skipped, never reaches it.
        assertEquals(listOf("DejaVuSans"), List(kitFonts.length()) { kitFonts.getJSONObject(it).getJSONObject("data").getString("family") })
        second.onDestroy()
    }
}
