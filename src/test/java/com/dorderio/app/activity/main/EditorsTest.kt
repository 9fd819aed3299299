package com.dorderio.app.activity.main

import android.os.Looper
import android.webkit.WebView
import com.dorderio.app.AppEnvironment
import com.dorderio.app.Dorderio
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.clearUserSession
import com.dorderio.app.utilities.getActiveCompanyIdBase
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.saveUserSession
import com.dorderio.app.utilities.setActiveCompany
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.backend.BackendStandIn
import com.dorderio.core.util.newIntentForClass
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The design editor's handlers brought in from the editors' pieces. */
@RunWith(RobolectricTestRunner::class)
class EditorsTest {
    @After
    fun tearDown() {
        clearUserSession()
        BackendStandIn.stop()
        System.clearProperty(AppEnvironment.SERVER_PROPERTY)
    }

    private fun awaitUi(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** The editor page reports the open design removed: the editor reads it again, finds it gone and closes unsaved. */
    @Test
    fun aDesignRemovedWhileOpenClosesTheEditorWithoutSaving() {
        System.setProperty(AppEnvironment.SERVER_PROPERTY, BackendStandIn.start(port = 0))
        val designId = runBlocking {
            val email = "rm${System.nanoTime()}@example.com"
            Dorderio.repository.request("business/users", newJsonObject().put("email", email).put("password", "secret").toRequestBody())
            saveUserSession(Dorderio.userRepository.login(null, null, null, null, "", email, "secret").data!!)
            setActiveCompany(Dorderio.repository.execute<JSONObject>("brand/companies", newJsonObject().put("name", "Acme").toRequestBody()).data!!)
            val pages = JSONArray().put(JSONObject().put("id", 101).put("width", 1080).put("height", 1080).put("unit", "px"))
            Dorderio.repository.execute<JSONObject>(
                "brand/companies/${getActiveCompanyIdBase()}/designs",
                newJsonObject().put("title", "Flyer").put("pages", pages).toRequestBody()
            ).data!!.getLong("id").toString()
        }
        val app = RuntimeEnvironment.getApplication()
        val intent = app.newIntentForClass(DesignEditorActivity::class.java, "argProjectId" to designId)
        val editor = Robolectric.buildActivity(DesignEditorActivity::class.java, intent).setup().get()
        awaitUi { editor.project != null }

        val bridge = shadowOf(editor.findViewById<WebView>(R.id.webView)).getJavascriptInterface(EditorEventBus.NAME) as EditorEventBus
        bridge.post("editor.loaded", null)
        bridge.post("design.page.changed", """{"id":101,"elements":[]}""")
        runBlocking { Dorderio.repository.execute<JSONObject>("brand/companies/${getActiveCompanyIdBase()}/designs/$designId", method = MethodType.DELETE) }
        bridge.post("project.design.removed", null)
        awaitUi { editor.isFinishing }

        assertTrue(editor.isFinishing)
        assertTrue(editor.designRemoved)
        assertFalse(editor.designEdited)
        assertNull(shadowOf(app).nextStartedService)
    }
}
