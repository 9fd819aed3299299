/*
 * Drives the AI text pull-out end to end. An editor activity is opened on a new design with text
 * element t1 selected, and the brand kit texts screen, in editor-assets context, opens the
 * pull-out through its add menu. Generating with an empty prompt must set a must-not-be-empty
 * error on the prompt field. A real prompt must produce result rows, and tapping the first row
 * must send its title-cased text to the editor's WebView for t1 and store it on the selected
 * element. setUp runs in a fixed order: image provider, signed-in backend, active company, then
 * online mode.
 */
package com.dorderio.app.fragments.editor

import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import com.dorderio.app.Screen
import com.dorderio.app.awaitUi
import com.dorderio.app.createActiveCompany
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.fragments.library.BrandKitTexts
import com.dorderio.app.goOnline
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.createDesign
import com.dorderio.app.activity.main.EdgelessEditorActivity
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementType
import com.dorderio.core.util.newIntentForClass
import android.webkit.WebView
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.pdf.R
import com.squareup.picasso.PicassoProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The AI write pull-out, opened from the brand kit's texts: texts written by the stand-in from a prompt, one put in the editor's selected text element. */
@RunWith(RobolectricTestRunner::class)
class AiTextTest {
    @Before
    fun setUp() = runBlocking {
        // Created first so that the screens below have an image-loading provider.
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
        startBackendSignedIn("ai")
        createActiveCompany()
        goOnline()
    }

    @After
    fun tearDown() = signOutAndStopBackend()

    @Test
    fun aTextWrittenFromAPromptGoesToTheTextElementAndAnEmptyPromptIsRefused() {
        // An editor open on a design, its text element t1 selected.
        val designId = runBlocking { createDesign("Flyer", JSONArray().put(JSONObject().put("id", 701).put("width", 1080).put("height", 1080))).getLong("id") }
        // The design id reaches the editor as a string under "argProjectId" in the launching
        // intent.
        val editor = Robolectric.buildActivity(EdgelessEditorActivity::class.java, RuntimeEnvironment.getApplication().newIntentForClass(EdgelessEditorActivity::class.java, "argProjectId" to designId.toString())).setup().get()
        awaitUi { editor.project != null }
        // The selection is set directly rather than through the page; the chosen text must land in
        // this element.
        editor.selectedElements = mutableListOf(EditorElement("t1", ElementType.text))
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        val texts = Screen.BRAND_KIT_TEXTS.create() as BrandKitTexts
        // The brand kit context is passed as its enum ordinal, so this value depends on
        // BrandKitContext's declaration order.
        texts.arguments = Bundle().apply { putInt("argBrandKitContext", BrandKitContext.EDITOR_USER_ASSETS.ordinal) }
        activity.showFragment(texts)
        awaitUi { texts.view != null }

        // The TEXT asset type in the add menu is the path that opens the pull-out, which is then
        // awaited among the activity's fragments.
        texts.showAddMenu("ADD_EXTRA", BrandKitAssetType.TEXT)
        awaitUi { activity.supportFragmentManager.fragments.any { it is PullOutAiText && it.view != null } }
        val aiText = activity.supportFragmentManager.fragments.filterIsInstance<PullOutAiText>().single()
        val prompt = aiText.requireView().findViewById<EditText>(R.id.etPrompt)

        // This click happens while the prompt is still empty, so it checks the refusal path and no
        // results are awaited.
        aiText.requireView().findViewById<android.view.View>(R.id.bGenerate).performClick()
        assertEquals(activity.getString(R.string.must_not_be_empty), prompt.error?.toString())

        prompt.setText("fresh bread every morning")
        aiText.requireView().findViewById<android.view.View>(R.id.bGenerate).performClick()
        val results = aiText.requireView().findViewById<LinearLayout>(R.id.llResults)
        awaitUi { results.childCount > 0 }
        // The view model holds "Fresh bread every morning.", while the editor later receives
        // "Fresh Bread Every Morning", so both forms are checked.
        assertTrue(aiText.viewModel.texts.value.contains("Fresh bread every morning."))

        results.getChildAt(0).performClick()
        val js = shadowOf(editor.findViewById<WebView>(R.id.webView))
        // orEmpty keeps the wait running while no script has been evaluated yet.
        awaitUi { js.lastEvaluatedJavascript.orEmpty().contains("Fresh Bread Every Morning") }
        assertTrue(js.lastEvaluatedJavascript.contains("t1"))
        assertEquals("Fresh Bread Every Morning", editor.selectedElements.single().text)
    }
}
