package com.dorderio.app.activity

import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import com.dorderio.app.Dorderio
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.awaitUi
import com.dorderio.app.createActiveCompany
import com.dorderio.app.createDesign
import com.dorderio.app.fragments.template.PickTemplateFlow
import com.dorderio.app.fragments.template.Templates
import com.dorderio.app.openDesignEditor
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.signUpAndSignIn
import com.dorderio.app.startBackendStandIn
import com.dorderio.pdf.R
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import android.webkit.WebView
import com.dorderio.app.activity.main.EditorEventBus
import com.dorderio.app.model.Event
import de.greenrobot.event.EventBus
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The design editor's actions: More's change template, which puts the picked template's page in place of the page
 * shown, and the print step's image quality check.
 */
@RunWith(RobolectricTestRunner::class)
class ChangeTemplateTest {
    /**
     * Set in setUp to the created design's id as a string, for building the server paths and
     * opening the editor.
     */
    private lateinit var designId: String

    @Before
    fun setUp() = runBlocking {
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
        startBackendStandIn()
        signUpAndSignIn("ct${System.nanoTime()}@example.com")
        createActiveCompany()
        // Two 1080 by 1080 pages; only the second, with id 102, has content.
        val pages = JSONArray().put(JSONObject().put("id", 101).put("width", 1080).put("height", 1080))
            .put(JSONObject().put("id", 102).put("width", 1080).put("height", 1080).put("content", "<svg/>"))
        designId = createDesign("Poster", pages).getLong("id").toString()
    }

    @After
    fun tearDown() = signOutAndStopBackend()

    @Test
    fun moreChangesThePagesTemplate() {
        // A design of the workspace made from a restricted template (in a workspace only those offer a change).
        val editor = openDesignEditor(designId, "argTemplate" to JSONObject().put("id", 101).put("name", "Summer sale").toString())
        awaitUi { editor.project != null }
        // currentPage 2 leads to an index extra of 1 in the picker request, so here the page
        // number is one above the zero-based index, and index 1 is page 102.
        editor.currentPage = 2

        // More (the third action of the top bar), then the dialog's Change template.
        fun walk(node: SemanticsNode): List<SemanticsNode> =
            listOfNotNull(node.takeIf { SemanticsActions.OnClick in it.config }) + node.children.flatMap(::walk)
        val top = editor.findViewById<ComposeView>(R.id.topBar)
        // The ComposeView's first child is its root, whose semantics tree is searched; the OnClick
        // action is invoked directly rather than by a touch.
        walk((top.getChildAt(0) as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode)[2].config[SemanticsActions.OnClick].action!!.invoke()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val pick = shadowOf(editor).nextStartedActivityForResult
        // The picker is expected to be started for result with request code 9100 and the
        // EDITOR_CHANGE_TEMPLATE flow.
        assertEquals(9100, pick.requestCode)
        assertEquals(PickTemplateActivity::class.java.name, pick.intent.component!!.className)
        assertEquals(PickTemplateFlow.EDITOR_CHANGE_TEMPLATE, pick.intent.getSerializableExtra("argPickTemplateFlowType"))
        assertEquals(1, pick.intent.getIntExtra("index", -1))

        // The picker lists the templates; "New arrivals" replaces page 2 and brings the editor back.
        val picker = Robolectric.buildActivity(PickTemplateActivity::class.java, pick.intent).setup().get()
        fun templates() = picker.supportFragmentManager.fragments.filterIsInstance<Templates>().firstOrNull()
        // Gives no rows until the Templates fragment exists and has a view.
        fun rows() = templates()?.takeIf { it.view != null }?.recyclerView?.let { list -> (0 until list.childCount).map { list.getChildAt(it) } }.orEmpty()
        awaitUi { rows().any { it.findViewById<TextView>(R.id.tvName).text == "New arrivals" } }
        // Drains every intent started while the picker loaded, so the peek below only sees what
        // the row click starts.
        while (shadowOf(picker).nextStartedActivity != null) Unit
        rows().first { it.findViewById<TextView>(R.id.tvName).text == "New arrivals" }.performClick()
        awaitUi { shadowOf(picker).peekNextStartedActivity() != null }

        val page = runBlocking { Dorderio.repository.execute<JSONObject>("business/projects/$designId/pages/102").data!! }
        // Page 102 keeps its id while its content now holds the picked template's {{headline}}
        // placeholder.
        assertTrue(page.getString("content").contains("{{headline}}"))
        assertEquals(102L, page.getLong("id"))
        assertEquals(DesignEditorActivity::class.java.name, shadowOf(picker).nextStartedActivity.component!!.className)
    }

    @Test
    fun thePrintStepsImageCheckReportsWhetherEveryImageIsGoodEnough() {
        // Collects the value of each cmdCheckImageQualityFinished event.
        val finished = mutableListOf<Any?>()
        val listener = object {
            @Suppress("unused")
            fun onEventMainThread(event: Event) {
                if (event.command == "cmdCheckImageQualityFinished") finished += event.value
            }
        }
        EventBus.getDefault().register(listener)
        val editor = openDesignEditor(designId)
        awaitUi { editor.project != null }

        Event("cmdCheckImageQuality").post()
        shadowOf(Looper.getMainLooper()).idle()
        val webView = editor.findViewById<WebView>(R.id.webView)
        // Posting cmdCheckImageQuality makes the editor evaluate JavaScript that calls
        // check_images_quality in its WebView.
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("check_images_quality"))

        // The editor page checks two images, one at a time; the check ends with the last answer.
        val bridge = shadowOf(webView).getJavascriptInterface(EditorEventBus.NAME) as EditorEventBus
        bridge.post("design.image.checkQuality.start", """{"id":"a"}""")
        bridge.post("design.image.checkQuality.start", """{"id":"b"}""")
        bridge.post("design.image.checkQuality.result", """{"id":"a","isAcceptable":true}""")
        shadowOf(Looper.getMainLooper()).idle()
        // With one of the two started checks answered, no finished event may have arrived yet.
        assertEquals(emptyList<Any?>(), finished)
        bridge.post("design.image.checkQuality.result", """{"id":"b","isAcceptable":false}""")
        shadowOf(Looper.getMainLooper()).idle()
        EventBus.getDefault().unregister(listener)

        // Image b was not acceptable, so the single finished value is false and the editor no
        // longer counts a check as running.
        assertEquals(listOf<Any?>(false), finished)
        assertFalse(editor.imageQualityCheckInProgress)
    }
}
