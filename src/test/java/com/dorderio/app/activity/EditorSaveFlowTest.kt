/*
 * Checks that download and share in the design editor wait for a changed page to be saved first.
 * setUp starts the backend, signs up a new account, and creates a company and a one-page design.
 * openChangedEditor opens that design and posts a page change through the web view's bridge. Each
 * test then triggers its action, finds that only EditorSaveService was started, and runs that
 * intent by hand. Only after the save does the action go on: the export sheet for download,
 * DownloadProjectService for share.
 */
package com.dorderio.app.activity

import android.os.Looper
import android.webkit.WebView
import com.dorderio.app.Dorderio
import com.dorderio.app.activity.main.EditorEventBus
import com.dorderio.app.createActiveCompany
import com.dorderio.app.createDesign
import com.dorderio.app.network.DownloadProjectService
import com.dorderio.app.network.EditorSaveService
import com.dorderio.app.openDesignEditor
import com.dorderio.app.runMainLooperUntil
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.signUpAndSignIn
import com.dorderio.app.startBackendStandIn
import com.dorderio.pdf.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The editor's save-then-act flow: a download waits for the changed page to be saved, then opens the export sheet. */
@RunWith(RobolectricTestRunner::class)
class EditorSaveFlowTest {
    private lateinit var designId: String

    @Before
    fun setUp() = runBlocking {
        startBackendStandIn()
        // The nanoTime in the address gives each run its own account, so a sign-up never meets an
        // existing one.
        signUpAndSignIn("save${System.nanoTime()}@example.com")
        createActiveCompany()
        // Page 101 is 1080 × 1080 px, and the changed page posted later uses the same id, so the
        // save overwrites it.
        val pages = JSONArray().put(JSONObject().put("id", 101).put("width", 1080).put("height", 1080).put("unit", "px"))
        designId = createDesign("Flyer", pages).getLong("id").toString()
    }

    @After
    fun tearDown() = signOutAndStopBackend()

    /** The design editor, open on the design, whose page the editor has just changed. */
    private fun openChangedEditor() = openDesignEditor(designId).also { editor ->
        runMainLooperUntil(null) { editor.project != null }
        val bridge = shadowOf(editor.findViewById<WebView>(R.id.webView)).getJavascriptInterface(EditorEventBus.NAME) as EditorEventBus
        bridge.post("design.page.changed", """{"id":101,"elements":[{"id":"t1","type":"text"}]}""")
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aChangedPageIsSavedBeforeTheDownloadGoesOn() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val editor = openChangedEditor()

        editor.onDownloadSelected()
        val save = app.nextStartedService
        assertEquals(EditorSaveService::class.java.name, save.component!!.className)
        // Nothing else has been started, so the download is held until the save finishes.
        assertNull(app.peekNextStartedService())

        Robolectric.buildService(EditorSaveService::class.java, save).create().startCommand(0, 1)
        // Running the save lets the held download go on, which shows as the export sheet appearing
        // as a BottomSheetDialog.
        runMainLooperUntil(null) { ShadowDialog.getLatestDialog() is BottomSheetDialog }
        // Read back from the backend to show that the save stored t1 before the download
        // continued.
        val saved = runBlocking { Dorderio.repository.execute<JSONObject>("business/projects/$designId/pages/101").data!! }
        assertEquals("t1", saved.getJSONArray("elements").getJSONObject(0).getString("id"))
        // Saved, the download goes on: the export sheet's PDF row downloads the design.
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.tvExportPdf)!!.performClick()
        assertEquals(DownloadProjectService::class.java.name, app.nextStartedService.component!!.className)
    }

    @Test
    fun aShareRightAfterAChangeWaitsForTheSave() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        openChangedEditor().onShareSelected()
        val save = app.nextStartedService
        assertEquals(EditorSaveService::class.java.name, save.component!!.className)
        // As with download, share starts only the save and waits for it.
        assertNull(app.peekNextStartedService())

        // Saved, the page is rendered from what the save stored.
        Robolectric.buildService(EditorSaveService::class.java, save).create().startCommand(0, 1)
        // Polls until the service that share was waiting to start has been recorded.
        runMainLooperUntil(null) { app.peekNextStartedService() != null }
        assertEquals(DownloadProjectService::class.java.name, app.nextStartedService.component!!.className)
    }
}
