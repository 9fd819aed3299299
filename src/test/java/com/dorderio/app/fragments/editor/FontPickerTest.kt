/*
 * Tests the font picker shown over a design editor. setUp starts the backend, signs up a fresh
 * user, creates a company and a one-page design (page 101), and waits for the editor's project.
 * showPicker then opens the picker for a current family and optional style, and waits until the
 * served fonts have loaded. The tests check the list order, the font sent to the page for element
 * t1, the explanation for an unserved family, that the current family keeps its style, and that a
 * picked font survives into the saved design after the editor exits.
 */
package com.dorderio.app.fragments.editor

import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.activity.main.EditorEventBus
import com.dorderio.app.activity.main.FontPickerScreenShower
import com.dorderio.app.network.EditorSaveService
import com.dorderio.app.awaitUi
import com.dorderio.app.createActiveCompany
import com.dorderio.app.createDesign
import com.dorderio.app.openDesignEditor
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.signUpAndSignIn
import com.dorderio.app.startBackendStandIn
import com.dorderio.core.util.clone
import com.dorderio.core.util.withArgs
import com.dorderio.core.util.withPreviewText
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The font picker over the design editor: it lists the served fonts, and a pick sets the selected text's font. */
@RunWith(RobolectricTestRunner::class)
class FontPickerTest {
    /**
     * Assigned anew in setUp before each test.
     */
    private lateinit var editor: DesignEditorActivity

    @Before
    fun setUp() = runBlocking {
        startBackendStandIn()
        signUpAndSignIn("font${System.nanoTime()}@example.com")
        createActiveCompany()
        val designId = createDesign("Flyer", JSONArray().put(JSONObject().put("id", 101))).getLong("id").toString()
        editor = openDesignEditor(designId)
        awaitUi { editor.project != null }
    }

    @After
    fun tearDown() = signOutAndStopBackend()

    private fun showPicker(currentFamily: String, currentStyle: String? = null): FontPicker {
        // clone carries the current family, withPreviewText the sample text, and withArgs the
        // style under argStyle, which may be null; FontPickerScreenShower is then invoked on the
        // editor to show the picker.
        FontPickerScreenShower(Screen.FONT_PICKER.create().clone(currentFamily).withPreviewText("Grand opening").withArgs("argStyle" to currentStyle))(editor)
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails unless exactly one picker is shown.
        val picker = editor.supportFragmentManager.fragments.filterIsInstance<FontPicker>().single()
        // Roboto is one of the served fonts, so its presence marks the list as loaded.
        awaitUi { picker.items.any { it.name == "Roboto" } }
        return picker
    }

    @Test
    fun aPickedFontIsSetOnTheSelectedText() {
        // Reports t1 as placed, which makes it the selected element that the picked font is
        // applied to.
        editor.onElementPlaced("t1")
        val picker = showPicker("Lora")
        // Lora, the current family, is expected last, after the served Nunito and Roboto.
        assertEquals(listOf("Nunito", "Roboto", "Lora"), picker.items.map { it.name })

        picker.onItemClick(picker.recyclerView, picker.items.indexOfFirst { it.name == "Roboto" })
        shadowOf(Looper.getMainLooper()).idle()

        val js = shadowOf(editor.findViewById<WebView>(R.id.webView)).lastEvaluatedJavascript
        assertTrue(js, js.contains("\"t1\""))
        // The script has the shape (\"t1\", {...}); the text after the id, minus the closing
        // parenthesis, is parsed as the element's properties.
        val font = JSONObject(js.substringAfter("\"t1\", ").removeSuffix(")")).getJSONObject("font")
        assertEquals("Roboto", font.getString("family"))
        // A family picked with no style given yields weight 400 and style normal.
        assertEquals(400, font.getInt("weight"))
        assertEquals("normal", font.getString("style"))
        assertTrue(editor.designEdited)

        // The editor page sets the font and reports its page (the bridge): leaving the editor saves it in the stand-in's design.
        val page = JSONObject().put("id", 101).put("elements", JSONArray().put(JSONObject().put("id", "t1").put("type", "text").put("font", font)))
        (shadowOf(editor.findViewById<WebView>(R.id.webView)).getJavascriptInterface(EditorEventBus.NAME) as EditorEventBus).post("design.page.changed", page.toString())
        shadowOf(Looper.getMainLooper()).idle()
        // exitEditor starts EditorSaveService; Robolectric only records that start, so the service
        // is built from the recorded intent and run by hand.
        editor.exitEditor()
        Robolectric.buildService(EditorSaveService::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedService).create().startCommand(0, 1)
        // The save is finished once the service no longer reports running.
        awaitUi { !EditorSaveService.isRunning() }
        // Reads page 101 back from the server to confirm the font was stored.
        val saved = runBlocking { Dorderio.repository.execute<JSONObject>("business/projects/${editor.projectId}/pages/101").data!! }
        assertEquals("Roboto", saved.getJSONArray("elements").getJSONObject(0).getJSONObject("font").getString("family"))
    }

    @Test
    fun aFontThatIsNotServedIsListedFirstAndExplainedWhenTapped() {
        // Missing Sans is not a served font, and the list shows it first.
        val picker = showPicker("Missing Sans")
        assertEquals("Missing Sans", picker.items.first().name)

        // Tapping it opens a dialog whose message begins by naming the family as unknown, instead
        // of sending a font to the page.
        picker.onItemClick(picker.recyclerView, 0)
        shadowOf(Looper.getMainLooper()).idle()

        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
        assertTrue(message, message.startsWith("The font Missing Sans is unknown."))
    }

    /** The text's own family tapped keeps the text's style. */
    @Test
    fun theTextsOwnFamilyTappedKeepsItsStyle() {
        editor.onElementPlaced("t1")
        // The current style is Italic; picking Lora again must keep it, sent in lowercase as
        // italic.
        val picker = showPicker("Lora", "Italic")

        picker.onItemClick(picker.recyclerView, picker.items.indexOfFirst { it.name == "Lora" })
        shadowOf(Looper.getMainLooper()).idle()

        val js = shadowOf(editor.findViewById<WebView>(R.id.webView)).lastEvaluatedJavascript
        assertEquals("italic", JSONObject(js.substringAfter("\"t1\", ").removeSuffix(")")).getJSONObject("font").getString("style"))
    }
}
