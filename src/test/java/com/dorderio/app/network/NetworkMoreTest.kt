package com.dorderio.app.network

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.AppEnvironment
import com.dorderio.app.Dorderio
import com.dorderio.app.utilities.clearUserSession
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.saveUserSession
import com.dorderio.app.utilities.setActiveCompany
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.backend.BackendStandIn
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
        System.setProperty(AppEnvironment.SERVER_PROPERTY, BackendStandIn.start(port = 0))
    }

    @After
    fun tearDown() {
        clearUserSession()
        BackendStandIn.stop()
        System.clearProperty(AppEnvironment.SERVER_PROPERTY)
    }

    private fun awaitUi(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            // Notifications are throttled to one a second on the main looper's clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** Job 28: a PDF imported as a design: uploaded, a design named after it made, its pages filled from the PDF's. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun aPdfIsImportedAsADesign() {
        val companyId = runBlocking {
            saveUserSession(Dorderio.repository.execute<JSONObject>("business/users", newJsonObject().put("email", "ann@example.com").put("password", "secret").toRequestBody()).data!!)
            val company = Dorderio.repository.execute<JSONObject>("brand/companies", newJsonObject().put("name", "Acme").toRequestBody()).data!!
            setActiveCompany(company)
            company.getLong("id")
        }
        PDFBoxResourceLoader.init(context)
        val pdf = File(context.filesDir, "menu.pdf")
        PDDocument().use { doc ->
            repeat(2) { doc.addPage(PDPage(PDRectangle(300f, 400f))) }
            doc.save(pdf)
        }
        val service = Robolectric.buildService(PdfImportService::class.java, Intent(context, PdfImportService::class.java).putExtra("item", pdf.path))
            .create().startCommand(0, 1).get()

        fun designs() = runBlocking { Dorderio.repository.execute<JSONArray>("brand/companies/$companyId/designs").data }
        awaitUi { designs()?.optJSONObject(0)?.optJSONArray("pages")?.length() == 2 }
        val design = designs()!!.getJSONObject(0)
        assertEquals("menu.pdf", design.getString("name"))
        assertEquals(300.0, design.getJSONArray("pages").getJSONObject(0).getDouble("width"), 0.1)
        // The server has the import: its notification tells so
        val processing = context.getString(R.string.processing_s, "menu.pdf")
        awaitUi {
            shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
                .any { shadowOf(it).contentTitle?.toString() == processing }
        }
        service.onDestroy()
    }
}
