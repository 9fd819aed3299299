/*
 * Checks that an editor whose design is deleted on the server while open closes without saving.
 * The test starts the backend, signs up a unique user, makes a one-page design and opens it in the
 * design editor. It reaches the EditorEventBus registered as the WebView's JavaScript interface
 * under EditorEventBus.NAME and posts page events on it. It deletes the design through the
 * repository before posting "project.design.removed".
 */
package com.dorderio.app.activity.main

import android.webkit.WebView
import com.dorderio.app.Dorderio
import com.dorderio.app.createActiveCompany
import com.dorderio.app.createDesign
import com.dorderio.app.network.MethodType
import com.dorderio.app.openDesignEditor
import com.dorderio.app.runMainLooperUntil
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.signUpAndSignIn
import com.dorderio.app.startBackendStandIn
import com.dorderio.app.utilities.getActiveCompanyIdBase
import com.dorderio.pdf.R
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The design editor's handlers brought in from the editors' pieces. */
@RunWith(RobolectricTestRunner::class)
class EditorsTest {
    @After
    fun tearDown() {
        signOutAndStopBackend()
    }

    /**
     * Runs the main looper until done returns true, passing null as runMainLooperUntil's first
     * argument.
     */
    private fun awaitUi(done: () -> Boolean) = runMainLooperUntil(null, done)

    /** The editor page reports the open design removed: the editor reads it again, finds it gone and closes unsaved. */
    @Test
    fun aDesignRemovedWhileOpenClosesTheEditorWithoutSaving() {
        startBackendStandIn()
        val designId = runBlocking {
            // nanoTime makes the address unique on each run, so sign-up does not clash with an
            // account made earlier.
            val email = "rm${System.nanoTime()}@example.com"
            signUpAndSignIn(email)
            createActiveCompany()
            val pages = JSONArray().put(JSONObject().put("id", 101).put("width", 1080).put("height", 1080).put("unit", "px"))
            createDesign("Flyer", pages).getLong("id").toString()
        }
        val app = RuntimeEnvironment.getApplication()
        val editor = openDesignEditor(designId)
        awaitUi { editor.project != null }

        val bridge = shadowOf(editor.findViewById<WebView>(R.id.webView)).getJavascriptInterface(EditorEventBus.NAME) as EditorEventBus
        bridge.post("editor.loaded", null)
        bridge.post("design.page.changed", """{"id":101,"elements":[]}""")
        // The delete comes before the event, so when the editor reads the design again it finds it
        // gone.
        runBlocking { Dorderio.repository.execute<JSONObject>("brand/companies/${getActiveCompanyIdBase()}/designs/$designId", method = MethodType.DELETE) }
        bridge.post("project.design.removed", null)
        awaitUi { editor.isFinishing }

        assertTrue(editor.isFinishing)
        assertTrue(editor.designRemoved)
        assertFalse(editor.designEdited)
        // No service was started on the way out, in step with designEdited being false.
        assertNull(shadowOf(app).nextStartedService)
    }
}
