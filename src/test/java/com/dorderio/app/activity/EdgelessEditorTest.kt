/*
 * Drives EdgelessEditorActivity under Robolectric against a signed-in backend and plays the web
 * page's part by hand. Messages are posted on the editor's EditorEventBus, and page requests are
 * answered by calling the last JavaScript callback the shadowed WebView recorded. Each test
 * creates a company and a one-page design, opens the editor on it and waits for the project to
 * load. It then checks undo state, layer lists, saves, dialogs, pull-outs, links or crop actions.
 * Started services are only recorded, so each save is run by building the recorded intent and then
 * waiting until EditorSaveService reports it is no longer running.
 */
package com.dorderio.app.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import com.dorderio.app.fragments.editor.PullOutTextEditor
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.Dorderio
import com.dorderio.app.model.ElementActionType
import com.dorderio.app.model.Event
import com.dorderio.app.network.EditorSaveService
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog
import com.dorderio.app.activity.main.EdgelessEditorActivity
import com.dorderio.app.activity.main.EditorEventBus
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
    /**
     * Runs before each test inside runBlocking because starting the backend is a suspending call,
     * and tearDown signs out and stops it again.
     */
    @Before
    fun setUp() = runBlocking { startBackendSignedIn("edgeless") }

    @After
    fun tearDown() = signOutAndStopBackend()

    @Test
    fun aHistoryChangeListsTheLayersAgain() {
        // The design has one page, id 701, at 1080 × 1080. Its id comes back as a Long and goes
        // into the intent as a String under "argProjectId".
        val designId = runBlocking {
            createActiveCompany()
            createDesign("Flyer", JSONArray().put(JSONObject().put("id", 701).put("width", 1080).put("height", 1080))).getLong("id")
        }
        val intent = RuntimeEnvironment.getApplication().newIntentForClass(EdgelessEditorActivity::class.java, "argProjectId" to designId.toString())
        val editor = Robolectric.buildActivity(EdgelessEditorActivity::class.java, intent).setup().get()
        // The project loads after setup returns, so the test polls the main looper until it is set
        // instead of reading it at once.
        awaitUi { editor.project != null }
        TopBarActionListener(editor)(EditorTopBarActionType.LAYERS)
        val webView = shadowOf(editor.findViewById<WebView>(R.id.webView))
        // Answers the page request made by the layers action with no elements, so the later answer
        // is the only one that carries layers.
        webView.lastEvaluatedJavascriptCallback.onReceiveValue(JSONObject().put("elements", JSONArray()).toString())
        val panel = editor.supportFragmentManager.findFragmentById(R.id.layersContainer) as Layers

        // The page's history now has a parent entry: undo is on, and the page is asked for its layers.
        val history = JSONObject().put("current", 1).put("history", JSONObject()
            .put("0", JSONObject().put("children", JSONArray().put(1)))
            .put("1", JSONObject().put("parent", 0)))
        // Kept so a new page request can be told apart by identity: the wait below holds until the
        // recorded callback is no longer this one.
        val firstRequest = webView.lastEvaluatedJavascriptCallback
        editor.eventBus!!.post("editor.history.changed", history.toString())
        // Entry 1, the current one, has a parent and no children, so there is something to undo
        // and nothing to redo.
        awaitUi { editor.canUndo && webView.lastEvaluatedJavascriptCallback !== firstRequest }
        assertFalse(editor.canRedo)
        webView.lastEvaluatedJavascriptCallback.onReceiveValue(JSONObject().put("elements", JSONArray()
            .put(JSONObject().put("id", "e1").put("type", "text"))
            .put(JSONObject().put("id", "bg").put("type", "background"))).toString())

        // Both elements become panel items in the order the page sent them, but only the one of
        // type "background" goes into backgroundLayers.
        awaitUi { panel.items.map { it.id } == listOf("e1", "bg") }
        assertEquals(listOf("bg"), editor.backgroundLayers.map { it.id })
    }

    /**
     * Gives the remaining tests the same start as the first: design page 701, an editor built with
     * the project id, returned only once its project has loaded.
     */
    private fun openEditor(): EdgelessEditorActivity {
        val designId = runBlocking {
            createActiveCompany()
            createDesign("Flyer", JSONArray().put(JSONObject().put("id", 701).put("width", 1080).put("height", 1080))).getLong("id")
        }
        val intent = RuntimeEnvironment.getApplication().newIntentForClass(EdgelessEditorActivity::class.java, "argProjectId" to designId.toString())
        return Robolectric.buildActivity(EdgelessEditorActivity::class.java, intent).setup().get().also { editor -> awaitUi { editor.project != null } }
    }

    @Test
    fun aMovedElementIsSavedAndUndoTakesItBack() {
        val editor = openEditor()
        // The page's messages come through the bridge the editor installs on its web view.
        val webView = shadowOf(editor.findViewById<WebView>(R.id.webView))
        val page = webView.getJavascriptInterface(EditorEventBus.NAME) as EditorEventBus
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Runs one round of page work: a history whose current entry is given, page 701 with its
        // single element at (x, 0), and a save request. The started EditorSaveService intent is
        // then run by hand and awaited, so the backend holds the page when this returns.
        fun pageMovesAndSaves(x: Int, current: Int) {
            page.post("editor.history.changed", JSONObject().put("current", current).put("history", JSONObject()
                .put("0", JSONObject().put("children", JSONArray().put(1))).put("1", JSONObject().put("parent", 0))).toString())
            page.post("design.page.changed", """{"id":701,"elements":[{"id":"e1","type":"image","position":{"x":$x,"y":0}}]}""")
            page.post("design.save", null)
            shadowOf(Looper.getMainLooper()).idle()
            // Drains the started services in order until it reaches the save one. The sequence
            // ends at null, and first throws if no save was started.
            val save = generateSequence { app.nextStartedService }.first { it.component?.className == EditorSaveService::class.java.name }
            Robolectric.buildService(EditorSaveService::class.java, save).create().startCommand(0, 1)
            awaitUi { !EditorSaveService.isRunning() }
        }
        // Reads page 701 back from the backend, not from the editor, and returns the x of its
        // first element.
        fun savedX() = runBlocking { Dorderio.repository.execute<JSONObject>("business/projects/${editor.projectId}/pages/701").data!! }
            .getJSONArray("elements").getJSONObject(0).getJSONObject("position").getInt("x")

        // Current entry 1 has parent 0, so undo turns on and the backend holds x = 200.
        pageMovesAndSaves(200, 1)
        assertTrue(editor.canUndo)
        assertEquals(200, savedX())
        // Undo asks the page to undo; it answers with its history and the element back in place.
        TopBarActionListener(editor)(EditorTopBarActionType.UNDO)
        // The script is also the assert message, so a failure shows what was sent to the page.
        assertTrue(webView.lastEvaluatedJavascript, webView.lastEvaluatedJavascript.contains("editor.call(\"undo\")"))
        // Current entry 0 has no parent, so undo turns off and the element's x = 0 is saved over
        // 200.
        pageMovesAndSaves(0, 0)
        assertFalse(editor.canUndo)
        assertEquals(0, savedX())
    }

    @Test
    fun leavingWithChangesAsksAndSavesThem() {
        val editor = openEditor()
        editor.eventBus!!.post("design.page.changed", """{"id":701,"elements":[{"id":"e1","type":"text"}]}""")
        shadowOf(Looper.getMainLooper()).idle()

        // Back asks first; yes saves the changed page and leaves.
        editor.onBackPressedDispatcher.onBackPressed()
        assertFalse(editor.isFinishing)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(editor.isFinishing)
        // The save intent is taken here as the first started service, without filtering by class.
        val save = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        Robolectric.buildService(EditorSaveService::class.java, save).create().startCommand(0, 1)
        awaitUi { !EditorSaveService.isRunning() }
        val saved = runBlocking { Dorderio.repository.execute<JSONObject>("business/projects/${editor.projectId}/pages/701").data!! }
        assertEquals("e1", saved.getJSONArray("elements").getJSONObject(0).getString("id"))
    }

    @Test
    fun aReloadedEditorSavesTheChangesItHad() {
        val editor = openEditor()
        editor.eventBus!!.post("design.page.changed", """{"id":701,"elements":[{"id":"e1","type":"text"}]}""")
        editor.eventBus!!.post("editor.loading", null)
        editor.eventBus!!.post("editor.loaded", null)
        shadowOf(Looper.getMainLooper()).idle()
        // Loaded again, the changes made before go to the save service (LoadingStateListener).
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // any drains the recorded services until it meets an EditorSaveService intent, and the
        // test fails if none was started.
        assertTrue(generateSequence { app.nextStartedService }.any { it.component?.className == EditorSaveService::class.java.name })
    }

    @Test
    fun aFailedSaveWarnsThatWorkMayBeLost() {
        val editor = openEditor()
        // A save is requested first. The failure event below is then delivered straight to
        // onEventMainThread rather than through an event bus.
        editor.eventBus!!.post("design.save", null)
        shadowOf(Looper.getMainLooper()).idle()

        // The save failed with the network as it was: the dialog asks to save again (NetworkStatusListener).
        editor.onEventMainThread(Event("cmdEditorSaveFailed", editor.projectId))
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The message must mention tapping Save, and the positive button must read R.string.save.
        // Tapping that button clears networkErrorDialog.
        assertTrue(dialog.findViewById<android.widget.TextView>(android.R.id.message)!!.text.contains("tap Save"))
        assertEquals(editor.getString(R.string.save), dialog.getButton(DialogInterface.BUTTON_POSITIVE).text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, editor.networkErrorDialog)
    }

    @Test
    fun aDoubleTappedTextIsEditedInTheTextPullOut() {
        val editor = openEditor()
        val webView = shadowOf(editor.findViewById<WebView>(R.id.webView))
        // The double-tap payload is a JSON array of elements, and a text element opens
        // PullOutTextEditor in R.id.container.
        editor.eventBus!!.post("editor.element.doubletapped", """[{"id":"t1","type":"text"}]""")
        shadowOf(Looper.getMainLooper()).idle()
        val panel = editor.supportFragmentManager.findFragmentById(R.id.container) as PullOutTextEditor
        panel.requireView().findViewById<EditText>(R.id.etText).setText("Hello")
        panel.requireView().findViewById<View>(R.id.bDone).performClick()
        // Done sends the typed text to the page, so the evaluated script must carry both the new
        // text and the element id t1.
        awaitUi { webView.lastEvaluatedJavascript.contains("Hello") }
        assertTrue(webView.lastEvaluatedJavascript.contains("t1"))
    }

    @Test
    fun aLinkTheEditorAsksForOpens() {
        val editor = openEditor()
        editor.eventBus!!.post("editor.open.url", """{"url":"https://example.com/help"}""")
        // Polled because the link may open after posting returns. The started intent must be
        // ACTION_VIEW on the exact URL.
        awaitUi { shadowOf(editor).peekNextStartedActivity() != null }
        val opened = shadowOf(editor).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.com/help", opened.dataString)
    }

    @Test
    fun aCropOffersDeclineAndAcceptUntilTheEditorEndsIt() {
        val editor = openEditor()
        val webView = shadowOf(editor.findViewById<WebView>(R.id.webView))
        // Asks the page for its elements and answers with a single image, so the editor knows img1
        // before it is double-tapped.
        editor.onEventMainThread(Event("cmdRequestLayers"))
        webView.lastEvaluatedJavascriptCallback.onReceiveValue("""{"elements":[{"id":"img1","type":"image"}]}""")
        // The wait matters because the double-tap payload below carries only the id of img1, not
        // its type.
        awaitUi { editor.elements.isNotEmpty() }

        // A double tap on the image selects it and asks the page to crop it; the page starts the crop.
        editor.eventBus!!.post("editor.element.doubletapped", """[{"id":"img1"}]""")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(webView.lastEvaluatedJavascript.contains("crop"))
        editor.eventBus!!.post("editor.image.crop.start", """{"id":"img1"}""")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(editor.isCropping)
        // During the crop the element actions are exactly Decline then Accept, in that order.
        assertEquals(listOf(ElementActionType.Decline, ElementActionType.Accept), editor.actions.map { it.type })

        // The editor ends the crop: the element is selected again and its own actions come back.
        editor.eventBus!!.post("editor.image.crop.end", null)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(editor.isCropping)
        assertEquals("img1", editor.selectedElementId)
        assertEquals(listOf(ElementActionType.Crop), editor.actions.map { it.type })
    }
}
