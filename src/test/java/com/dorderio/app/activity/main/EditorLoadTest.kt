/*
 * Checks how the layers editor reacts to events posted on its event bus as if they came from the
 * editor page. openLayersEditor creates a design with pages 801 and 802, opens
 * EdgelessEditorActivity on it and waits for the project. Each post is followed by idling the main
 * looper, so the handlers' posted work has run before the asserts.
 */
package com.dorderio.app.activity.main

import android.os.Looper
import com.dorderio.app.awaitUi
import com.dorderio.app.createActiveCompany
import com.dorderio.app.createDesign
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.util.newIntentForClass
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The layers editor's load finishing and a page deleted, as the editor page reports them. */
@RunWith(RobolectricTestRunner::class)
class EditorLoadTest {
    @Before
    fun setUp() = runBlocking { startBackendSignedIn("load") }

    @After
    fun tearDown() = signOutAndStopBackend()

    private fun openLayersEditor(): EdgelessEditorActivity {
        val page = { id: Int -> JSONObject().put("id", id).put("width", 1080).put("height", 1080) }
        val id = runBlocking { createActiveCompany(); createDesign("Flyer", JSONArray().put(page(801)).put(page(802))).getLong("id").toString() }
        val intent = RuntimeEnvironment.getApplication().newIntentForClass(EdgelessEditorActivity::class.java, "argProjectId" to id)
        // awaitUi runs inside also, so callers only receive an editor whose project has already
        // loaded.
        return Robolectric.buildActivity(EdgelessEditorActivity::class.java, intent).setup().get().also { e -> awaitUi { e.project != null } }
    }

    /** The page loaded: the editor is ready, the design is remembered as the last edited, the hint shows. */
    @Test
    fun theLoadFinishes() {
        val editor = openLayersEditor()
        editor.eventBus!!.post("editor.loaded", null)
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(editor.isEditorReady())
        assertEquals(editor.projectId, userPrefs.getString("prefsKeyLastEditedProject", null))
        assertNotNull(editor.hintSnackbar?.get())
    }

    /** A page deleted on the page leaves the design's pages and the count of pending changes. */
    @Test
    fun aPageIsDeleted() {
        val editor = openLayersEditor()
        editor.eventBus!!.post("design.page.delete", null)
        shadowOf(Looper.getMainLooper()).idle()
        // The delete request alone raises pendingUploads to 1. The confirming
        // "design.page.deleted" event then removes page 801, leaves [802] and brings the count
        // back to 0.
        assertEquals(1, editor.document!!.pendingUploads)

        // The payload's design_id is a string while the pages hold Long ids, so the handler must
        // match "801" against 801L.
        editor.eventBus!!.post("design.page.deleted", """{"design_id": "801"}""")
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(802L), editor.document!!.pages.map { it.id })
        assertEquals(0, editor.document!!.pendingUploads)
    }
}
