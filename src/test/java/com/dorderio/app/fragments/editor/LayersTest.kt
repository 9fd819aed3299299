/*
 * Tests the layers panel of the design editor. The top bar's LAYERS action asks the page for its
 * design through a script, and the test answers that script's callback itself with two elements.
 * The panel must list them in order with their types and show the overlay. A second LAYERS action
 * must remove the panel and hide the overlay.
 */
package com.dorderio.app.fragments.editor

import android.view.View
import android.webkit.WebView
import com.dorderio.app.activity.main.TopBarActionListener
import com.dorderio.app.awaitUi
import com.dorderio.app.createActiveCompany
import com.dorderio.app.createDesign
import com.dorderio.app.openDesignEditor
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.app.ui.compose.editor.EditorTopBarActionType
import com.dorderio.pdf.R
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The design editor's layers panel. */
@RunWith(RobolectricTestRunner::class)
class LayersTest {
    @Before
    fun setUp() = runBlocking { startBackendSignedIn("layers") }

    @After
    fun tearDown() = signOutAndStopBackend()

    @Test
    fun theLayersActionListsTheElementsOfThePageShown() {
        val designId = runBlocking {
            createActiveCompany()
            val page = JSONObject().put("id", 601).put("width", 1080).put("height", 1080)
            createDesign("Menu", JSONArray().put(page)).getLong("id")
        }
        val editor = openDesignEditor(designId.toString()).also { editor -> awaitUi { editor.project != null } }
        // TopBarActionListener is invoked with LAYERS, as the top bar does; the panel fills only
        // after the answer given below.
        TopBarActionListener(editor)(EditorTopBarActionType.LAYERS)

        // The editor asks its page for the page shown; the page answers with its elements (no JavaScript runs here).
        val webView = shadowOf(editor.findViewById<WebView>(R.id.webView))
        assertTrue(webView.lastEvaluatedJavascript, webView.lastEvaluatedJavascript.contains("AppBridge.design.get()"))
        // The answer is the page JSON passed as a string: e1 is a text element and e2 an image
        // with a file thumbnail.
        webView.lastEvaluatedJavascriptCallback.onReceiveValue(JSONObject().put("id", 601).put("elements", JSONArray()
            .put(JSONObject().put("id", "e1").put("type", "text").put("text", "Today"))
            .put(JSONObject().put("id", "e2").put("type", "image").put("thumb_src", "file:///photo.jpg"))).toString())

        val panel = editor.supportFragmentManager.findFragmentById(R.id.layersContainer) as Layers
        // Items keep the page's element order, and each type string must match an ElementType
        // name.
        awaitUi { panel.items.map { it.id to it.type.name } == listOf("e1" to "text", "e2" to "image") }
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.layersOverlay).visibility)

        TopBarActionListener(editor)(EditorTopBarActionType.LAYERS)
        // The panel is removed asynchronously, so its absence is awaited before the overlay is
        // checked.
        awaitUi { editor.supportFragmentManager.findFragmentById(R.id.layersContainer) == null }
        assertEquals(View.GONE, editor.findViewById<View>(R.id.layersOverlay).visibility)
    }
}
