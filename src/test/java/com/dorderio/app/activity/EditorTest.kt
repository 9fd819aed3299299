/*
 * Tests DesignEditorActivity under Robolectric against the backend started in setUp. Each test
 * signs up a new account, creates a company and a two-page design, opens the editor and waits for
 * its project. The page's part is played by posting on the EditorEventBus interface installed on
 * the WebView. Results are read from the shadowed WebView's last URL and script, from started
 * activities and services, from toasts, and from the backend through Dorderio.repository. Recorded
 * save and download intents are run by hand with Robolectric.buildService, and the bars are
 * clicked through their Compose semantics nodes.
 */
package com.dorderio.app.activity

import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import android.webkit.WebView
import com.dorderio.app.AppEnvironment
import com.dorderio.app.Dorderio
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.activity.main.DesignEditorWebViewClient
import com.dorderio.app.activity.main.EditorEventBus
import com.dorderio.app.createActiveCompany
import com.dorderio.app.createDesign
import com.dorderio.app.fragments.QrCode
import com.dorderio.app.fragments.editor.PullOutAnimations
import com.dorderio.app.model.Event
import com.dorderio.app.model.Media
import com.dorderio.app.model.Size
import com.dorderio.app.network.DownloadProjectService
import com.dorderio.app.network.EditorSaveService
import com.dorderio.app.openDesignEditor
import com.dorderio.app.runMainLooperUntil
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.signUpAndSignIn
import com.dorderio.app.startBackendStandIn
import com.dorderio.app.ui.compose.editor.EditorBottomBarAction
import com.dorderio.app.network.MethodType
import com.dorderio.app.network.NetworkUtils
import com.dorderio.app.utilities.appPreferences
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.base.getPreferences
import com.dorderio.pdf.R
import com.google.android.material.textfield.TextInputLayout
import de.greenrobot.event.EventBus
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The web editor: a design opened the way the app opens it, its pages loaded, and a page the editor changed saved. */
@RunWith(RobolectricTestRunner::class)
class EditorTest {
    private lateinit var designId: String
    /**
     * Kept for the logout test, which writes it into preferences so the editor can sign in again.
     */
    private lateinit var email: String

    @Before
    fun setUp() = runBlocking {
        startBackendStandIn()
        email = "ed${System.nanoTime()}@example.com"
        signUpAndSignIn(email)
        createActiveCompany()
        // Page 101 is 1080 × 1080 and page 102 is 1080 × 1920. The video and reread tests depend
        // on page 101's size.
        val pages = JSONArray().put(JSONObject().put("id", 101).put("width", 1080).put("height", 1080).put("unit", "px"))
            .put(JSONObject().put("id", 102).put("width", 1080).put("height", 1920).put("unit", "px"))
        designId = createDesign("Poster", pages).getLong("id").toString()
    }

    @After
    fun tearDown() {
        signOutAndStopBackend()
    }

    private fun awaitUi(done: () -> Boolean) = runMainLooperUntil(null, done)

    @Test
    fun opensTheDesignsPagesAndSavesWhatTheEditorChanged() {
        val app = RuntimeEnvironment.getApplication()
        val editor = openDesignEditor(designId, "argFolderId" to 0L)
        awaitUi { editor.project != null }

        // Page ids come back in the order they were created, and the editor title is the design's
        // name.
        assertEquals(listOf(101L, 102L), editor.project!!.pages.map { it.id })
        assertEquals("Poster", editor.title.toString())
        val webView = editor.findViewById<WebView>(R.id.webView)
        assertEquals("${AppEnvironment.baseUrl}editor/?id=$designId", shadowOf(webView).lastLoadedUrl)

        // The editor page reports a changed page through the bridge, then the user leaves the editor.
        val bridge = shadowOf(webView).getJavascriptInterface(EditorEventBus.NAME) as EditorEventBus
        bridge.post("editor.loaded", null)
        bridge.post("design.page.changed", """{"id":102,"elements":[{"id":"e1","type":"text"}]}""")
        shadowOf(Looper.getMainLooper()).idle()
        // A page change from the bridge marks the design as edited. Here back finishes at once and
        // leaves the save to EditorSaveService.
        assertTrue(editor.designEdited)
        editor.onBackPressedDispatcher.onBackPressed()
        assertTrue(editor.isFinishing)

        val save = shadowOf(app).nextStartedService
        assertEquals(EditorSaveService::class.java.name, save.component!!.className)
        Robolectric.buildService(EditorSaveService::class.java, save).create().startCommand(0, 1)
        awaitUi { !EditorSaveService.isRunning() }

        val saved = runBlocking { Dorderio.repository.execute<JSONObject>("business/projects/$designId/pages/102").data!! }
        assertEquals("e1", saved.getJSONArray("elements").getJSONObject(0).getString("id"))
        // The queue is empty after the save intent, so leaving the editor started no other
        // service.
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun aLoadErrorWhileTheEditorPageReloadsClosesTheEditor() {
        val editor = openDesignEditor(designId, "argFolderId" to 0L)
        awaitUi { editor.project != null }
        val webView = editor.findViewById<WebView>(R.id.webView)
        val bridge = shadowOf(webView).getJavascriptInterface(EditorEventBus.NAME) as EditorEventBus
        // Loaded followed by loading leaves the editor in a reload, and a load error in that state
        // must finish the activity.
        bridge.post("editor.loaded", null)
        bridge.post("editor.loading", null)
        shadowOf(Looper.getMainLooper()).idle()

        editor.handleLoadError(shadowOf(webView).lastLoadedUrl, "offline", -2)
        assertTrue(editor.isFinishing)
    }

    @Test
    fun aDesignTheBackendDoesNotHaveClosesTheEditor() {
        // No design with this id was created, so the load fails: the editor finishes with a toast
        // and never loads the page URL.
        val editor = openDesignEditor("999999")
        awaitUi { editor.isFinishing }

        assertTrue(editor.isFinishing)
        assertNull(editor.project)
        assertEquals(editor.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(editor.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun aPageTheBackendRefusesIsReportedAndTheOthersAreSaved() {
        val failed = mutableListOf<String?>()
        // A plain object registered on the default EventBus, which finds onEventMainThread by its
        // name, hence the unused suppression. It keeps only the text of cmdEditorSaveFailed
        // events.
        val listener = object {
            @Suppress("unused")
            fun onEventMainThread(event: Event) {
                if (event.command == "cmdEditorSaveFailed") failed += event.text
            }
        }
        EventBus.getDefault().register(listener)
        // Page 101 exists and gets the name Cover. Page 999 was never created, so its save is
        // refused.
        val pages = JSONArray().put(JSONObject().put("id", 101).put("name", "Cover")).put(JSONObject().put("id", 999))
        // The service is started straight from its intent, with no editor open.
        val save = EditorSaveService.createIntent(RuntimeEnvironment.getApplication(), designId, pages)
        Robolectric.buildService(EditorSaveService::class.java, save).create().startCommand(0, 1)
        awaitUi { failed.isNotEmpty() }
        EventBus.getDefault().unregister(listener)

        // There is exactly one failure event for the whole save, and it carries the design id,
        // while page 101 is still stored under its new name.
        assertEquals(listOf(designId), failed)
        val cover = runBlocking { Dorderio.repository.execute<JSONObject>("business/projects/$designId/pages/101").data!! }
        assertEquals("Cover", cover.getString("name"))
    }

    @Test
    fun aPageWhoseSaveFailedGoesWithTheNextSave() {
        val app = RuntimeEnvironment.getApplication()
        val editor = openDesignEditor(designId, "argFolderId" to 0L)
        awaitUi { editor.project != null }
        // Page 999 does not exist on the backend, so the save started here fails.
        editor.onPageChanged(JSONObject().put("id", 999).put("name", "Back"))
        // With the change queued, performSave returns true and an EditorSaveService intent is
        // among the started services.
        assertTrue(editor.performSave())
        val save = generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == EditorSaveService::class.java.name }
        Robolectric.buildService(EditorSaveService::class.java, save).create().startCommand(0, 1)
        awaitUi { ShadowToast.getTextOfLatestToast() == editor.getString(R.string.something_went_wrong) }

        // After the failure the page is still in editedPages under key 999L with its name, so the
        // next save sends it again.
        assertEquals("Back", editor.editedPages[999L]?.optString("name"))
    }

    @Test
    fun aPickedVideoIsPlacedCentredOnThePageThroughTheBridge() {
        val editor = openDesignEditor(designId)
        awaitUi { editor.project != null }

        // A 1920 × 960 video on page 101 (1080 × 1080). Scaled to 1080 wide it is 540 high, and
        // centred its top sits at (1080 − 540) / 2 = 270, as the asserts below expect.
        val video = Media(Media.typeOnlineUrl).apply {
            url = "https://localhost/v/clip.mp4"
            size = Size(1920, 960)
        }
        // The target string is the editor's hashCode, the same value the audio test finds in the
        // picker intent's "item" extra.
        Event("cmdMediaSelected", media = video, mediaPickingFlow = MediaPickingFlow.EDITOR_VIDEO, target = editor.hashCode().toString()).post()
        shadowOf(Looper.getMainLooper()).idle()

        val js = shadowOf(editor.findViewById<WebView>(R.id.webView)).lastEvaluatedJavascript
        assertTrue(js, js.startsWith("AppBridge.design.create(\"video\", "))
        // The parameters are the JSON after the first ", " in the script, with the closing
        // parenthesis removed.
        val params = JSONObject(js.substringAfter(", ").removeSuffix(")"))
        assertEquals("https://localhost/v/clip.mp4", params.getString("src"))
        assertEquals(1080.0, params.getJSONObject("size").getDouble("width"), 0.0)
        assertEquals(270.0, params.getJSONObject("position").getDouble("y"), 0.0)
    }

    @Test
    fun aVideoWhoseSourceThePageReplacedTakesItListsItsActionsAndIsDeselected() {
        val editor = openEditor()
        val webView = editor.findViewById<WebView>(R.id.webView)
        val bridge = shadowOf(webView).getJavascriptInterface(EditorEventBus.NAME) as EditorEventBus
        bridge.post("design.page.changed", """{"id":101,"elements":[{"id":"v1","type":"video"}]}""")
        // v1 is selected when its new source arrives, and the last script must then contain
        // deselect_all.
        editor.selectedElementId = "v1"
        bridge.post("design.video.source.updated", """{"id":"v1","source":{"url":"https://localhost/v/new.mp4"},"thumbnail":"https://localhost/v/new.jpg"}""")
        // Waits for the element actions, after which the video's url and thumbUrl must hold the
        // new source and thumbnail.
        awaitUi { editor.elementItems.isNotEmpty() }
        val video = editor.elements.single()
        assertEquals("https://localhost/v/new.mp4" to "https://localhost/v/new.jpg", video.url to video.thumbUrl)
        assertEquals(listOf("FlipAll", "LayerOrderAll", "Alignment"), editor.elementItems.map { it.title })
        assertTrue(shadowOf(webView).lastEvaluatedJavascript, shadowOf(webView).lastEvaluatedJavascript.contains("deselect_all"))
    }

    @Test
    fun aPickedPhotoGoesOnThePage() {
        val editor = openEditor()
        val photo = Media(Media.typeOnlineUrl).apply { url = "https://localhost/p/photo.jpg"; size = Size(100, 100) }
        Event("cmdMediaSelected", media = photo, mediaPickingFlow = MediaPickingFlow.ADD_IMAGE, target = editor.hashCode().toString()).post()
        // A second of main-looper time passes so work posted with a delay can run before the
        // script is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        val js = shadowOf(editor.findViewById<WebView>(R.id.webView)).lastEvaluatedJavascript
        assertTrue(js, js.startsWith("AppBridge.design.create(\"image\", "))
    }

    private fun openEditor(): DesignEditorActivity {
        return openDesignEditor(designId).also { editor -> awaitUi { editor.project != null } }
    }

    /**
     * A minimal WebResourceRequest for calling the web view client directly. Only the URL and
     * method vary, it is never main-frame, a redirect or from a gesture, and it has no headers.
     */
    private fun request(url: String, method: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = method
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun aPageTheEditorPageSavedIsReadAgainAfterAWhile() {
        val editor = openEditor()
        val webView = editor.findViewById<WebView>(R.id.webView)
        val client = shadowOf(webView).webViewClient as DesignEditorWebViewClient
        (shadowOf(webView).getJavascriptInterface(EditorEventBus.NAME) as EditorEventBus).post("editor.loaded", null)
        shadowOf(Looper.getMainLooper()).idle()

        // The editor page writes the page it shows, then the app reads the design again 5 s later.
        runBlocking {
            // Writes page 101 at 2000 × 1000 straight to the backend before the client hears of
            // the write.
            Dorderio.repository.execute<Any>("business/projects/$designId/pages/101",
                JSONObject().put("id", 101).put("width", 2000).put("height", 1000).put("unit", "px").toRequestBody(), method = MethodType.PUT)
        }
        // Only the side effect is used: a PUT to this page's API URL schedules the reread, and the
        // returned response is ignored.
        client.shouldInterceptRequest(webView, request("${AppEnvironment.apiBaseUrl()}business/projects/$designId/pages/101", "PUT"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        // Four seconds in, the project still holds the 1080 width it was opened with.
        assertEquals(1080.0, editor.project!!.pages[0].width, 0.0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        awaitUi { editor.project!!.pages[0].width == 2000.0 }
        assertEquals(2000.0, editor.project!!.pages[0].width, 0.0)
    }

    @Test
    fun theEditorPagesLogOutSignsInAgainOnceThenEndsTheSession() {
        // The stored email and hashed password give the editor what it needs to sign in again.
        // lastSignInMillis is set to 0 so no earlier sign-in counts as recent.
        getPreferences().edit().putString("user_email", email).commit()
        appPreferences.edit().putString("prefsKeyHashedPassword", "secret").commit()
        NetworkUtils.lastSignInMillis = 0L
        val editor = openEditor()
        val webView = editor.findViewById<WebView>(R.id.webView)
        val client = shadowOf(webView).webViewClient as DesignEditorWebViewClient
        // The editor URL for this design with an encoded command in its fragment.
        val logout = "${AppEnvironment.baseUrl}editor/?id=$designId#%7B%22cmd%22%3A%22logout%22%7D"

        // false lets the web view load an ordinary page itself. The logout URL is taken over and
        // answered with a new sign-in and a reload of the editor URL without its fragment.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("${AppEnvironment.baseUrl}help", "GET")))
        webView.loadUrl(logout)
        assertTrue(client.shouldOverrideUrlLoading(webView, request(logout, "GET")))
        awaitUi { shadowOf(webView).lastLoadedUrl != logout }
        assertEquals("${AppEnvironment.baseUrl}editor/?id=$designId", shadowOf(webView).lastLoadedUrl)
        assertTrue(isSignedIn)

        // Refused again right after signing in: the session has expired and the editor closes.
        assertTrue(client.shouldOverrideUrlLoading(webView, request(logout, "GET")))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(editor.getString(R.string.session_expired), ShadowToast.getTextOfLatestToast())
        assertTrue(editor.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Signing out happens after the toast, once another second of main-looper time has passed.
        assertFalse(isSignedIn)
    }

    /** The clickable nodes of a bar, in the order they are shown. */
    private fun actions(bar: ComposeView): List<SemanticsNode> {
        fun walk(node: SemanticsNode): List<SemanticsNode> =
            listOfNotNull(node.takeIf { SemanticsActions.OnClick in it.config }) + node.children.flatMap(::walk)
        // Child 0 of the bar must be the Compose root. The unmerged tree is walked depth first,
        // each node before its children, so nested clickable nodes are each listed.
        return walk((bar.getChildAt(0) as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode)
    }

    private fun SemanticsNode.click() {
        // Calls the node's click lambda directly, with no touch, then idles the looper so its
        // effects land before the caller asserts.
        config[SemanticsActions.OnClick].action!!.invoke()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theBarsActionsDownloadTheDesignAndAddToIt() {
        val app = RuntimeEnvironment.getApplication()
        val editor = openEditor()
        shadowOf(Looper.getMainLooper()).idle()

        // Top bar: animations, layers | undo, redo (hidden) | more, order print, download, share.
        val top = actions(editor.findViewById(R.id.topBar))
        // Six clickable nodes are shown in this state, and index 4 opens the download export
        // sheet.
        assertEquals(6, top.size)
        top[4].click()
        // Download opens the export sheet; its PDF row downloads the whole design.
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as com.google.android.material.bottomsheet.BottomSheetDialog)
            .findViewById<android.view.View>(R.id.tvExportPdf)!!.performClick()
        val download = shadowOf(app).nextStartedService
        assertEquals(DownloadProjectService::class.java.name, download.component!!.className)
        // The pages extra holds page positions 0 and 1, not the ids 101 and 102, so the whole
        // design is downloaded.
        assertEquals(listOf(0, 1), download.getIntArrayExtra("pages")!!.toList())

        val bottom = actions(editor.findViewById(R.id.bottomBar))
        // There is one node per EditorBottomBarAction in enum order, so an action's ordinal is its
        // node index.
        assertEquals(EditorBottomBarAction.values().size, bottom.size)
        bottom[EditorBottomBarAction.TEXT.ordinal].click()
        // Text becomes the selected bottom-bar action and a text element is created on the page,
        // while Images opens PhotoPickerActivity instead.
        assertEquals(EditorBottomBarAction.TEXT, editor.bottomBarState.value.selected)
        val js = shadowOf(editor.findViewById<WebView>(R.id.webView)).lastEvaluatedJavascript
        assertTrue(js, js.startsWith("AppBridge.design.create(\"text\", "))
        bottom[EditorBottomBarAction.IMAGES.ordinal].click()
        assertEquals(PhotoPickerActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun aQrCodeMadeInTheMakerIsCreatedOnThePage() {
        val editor = openEditor()
        shadowOf(Looper.getMainLooper()).idle()
        actions(editor.findViewById(R.id.bottomBar))[EditorBottomBarAction.QR.ordinal].click()
        // The maker is added to R.id.qrCodeContainer, and its view may appear only after later
        // looper work.
        val maker = editor.supportFragmentManager.findFragmentById(R.id.qrCodeContainer) as QrCode
        awaitUi { maker.view != null }
        maker.requireView().findViewById<TextInputLayout>(R.id.tilUrl).editText!!.setText("https://example.com/menu")
        // The maker takes typed text after a short pause: the main looper's clock moves on.
        runMainLooperUntil(Duration.ofMillis(50)) { maker.submitButton.isEnabled }
        maker.submitButton.performClick()

        val webView = editor.findViewById<WebView>(R.id.webView)
        // The same 50 ms steps wait until the last script creates a qrCode element, whose data
        // parameter must be the typed URL.
        runMainLooperUntil(Duration.ofMillis(50)) { shadowOf(webView).lastEvaluatedJavascript.orEmpty().startsWith("AppBridge.design.create(\"qrCode\", ") }
        val params = JSONObject(shadowOf(webView).lastEvaluatedJavascript.substringAfter(", ").removeSuffix(")"))
        assertEquals("https://example.com/menu", params.getString("data"))
    }

    @Test
    fun theAnimationActionOpensTheAnimationsPullOutUntilASecondTap() {
        val editor = openEditor()
        shadowOf(Looper.getMainLooper()).idle()
        // Node 0 of the top bar is the animations action. A second click on it removes the
        // pull-out and closes pullOutState.
        val animation = actions(editor.findViewById(R.id.topBar))[0]
        animation.click()
        assertTrue(editor.supportFragmentManager.findFragmentById(R.id.container) is PullOutAnimations)
        assertTrue(editor.pullOutState.isOpen)

        animation.click()
        assertNull(editor.supportFragmentManager.findFragmentById(R.id.container))
        assertFalse(editor.pullOutState.isOpen)
    }

    @Test
    fun theAudioActionOpensTheAudioPickerForTheEditor() {
        val editor = openEditor()
        shadowOf(Looper.getMainLooper()).idle()
        actions(editor.findViewById(R.id.bottomBar))[EditorBottomBarAction.AUDIO.ordinal].click()
        val picker = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(AudioPickerActivity::class.java.name, picker.component!!.className)
        // The picker gets the AUDIO flow name and, as "item", the editor's hashCode as a string.
        assertEquals(MediaPickingFlow.AUDIO.name to editor.hashCode().toString(), picker.getStringExtra("argMediaPickingFlow") to picker.getStringExtra("item"))
    }
}
