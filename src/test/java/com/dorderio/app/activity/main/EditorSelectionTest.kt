/*
 * Checks that a script passed to the layers editor in the argOnPageChangedJsStringToRun extra runs
 * when a save begins. The test makes a one-page design and opens EdgelessEditorActivity with the
 * extra. It waits for the project, then posts "design.save" on the editor's bus and idles the
 * looper. Afterwards the WebView's last evaluated script must be exactly the one given.
 */
package com.dorderio.app.activity.main

import android.os.Looper
import android.webkit.WebView
import com.dorderio.app.awaitUi
import com.dorderio.app.createActiveCompany
import com.dorderio.app.createDesign
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.core.util.newIntentForClass
import com.dorderio.pdf.R
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The layers editor's save: a script asked for on the page change runs once, during a save, and the page reloads. */
@RunWith(RobolectricTestRunner::class)
class EditorSelectionTest {
    @Before
    fun setUp() = runBlocking { startBackendSignedIn("edgeless-save") }

    @After
    fun tearDown() = signOutAndStopBackend()

    @Test
    fun aPendingPageChangeScriptRunsOnceDuringASave() {
        val designId = runBlocking {
            createActiveCompany()
            createDesign("Flyer", JSONArray().put(JSONObject().put("id", 801).put("width", 1080).put("height", 1080))).getLong("id")
        }
        val intent = RuntimeEnvironment.getApplication().newIntentForClass(EdgelessEditorActivity::class.java,
            "argProjectId" to designId.toString(), "argOnPageChangedJsStringToRun" to "selectPage(2)")
        val editor = Robolectric.buildActivity(EdgelessEditorActivity::class.java, intent).setup().get()
        awaitUi { editor.project != null }
        val webView = shadowOf(editor.findViewById<WebView>(R.id.webView))

        // The save starts (ShowProgressListener marks it): the script runs.
        editor.eventBus!!.post("design.save", null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("selectPage(2)", webView.lastEvaluatedJavascript)
        // Both the field and the intent extra are cleared. A later save, or a recreated activity
        // reading its intent, therefore finds no script to run a second time.
        assertNull(editor.pendingJsFromChangePage)
        assertFalse(editor.intent.hasExtra("argOnPageChangedJsStringToRun"))
        assertTrue(editor.isLoading)
    }
}
