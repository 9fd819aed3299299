/*
 * Starts a signed-in backend with an active company, creates a one-page 800x600 px design and
 * opens ResizeActivity on it. Once the CustomFormat screen is shown, it posts the format a
 * custom-size dialog sends. It then waits for the editor to be started and reads back, by the id
 * in the editor's extras, the design the resize produced. tearDown signs out and stops the backend
 * after each test.
 */
package com.dorderio.app.activity

import com.dorderio.app.Dorderio
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.createActiveCompany
import com.dorderio.app.createDesign
import com.dorderio.app.fragments.create.CustomFormat
import com.dorderio.app.model.Event
import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.runMainLooperUntil
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.app.utilities.getActiveCompanyIdBase
import com.dorderio.core.util.newIntentForClass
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

/** A design resized to another size becomes a resized copy on the backend, opened in the editor. */
@RunWith(RobolectricTestRunner::class)
class ResizeTest {
    @Before
    fun setUp() = runBlocking {
        // The backend must be running and signed in before createActiveCompany can create the
        // company the designs belong to.
        startBackendSignedIn("rs")
        createActiveCompany()
    }

    @After
    fun tearDown() {
        signOutAndStopBackend()
    }

    @Test
    fun resizesACopyOfTheDesign() {
        // A single page of 800x600 px, so every size checked later comes from the picked format.
        val design = runBlocking { createDesign("Poster", JSONArray().put(JSONObject().put("width", 800).put("height", 600).put("unit", "px"))) }
        // The whole design travels as its JSON string, and the editor page is passed as 1.
        val intent = RuntimeEnvironment.getApplication().newIntentForClass(ResizeActivity::class.java,
            "argProject" to design.toString(), "argEditorCurrentPage" to 1)
        val activity = Robolectric.buildActivity(ResizeActivity::class.java, intent).setup().get()
        // Polls the main looper until the CustomFormat fragment is added. The assertion after it
        // fails if the wait gave up.
        runMainLooperUntil(null) { activity.supportFragmentManager.fragments.any { it is CustomFormat } }
        assertTrue(activity.supportFragmentManager.fragments.any { it is CustomFormat })

        // The size the custom-size dialog sends.
        Event("cmdFormatSelected", id = activity.hashCode(), data = LayoutFormat().apply { width = 1080f; height = 1920f; unit = "px"; custom = true }).send()
        // The event carries the activity's hashCode as its id. The editor is started
        // asynchronously after it, hence the poll.
        runMainLooperUntil(null) { shadowOf(activity).peekNextStartedActivity() != null }
        val editor = shadowOf(activity).nextStartedActivity
        assertEquals(DesignEditorActivity::class.java.name, editor.component!!.className)

        val copy = runBlocking {
            // The design is looked up under the active company by the argProjectId the editor was
            // started with.
            Dorderio.repository.execute<JSONObject>("brand/companies/${getActiveCompanyIdBase()}/designs/${editor.getStringExtra("argProjectId")}").data!!
        }
        // The title is kept, the first page takes the format's 1080 width, and custom_format
        // records the 1920 height.
        assertEquals("Poster", copy.getString("title"))
        assertEquals(1080, copy.getJSONArray("pages").getJSONObject(0).getInt("width"))
        assertEquals(1920, copy.getJSONObject("custom_format").getInt("height"))
    }
}
