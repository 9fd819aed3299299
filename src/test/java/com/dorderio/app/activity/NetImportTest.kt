package com.dorderio.app.activity

import android.content.Context
import android.content.Intent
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
import com.dorderio.app.network.PdfImportService
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendStandIn
import com.dorderio.app.utilities.getUserPreferences
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.saveUserSession
import com.dorderio.app.utilities.setActiveCompany
import com.dorderio.app.utilities.toRequestBody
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
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class NetImportTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() = startBackendStandIn()

    @After
    fun tearDown() = signOutAndStopBackend()

    /**
     * Job 28, the fonts step: PdfImportActivity lists the fonts of an uploaded PDF that need a decision; "Use as is"
     * keeps them and hands the PDF on to PdfImportService, which imports it as a design on the stand-in.
     */
    @Test
    fun keptFontsFinishTheImport() {
        val companyId = runBlocking {
            saveUserSession(Dorderio.repository.execute<JSONObject>("business/users", newJsonObject().put("email", "fay@example.com").put("password", "secret").toRequestBody()).data!!)
            Dorderio.repository.execute<JSONObject>("brand/companies", newJsonObject().put("name", "Acme").toRequestBody()).data!!.also { setActiveCompany(it) }.getLong("id")
        }
        PDFBoxResourceLoader.init(context)
        val pdf = File(context.filesDir, "flyer.pdf")
        PDDocument().use { doc -> repeat(2) { doc.addPage(PDPage(PDRectangle(200f, 300f))) }; doc.save(pdf) }
        // The PDF as the import left it for the user: its copy on the device, its name and an unsafe font
        val url = System.getProperty(AppEnvironment.SERVER_PROPERTY) + "storage/pdf/flyer.pdf"
        val prefs = getUserPreferences()
        prefs.edit().putString("prefsKeyPdfFilePathForUrl_$url", pdf.path).putString("prefsKeyNameForUrl_$url", "flyer.pdf")
            .putString("prefsKeyPdfUnsafeFontsForUrl_$url", "[\"Helvetica\"]").commit()

        val activity = Robolectric.buildActivity(PdfImportActivity::class.java, Intent(context, PdfImportActivity::class.java).putExtra("item", url)).setup().get()
        awaitUi { activity.findViewById<TextView>(R.id.tvName)?.text?.toString() == "Helvetica" }
        assertEquals("flyer.pdf", activity.title.toString())
        activity.findViewById<TextView>(R.id.bSkip).performClick()

        assertFalse(prefs.getBoolean("prefsKeyPdfRealFontsForUrl_$url", true))
        val started = generateSequence { shadowOf(activity.application).nextStartedService }.first { it.component?.className == PdfImportService::class.java.name }
        assertEquals(url, started.getStringExtra("item"))
        val service = Robolectric.buildService(PdfImportService::class.java, started).create().startCommand(0, 1).get()
        fun designs() = runBlocking { Dorderio.repository.execute<JSONArray>("brand/companies/$companyId/designs").data }
        awaitUi { designs()?.optJSONObject(0)?.optJSONArray("pages")?.length() == 2 }
        assertEquals("flyer.pdf", designs()!!.getJSONObject(0).getString("name"))
        service.onDestroy()
    }

    /** A font replaced by a brand kit font picked in FontPickerActivity is mapped to it; with every font handled the import goes on by itself. */
    @Test
    fun aBrandKitFontReplacesAnUnsafeOne() {
        runBlocking {
            signUpAndSignIn("gil@example.com")
            Dorderio.repository.request(BrandKitAssetType.FONT.apiPath(false), newJsonObject().put("type", "font").put("data", newJsonObject()
                .put("family", "Lora").put("variants", JSONArray().put(newJsonObject().put("name", "regular").put("url", AppEnvironment.apiBaseUrl() + "uploads/fonts/lora.ttf")))).toRequestBody())
            // The kit's fonts as an earlier screen left them loaded: its button shows on each row
            Dorderio.repository.fetchBrandKitAssets(BrandKitContext.USER_ASSETS, BrandKitAssetType.FONT, context, false)
        }
        val url = System.getProperty(AppEnvironment.SERVER_PROPERTY) + "storage/pdf/menu.pdf"
        val prefs = getUserPreferences()
        prefs.edit().putString("prefsKeyNameForUrl_$url", "menu.pdf").putString("prefsKeyPdfUnsafeFontsForUrl_$url", "[\"Helvetica\"]").commit()

        val activity = Robolectric.buildActivity(PdfImportActivity::class.java, Intent(context, PdfImportActivity::class.java).putExtra("item", url)).setup().get()
        awaitUi { activity.findViewById<View>(R.id.flReplaceWithBrandKitFont)?.visibility == View.VISIBLE }
        activity.findViewById<View>(R.id.bReplaceWithBrandKitFont).performClick()
        val pick = shadowOf(activity).nextStartedActivity
        assertEquals(FontPickerActivity::class.java.name, pick.component!!.className)
        val picker = Robolectric.buildActivity(FontPickerActivity::class.java, pick).setup().get()
        val list = picker.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        awaitUi { list.adapter?.count == 1 }
        list.performItemClick(null, 0, 0)

        awaitUi { prefs.contains("prefsKeyPdfRealFontsForUrl_$url") }
        assertEquals("Lora", JSONObject(prefs.getString("prefsKeyPdfFontReplaceMapForUrl_$url", null)!!).getJSONObject("Helvetica").getString("family"))
        assertTrue(prefs.getBoolean("prefsKeyPdfRealFontsForUrl_$url", false))
        assertEquals(url, generateSequence { shadowOf(activity.application).nextStartedService }.first { it.component?.className == PdfImportService::class.java.name }.getStringExtra("item"))
    }
}
