package com.dorderio.app.activity

import android.webkit.WebView
import com.dorderio.app.activity.main.EdgelessEditorActivity
import com.dorderio.app.activity.main.TopBarActionListener
import com.dorderio.app.awaitUi
import com.dorderio.app.createActiveCompany
import com.dorderio.app.createDesign
import com.dorderio.app.fragments.editor.Layers
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.app.ui.compose.editor.EditorTopBarActionType
import com.dorderio.core.util.newIntentForClass
import com.dorderio.pdf.R
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The layers editor: a history change takes the undo state and lists the page's layers again. */
@RunWith(RobolectricTestRunner::class)
class EdgelessEditorTest {
    @Before
    fun setUp() = runBlocking { startBackendSignedIn("edgeless") }

    @After
    fun tearDown() = signOutAndStopBackend()

    @Test
    fun aHistoryChangeListsTheLayersAgain() {
        val designId = runBlocking {
            createActiveCompany()
            createDesign("Flyer", JSONArray().put(JSONObject().put("id", 701).put("width", 1080).put("height", 1080))).getLong("id")
        }
        val intent = RuntimeEnvironment.getApplication().newIntentForClass(EdgelessEditorActivity::class.java, "argProjectId" to designId.toString())
        val editor = Robolectric.buildActivity(EdgelessEditorActivity::class.java, intent).setup().get()
        awaitUi { editor.project != null }
        TopBarActionListener(editor)(EditorTopBarActionType.LAYERS)
        val webView = shadowOf(editor.findViewById<WebView>(R.id.webView))
        webView.lastEvaluatedJavascriptCallback.onReceiveValue(JSONObject().put("elements", JSONArray()).toString())
        val panel = editor.supportFragmentManager.findFragmentById(R.id.layersContainer) as Layers

        // The page's history now has a parent entry: undo is on, and the page is asked for its layers.
        val history = JSONObject().put("current", 1).put("history", JSONObject()
            .put("0", JSONObject().put("children", JSONArray().put(1)))
            .put("1", JSONObject().put("parent", 0)))
        val firstRequest = webView.lastEvaluatedJavascriptCallback
        editor.eventBus!!.post("editor.history.changed", history.toString())
        awaitUi { editor.canUndo && webView.lastEvaluatedJavascriptCallback !== firstRequest }
        assertFalse(editor.canRedo)
        webView.lastEvaluatedJavascriptCallback.onReceiveValue(JSONObject().put("elements", JSONArray()
            .put(JSONObject().put("id", "e1").put("type", "text"))
            .put(JSONObject().put("id", "bg").put("type", "background"))).toString())

        awaitUi { panel.items.map { it.id } == listOf("e1", "bg") }
        assertEquals(listOf("bg"), editor.backgroundLayers.map { it.id })
    }
}
