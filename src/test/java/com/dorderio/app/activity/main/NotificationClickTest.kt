/*
 * Follows an imported PDF from the import service to a tapped notification row. The test signs up
 * a fresh user through the repository, creates a company and makes it active. It writes a one-page
 * PDF with PDFBox and runs PdfImportService on it until the company's first design has one page.
 * It then opens NotificationsActivity, lays out its list, and taps row 0. Last, it checks that the
 * editor was started for a result with the design's id and the PDF flag, and that returning
 * RESULT_OK finishes the list.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.Dorderio
import com.dorderio.app.awaitUi
import com.dorderio.app.network.PdfImportService
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendStandIn
import com.dorderio.app.utilities.clearUserSession
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.saveUserSession
import com.dorderio.app.utilities.setActiveCompany
import com.dorderio.app.utilities.toRequestBody
import com.squareup.picasso.PicassoProvider
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import java.io.File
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

/** A tap on a notification row (BindItemClick): an imported PDF's row opens its design as a PDF, and the list closes when the editor returns. */
@RunWith(RobolectricTestRunner::class)
class NotificationClickTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        startBackendStandIn()
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
    }

    @After
    fun tearDown() {
        signOutAndStopBackend()
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun tappingAnImportedPdfRowOpensItsDesignAndClosesTheListOnReturn() {
        val companyId = runBlocking {
            // Any earlier session is cleared first, so the saved session and active company belong
            // only to this run's new user.
            clearUserSession()
            saveUserSession(Dorderio.repository.execute<JSONObject>("business/users", newJsonObject().put("email", "t${System.nanoTime()}@example.com").put("password", "secret").toRequestBody()).data!!)
            Dorderio.repository.execute<JSONObject>("brand/companies", newJsonObject().put("name", "Acme").toRequestBody()).data!!.also { setActiveCompany(it) }.getLong("id")
        }
        // PDFBox on Android needs its resources loaded with a context before a document is built
        // or saved.
        PDFBoxResourceLoader.init(context)
        val pdf = File(context.filesDir, "menu.pdf")
        PDDocument().use { doc -> doc.addPage(PDPage()); doc.save(pdf) }
        val service = Robolectric.buildService(PdfImportService::class.java, Intent(context, PdfImportService::class.java).putExtra("item", pdf.path))
            .create().startCommand(0, 1).get()
        // Reads the company's designs from the server on each call and returns the first one, or
        // null while none exists.
        fun design() = runBlocking { Dorderio.repository.execute<JSONArray>("brand/companies/$companyId/designs").data?.optJSONObject(0) }
        awaitUi { design()?.optJSONArray("pages")?.length() == 1 }
        service.onDestroy()

        val activity = Robolectric.buildActivity(NotificationsActivity::class.java).setup().get().also { a -> awaitUi { a.items.isNotEmpty() } }
        activity.recyclerView.apply {
            // Exact 1080 by 1920 specs give the list a size, so layout creates a view holder for
            // position 0. Without this, findViewHolderForAdapterPosition would return null.
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 1920)
        }
        activity.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        val opened = shadowOf(activity).nextStartedActivityForResult
        assertEquals(DesignEditorActivity::class.java.name, opened.intent.component!!.className)
        assertEquals(design()!!.get("id").toString(), opened.intent.getStringExtra("argProjectId"))
        assertTrue(opened.intent.getBooleanExtra("argProjectIsPdf", false))
        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_OK, null)
        assertTrue(activity.isFinishing)
    }
}
