/*
 * Exercises two editor handlers on a freshly made one-page design. Each test signs in through
 * setUp, builds the design with newDesign, and waits until the editor's project is loaded. The
 * background-removal test answers the WebView's script callback by hand with a generated photo. It
 * then reads the result URL out of the next evaluated script and checks the image's corner pixel.
 * The layers test adds an element directly and runs the delete action on it.
 */
package com.dorderio.app.activity.main

import android.os.Looper
import android.webkit.WebView
import com.dorderio.app.AppEnvironment
import com.dorderio.app.awaitUi
import com.dorderio.app.createActiveCompany
import com.dorderio.app.createDesign
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementType
import com.dorderio.app.openDesignEditor
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.app.utilities.currentUserHash
import com.dorderio.app.utilities.currentUserToken
import com.dorderio.app.utilities.getActiveCompanyIdBase
import com.dorderio.core.util.newIntentForClass
import com.dorderio.pdf.R
import kotlinx.coroutines.runBlocking
import okhttp3.Credentials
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
import java.net.HttpURLConnection
import java.net.URL
import javax.imageio.ImageIO

/** The editors' handlers. */
@RunWith(RobolectricTestRunner::class)
class EditorHandlersTest {
    @Before
    fun setUp() = runBlocking { startBackendSignedIn("handlers") }

    @After
    fun tearDown() = signOutAndStopBackend()

    /**
     * Makes an active company and one 1080 by 1080 page. It returns the new design's id as a
     * string, the form the editors' "argProjectId" extra takes.
     */
    private fun newDesign(): String = runBlocking {
        createActiveCompany()
        createDesign("Flyer", JSONArray().put(JSONObject().put("id", 701).put("width", 1080).put("height", 1080))).getLong("id").toString()
    }

    /** A photo's background is removed on the stand-in and the page's image takes the transparent copy. */
    @Test
    fun aPhotosBackgroundIsRemovedIntoTheImage() {
        val editor = openDesignEditor(newDesign())
        awaitUi { editor.project != null }
        val webView = shadowOf(editor.findViewById<WebView>(R.id.webView))
        editor.startBackRemoval("img1")
        // Replies to the script the editor last evaluated, as the page would. The reply carries
        // the id passed to startBackRemoval and the drawn photo as its source.
        webView.lastEvaluatedJavascriptCallback.onReceiveValue(JSONObject().put("id", "img1").put("src", drawnPhoto()).toString())

        awaitUi { webView.lastEvaluatedJavascript.orEmpty().contains("_bgr.png") }
        // The backslashes are removed first because the URL sits escaped inside the script text.
        // The regex then takes the first http or https address ending in _bgr.png.
        val output = Regex("https?://[^'\"]*_bgr\\.png").find(webView.lastEvaluatedJavascript.replace("\\", ""))!!.value
        // Shifting the ARGB value right by 24 leaves only its alpha byte, so 0 means the top-left
        // pixel is fully transparent.
        assertEquals(0, ImageIO.read(URL(output)).getRGB(0, 0) ushr 24)
        assertTrue(editor.designEdited)
    }

    /** The layers editor's delete drops the deleted layers and marks the design changed. */
    @Test
    fun theLayersEditorDeletesTheSelection() {
        val intent = RuntimeEnvironment.getApplication().newIntentForClass(EdgelessEditorActivity::class.java, "argProjectId" to newDesign())
        val editor = Robolectric.buildActivity(EdgelessEditorActivity::class.java, intent).setup().get()
        awaitUi { editor.project != null }
        val text = EditorElement("e1", ElementType.text)
        editor.elements += text

        // The action is invoked with false. Idling the main looper afterwards runs any work it
        // posted before the asserts read the elements and the edited flag.
        ProcessElementActionDelete(editor, listOf(text))(false)
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(editor.elements.isEmpty())
        assertTrue(editor.designEdited)
    }

    /**
     * Posts a prompt and size to the company's ai endpoint, using basic auth built from the
     * current token and hash. It returns the raw response body as text, and the test uses that
     * directly as the image source.
     */
    private fun drawnPhoto(): String = (URL(AppEnvironment.apiBaseUrl() + "brand/companies/${getActiveCompanyIdBase()}/ai").openConnection() as HttpURLConnection).run {
        requestMethod = "POST"
        doOutput = true
        setRequestProperty("Authorization", Credentials.basic(currentUserToken!!, currentUserHash!!))
        outputStream.write("""{"prompt": "a fox", "size": "96x96"}""".toByteArray())
        inputStream.readBytes().decodeToString()
    }
}
