/*
 * Opens EdgelessEditorActivity on a new one-page design and checks what a single "editor.loaded"
 * message does. The editor must become ready and send a new page request, whose answer, read off
 * the shadowed WebView's last callback, fills the layer list. The backend is started inside the
 * test body rather than in a @Before method, and tearDown signs out and stops it.
 */
package com.dorderio.app.activity

import android.os.Looper
import android.webkit.WebView
import com.dorderio.app.activity.main.EdgelessEditorActivity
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
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The layers editor: once its page has loaded, the design's elements are listed as layers. */
@RunWith(RobolectricTestRunner::class)
class EdgelessLoadedTest {
    @After
    fun tearDown() = signOutAndStopBackend()

    @Test
    fun theLoadedPageListsItsLayers() {
        val designId = runBlocking {
            startBackendSignedIn("edgelessloaded")
            createActiveCompany()
            createDesign("Card", JSONArray().put(JSONObject().put("id", 702).put("width", 1080).put("height", 1080))).getLong("id")
        }
        val intent = RuntimeEnvironment.getApplication().newIntentForClass(EdgelessEditorActivity::class.java, "argProjectId" to designId.toString())
        val editor = Robolectric.buildActivity(EdgelessEditorActivity::class.java, intent).setup().get()
        awaitUi { editor.project != null }
        val webView = shadowOf(editor.findViewById<WebView>(R.id.webView))
        // Kept so the wait below can tell the request sent on load apart from any request made
        // while the editor was opening.
        val before = webView.lastEvaluatedJavascriptCallback

        editor.eventBus!!.post("editor.loaded", null)
        awaitUi { editor.isReady && webView.lastEvaluatedJavascriptCallback !== before }
        webView.lastEvaluatedJavascriptCallback.onReceiveValue("""{"elements":[{"id":"t1","type":"text"},{"id":"bg","type":"background"}]}""")
        shadowOf(Looper.getMainLooper()).idle()

        // Both elements, the background included, are listed in the page's order, and one load
        // counts as one open in pageInfo.
        assertEquals(listOf("t1", "bg"), editor.layers.map { it.id })
        assertEquals(1, editor.pageInfo!!.openCount)
    }
}
