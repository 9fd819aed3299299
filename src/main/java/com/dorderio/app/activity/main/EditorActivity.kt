package com.dorderio.app.activity.main

import com.dorderio.app.model.StandardText
import com.dorderio.app.fragments.editor.PageOrder

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import com.dorderio.app.network.DownloadProjectService
import com.dorderio.app.network.Format
import com.dorderio.app.ui.compose.editor.EditorBottomBarAction
import com.dorderio.app.ui.compose.editor.EditorBottomBarState
import com.dorderio.app.ui.compose.editor.EditorTopBarState
import com.dorderio.app.ui.compose.editor.createActions
import com.dorderio.app.utilities.showError
import kotlinx.coroutines.flow.MutableStateFlow
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.AppEnvironment
import com.dorderio.app.Dorderio
import com.dorderio.app.activity.AudioPickerActivity
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.activity.PhotoPickerActivity
import com.dorderio.app.activity.VideoPickerActivity
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.FontSpec
import com.dorderio.app.model.TextSettings
import com.dorderio.app.model.ElementAction
import com.dorderio.app.model.ElementActionType
import com.dorderio.app.model.ElementType
import com.dorderio.app.fragments.editor.Layers
import com.dorderio.app.fragments.QrCode
import com.dorderio.app.model.createAudioBody
import com.dorderio.core.base.Page
import com.dorderio.core.util.ActivityRef
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentManager
import com.google.android.material.appbar.AppBarLayout
import kotlinx.coroutines.Dispatchers
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.fragment.Transition
import android.view.View
import com.dorderio.app.model.Event
import com.dorderio.app.model.Licenseable
import com.dorderio.app.model.Media
import com.dorderio.app.model.Project
import com.dorderio.app.model.ProjectPage
import com.dorderio.app.model.Size
import com.dorderio.app.network.ConfigRepository
import com.dorderio.app.network.EditorSaveService
import com.dorderio.app.network.Repository
import com.dorderio.app.network.UserRepository
import com.dorderio.app.ui.compose.editor.EditorTopBarActionType
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.editor.EditorWebViewClient
import com.dorderio.app.utilities.editor.EditorWebViewer
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.activity.ToolbarActivityShowScreen
import com.dorderio.core.base.popBackStackClearing
import com.dorderio.core.base.gson
import com.dorderio.core.base.toHex
import com.dorderio.core.util.logDebug
import com.dorderio.core.util.logException
import com.dorderio.core.util.reportError
import com.dorderio.core.util.startActivityWithParams
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import com.dorderio.app.Screen
import com.dorderio.core.util.withArgs
import com.dorderio.core.util.withRequestCode
import com.dorderio.core.util.TapTargetAction
import com.dorderio.core.util.showInActivity
import com.dorderio.app.ui.compose.editor.EditorTopBarAction
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetView
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import javax.inject.Inject

/**
 * Base of the web editor screens. It shows the editor page (loaded from the app's server, at
 * [editorUrl]) in its WebView, loads the design that the intent names ("argProjectId", or
 * "argProject" as the design's JSON or id) with its pages from the backend, takes the page's
 * events through the [EditorEventBus] bridge, places picked media on the canvas through the page's
 * AppBridge, and hands the pages the editor changed to [EditorSaveService].
 */
abstract class EditorActivity(val barActions: Array<EditorTopBarActionType>) : ToolbarActivity() {

    @Inject
    lateinit var repository: Repository

    @Inject
    lateinit var configRepository: ConfigRepository

    @Inject
    lateinit var userRepository: UserRepository

    /** Fills the injected fields; each screen's generated Hilt base overrides it. */
    open fun inject() {}

    override val layoutId: Int get() = R.layout.activity_editor

    var webView: WebView? = null
    var eventBus: EditorEventBus? = null

    var projectId: String? = null
    var project: Project? = null

    /** The page shown, from 1. */
    var currentPage = 1
    var editorLoaded = false
    var designEdited = false

    /** The pages the editor changed since the last save, by page id. */
    val editedPages = LinkedHashMap<Long, JSONObject>()

    /** The licensed elements placed on the design, by element id. */
    val licenseables = LinkedHashMap<String, Licenseable>()

    /** A script the caller asked to run once the editor has loaded. */
    var onLoadedJs: String? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(savedInstanceState: Bundle?) {
        onLoadedJs = intent.getStringExtra("argOnEditorLoadedJsStringToRun")

        val passedProject = intent.getStringExtra("argProject")
        project = passedProject?.takeIf { it.trimStart().startsWith("{") }?.let { Project.fromJson(it) }
        projectId = intent.getStringExtra("argProjectId") ?: project?.id ?: passedProject?.takeUnless { it.trimStart().startsWith("{") }

        val bus = EditorEventBus().also { eventBus = it }
        bus.subscribe("editor.loading", EditorLoadingHandler(this))
        bus.subscribe("editor.loaded") { _, _, _ -> onEditorLoaded() }
        bus.subscribe("design.page.changed") { page, _, _ -> page?.let(::onPageChanged) }
        bus.subscribe("design.save") { _, _, _ -> performSave() }
        supportFragmentManager.setFragmentResultListener(QrCode.RESULT_KEY, this) { _, result -> result.getString("json")?.let(::placeQrCode) }

        webView = findViewById<WebView>(R.id.webView)?.apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            addJavascriptInterface(bus, EditorEventBus.NAME)
            webViewClient = createWebViewClient()
        }

        setUpBars()

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = onExitRequested()
        })

        loadProject()
    }

    open fun createWebViewClient(): WebViewClient = EditorWebViewClient()

    val topBarState = mutableStateOf(EditorTopBarState())
    val bottomBarState = mutableStateOf(EditorBottomBarState())

    /** The bottom bar's action whose panel is open, if any. */
    val selectedBottomBarAction = MutableStateFlow<EditorBottomBarAction?>(null)

    /** Where each bar action is shown on screen, for the tips that point at it. */
    val topBarActionBounds = mutableMapOf<EditorTopBarActionType, Rect>()
    val bottomBarActionBounds = mutableMapOf<EditorBottomBarAction, Rect>()

    /** Shows the screen's [barActions] in the top bar and the element actions in the bottom bar. */
    private fun setUpBars() {
        val portrait = resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE
        topBarState.value = EditorTopBarState(visibleActions = createActions(resources, barActions), isPortrait = portrait)
        bottomBarState.value = EditorBottomBarState(isPortrait = portrait, permissions = EditorBottomBarAction.values().associateWith { true })

        findViewById<ComposeView>(R.id.topBar)?.let { view ->
            val content = EditorTopBarContent(topBarState, view, this)
            view.setContent { content() }
        }
        findViewById<ComposeView>(R.id.bottomBar)?.let { view ->
            val content = EditorBottomBarContent(bottomBarState, this, view)
            view.setContent { content.Content() }
        }
        lifecycleScope.launch {
            selectedBottomBarAction.collect { selected -> bottomBarState.value = bottomBarState.value.copy(selected = selected) }
        }
    }

    fun onUndoSelected() {
        webView?.callEditorCommand("undo")
    }

    fun onRedoSelected() {
        webView?.callEditorCommand("redo")
    }

    /** Download: the changes are saved, then the whole design is downloaded as a PDF. */
    open fun onDownloadSelected() {
        export(Format.PDF, project?.pages?.indices?.toList() ?: return, Format.PDF.quality, "")
    }

    /** Share: the changes are saved, then the design's first page is made a picture to share. */
    open fun onShareSelected() {
        export(Format.PNG, listOf(0), Format.PNG.quality, "")
    }

    /**
     * Saves what the editor changed, then, once the save is done, has [DownloadProjectService] render
     * [pages] (indices) as [format] and save the file, or share it to [shareToPackage]'s app when one is named.
     */
    fun export(format: Format, pages: List<Int>, quality: String, shareToPackage: String) {
        val current = project ?: return showError()
        val intent = DownloadProjectService.newIntent(this, current, format, quality, false, pages.toIntArray())
        if (shareToPackage.isNotEmpty()) DownloadProjectService.onSharePackage(intent, shareToPackage, true)
        if (performSave()) pendingExport = intent else startService(intent)
    }

    /** The export waiting for the save in progress, if any. */
    var pendingExport: Intent? = null

    /** Images: the photo picker, whose pick comes back as "cmdMediaSelected" and is placed on the page. */
    fun onImagesSelected() {
        startActivityWithParams<PhotoPickerActivity>("argMediaPickingFlow" to MediaPickingFlow.ADD_IMAGE.name, "item" to hashCode().toString())
    }

    fun onVideosSelected() = pickVideo("", null, false)

    /** Text: a text element ([text], [heightFactor] of the page high) is put in the middle of the page and selected. */
    fun onTextSelected(text: String = getString(R.string.text), heightFactor: Float = 0.1f) {
        val canvas = canvasSize()
        val size = Size(canvas.width * 0.8f, canvas.height * heightFactor)
        val (sizeJson, positionJson) = sizeAndPositionJson(size, canvas)
        val params = JSONObject().put("text", text).put("size", sizeJson).put("position", positionJson)
        webView?.createDesignObjectAndDo("text", params.toString(), { logAndReportAnyError("editor_error", it, null) }) { id ->
            onElementPlaced(id.trim('"'))
        }
    }

    /** Animation: the design editor opens its animations pull-out; other editors show no animations. */
    open fun onAnimationSelected() {}

    /** Layers: the page's elements (Layers) over the canvas; a second tap closes them. */
    open fun onLayersSelected() {
        if (!layersOpen) return LayersPanelOpener(Layers())(this)
        layersOverlay().visibility = View.GONE
        supportFragmentManager.findFragmentById(R.id.layersContainer)?.let(::removeFragment)
        elementActionFilter = null
        setLayersPanelVisible(false)
        refreshActionBar()
    }

    /** The layers panel is open. */
    var layersOpen = false
        private set

    fun setLayersPanelVisible(visible: Boolean) {
        layersOpen = visible
    }

    /** The element actions offered while a panel is open; null offers them all. */
    var elementActionFilter: ((ElementAction) -> Boolean)? = null

    fun setActionFilter(filter: (ElementAction) -> Boolean) {
        elementActionFilter = filter
    }

    /** The page's elements, as last listed. */
    val elements = mutableListOf<EditorElement>()

    /** The element actions listed in the action bar, and the row each is shown in. */
    val elementItems = mutableListOf<ElementAction>()

    fun updateElementActions(actions: List<ElementAction>) {
        elementItems.clear()
        elementItems += actions
    }
    val elementMap = HashMap<ElementAction?, View>()

    fun removeItemAt(position: Int) {
        if (position in elementItems.indices) elementItems.removeAt(position)
    }

    /** The row at [position] shows its action's title and tick as last refreshed (ProcessElementActionRefreshRow). */
    fun notifyElementChanged(position: Int) {
        val item = elementItems.getOrNull(position) ?: return
        (elementMap[item] as? android.widget.TextView)?.text = item.title
        (elementMap[item] as? android.widget.Checkable)?.isChecked = item.checked
    }

    /** Where the layers panel is shown, over the canvas. */
    fun layersOverlay(): View = findViewById(R.id.layersOverlay)

    /** What the design's template lets the user change, handed to every screen shown over the editor. */
    abstract var restrictions: JSONObject

    /** The layout's screen container (R.id.container). */
    val containerLayout: View get() = findViewById(R.id.container)

    /** Screens open over the editor through [ShowScreenInContainer], which hands them the restrictions. */
    override fun showScreen(
        transition: Transition?,
        animate: Boolean,
        screen: ScreenFragment,
        addToBackStack: Boolean,
        containerId: Int,
        replaceAll: Boolean
    ) {
        doWhenRunning {
            if (replaceAll) supportFragmentManager.popBackStackClearing(true)
            ShowScreenInContainer(containerId, screen, this@EditorActivity, if (animate) transition else null, addToBackStack, false, true)(this@EditorActivity)
        }
    }

    /** Commits [screen] into [container] (ToolbarActivity's transaction). */
    fun showScreenInternal(screen: ScreenFragment, container: Int, transition: Transition?, addToBackStack: Boolean, append: Boolean, isScreen: Boolean) =
        ToolbarActivityShowScreen(transition, isScreen, screen, append, container, addToBackStack).invoke(this)

    /** The top bar's actions still to be pointed out, one tap target after the other ([TapTargetActionHandler] goes on at each tap). */
    val pendingTapTargets: ArrayDeque<EditorTopBarAction> by lazy { ArrayDeque(topBarState.value.visibleActions) }

    private var tapTargetView: TapTargetView? = null

    /** The tap target shown and not yet tapped, null when none is. */
    fun currentTapTarget(): TapTargetView? = tapTargetView

    val isToolMenuOpen: Boolean get() = toolMenuOn.value

    fun hideToolMenu() {
        toolMenuOn.value = false
    }

    fun refreshToolMenu() = refreshActionBar()

    /** Points out the next of [pendingTapTargets] whose place in the top bar is known. */
    fun showNextTapTarget() {
        val action = pendingTapTargets.removeFirstOrNull() ?: return
        val bounds = topBarActionBounds[action.type] ?: return showNextTapTarget()
        tapTargetView = showInActivity(TapTarget.forBounds(bounds, action.title)) { tapped ->
            if (tapped == TapTargetAction.CLICK || tapped == TapTargetAction.CANCEL) tapTargetView = null
            TapTargetActionHandler(this)(tapped)
        }
    }

    /** The overlay over the canvas where a text is typed in place, and its field. */
    fun textEditorOverlay(): View = findViewById(R.id.textEditorOverlay)

    fun textEditorField(): android.widget.EditText = findViewById(R.id.etTextEditor)

    /** Opens the pull-out [fragment] over the bottom bar, with [requestCode] ("index") telling its result apart. */
    fun startPanelForResult(fragment: ScreenFragment, requestCode: Int) =
        showFragment(fragment.withRequestCode(requestCode), R.id.container, Transition.OPEN, true)

    /** Shows [screen] in [containerId] in place of what it showed. */
    fun replaceScreen(screen: ScreenFragment, containerId: Int, transition: Transition) =
        showFragment(screen, containerId, transition, addToBackStack = false)

    /** Closes the panel shown over the bottom bar. */
    fun closeOpenSheets() {
        supportFragmentManager.findFragmentById(R.id.container)?.let(::removeFragment)
    }

    /** The bottom bar shows no action selected. */
    fun resetPanels() {
        selectedBottomBarAction.value = null
    }

    fun refreshActionBar() = invalidateOptionsMenu()

    /** Asks the editor page for the page shown and hands its elements to the layers panel ("cmdShowLayers"). */
    fun prepareLayers() {
        webView?.getDesignAndDo({ logAndReportAnyError("editor_error", it, null) }) { json ->
            val elements = JSONObject(json).optJSONArray("elements") ?: JSONArray()
            // An element of a kind the app has no type for is not listed.
            val layers = (0 until elements.length()).mapNotNull { elements.optJSONObject(it) }.mapNotNull { jo ->
                val type = ElementType.values().firstOrNull { it.key == jo.optString("type") } ?: return@mapNotNull null
                EditorElement(jo.optString("id"), type).apply {
                    thumbUrl = jo.optString("thumb_src").ifEmpty { null }
                    text = jo.optString("text").ifEmpty { null }
                }
            }
            Event("cmdShowLayers", list = layers).send()
        }
    }

    open fun onMoreSelected() {}
    open fun onPrintSelected() {}

    /** Orders a print of the design (the design editor opens the order); other editors order none. */
    open fun orderPrint() {}

    /** Elements: the shapes (ShapePicker) over the bottom bar while the action is selected; a tapped one is placed. */
    open fun onElementsSelected() {
        if (selectedBottomBarAction.value == EditorBottomBarAction.ELEMENTS)
            showFragment(Screen.SHAPE_PICKER.create(), addToBackStack = false)
        else
            removeScreen(Screen.SHAPE_PICKER)
    }

    /** QR code: the QR code maker ([QrCodeScreenShower]) while the action is selected; a code made there is placed ([placeQrCode]). */
    open fun onQrSelected() {
        if (selectedBottomBarAction.value == EditorBottomBarAction.QR) QrCodeScreenShower(this) else closeQrCode()
    }

    /** Where the QR code maker is shown, over the canvas (R.id.qrCodeContainer). */
    val qrCodeView: View get() = findViewById(R.id.qrCodeView)

    /** Closes the QR code maker; the top bar shows again. */
    fun closeQrCode() {
        removeScreen(Screen.QR_CODE)
        qrCodeView.visibility = View.GONE
        setFullscreenToolbar(false)
    }

    /** A code made in the QR code maker (QrStateToCreateQrMapper's JSON) goes in the middle of the page, a third of its smaller side wide, and is selected; the maker closes. */
    fun placeQrCode(json: String) {
        val canvas = canvasSize()
        val side = minOf(canvas.width, canvas.height) / 3
        val (sizeJson, positionJson) = sizeAndPositionJson(Size(side, side), canvas)
        val params = JSONObject(json).put("size", sizeJson).put("position", positionJson)
        webView?.createDesignObjectAndDo(ElementType.qrCode.key, params.toString(), { logAndReportAnyError("editor_error", it, null) }) { id ->
            onElementPlaced(id.trim('"'))
            closeQrCode()
            resetPanels()
        }
    }

    /** Closes every pull-out over the bottom bar (R.id.container), those on the back stack too. */
    fun clearPulloutStack() {
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        closeOpenSheets()
    }

    /** Closes the screens open over the canvas (the layers panel). */
    fun closeOtherScreens() {
        if (layersOpen) onLayersSelected()
    }

    /** A full-screen panel takes the top bar's place; the top bar shows again when it goes. */
    fun setFullscreenToolbar(fullscreen: Boolean) {
        findViewById<View>(R.id.rlEditorTopBar).visibility = if (fullscreen) View.GONE else View.VISIBLE
    }

    /** Whether the pull-out (R.id.pullOutAppBar) can be dragged by a swipe. */
    fun setPulloutSwipeEnabled(enabled: Boolean) {
        (findViewById<View>(R.id.pullOutAppBar).layoutParams as CoordinatorLayout.LayoutParams).behavior = AppBarLayout.Behavior().apply {
            setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
                override fun canDrag(appBarLayout: AppBarLayout) = enabled
            })
        }
    }

    /** Shows a new [page] screen in [containerId], in place of what it showed. */
    fun showScreen(page: Page, containerId: Int) = replaceScreen(page, containerId)

    /** Audio: the audio picker, whose pick comes back as "cmdMediaSelected" ([addAudio]). */
    open fun onAudioSelected() {
        startActivityWithParams<AudioPickerActivity>("argMediaPickingFlow" to MediaPickingFlow.AUDIO.name, "item" to hashCode().toString())
    }

    /**
     * A picked audio is read as an audio part (createAudioBody). Nothing places an audio on a design (addAudioSuccess
     * adds it to a video project, and the audio manager pull-out is not in the tree), so it goes no further.
     */
    fun addAudio(audio: Media) {
        val uri = audio.fileUrl ?: audio.url ?: return
        lifecycleScope.launch(Dispatchers.IO) {
            ActivityRef<android.content.Context>(this@EditorActivity).createAudioBody(uri, { _, _, error ->
                error?.let { logAndReportAnyError("editor_audio_error", it, uri) }
            }, null)
        }
    }

    /** Pages: the design's pages (PageOrder) over the bottom bar while the action is selected. */
    open fun onPagesSelected() {
        val current = project ?: return
        if (selectedBottomBarAction.value == EditorBottomBarAction.PAGES)
            showFragment(
                Screen.PULL_OUT_PAGE_ORDER.create().withArgs("argProject" to current.toJson(), "argEditorCurrentPage" to currentPage),
                addToBackStack = false
            )
        else
            removeScreen(Screen.PULL_OUT_PAGE_ORDER)
    }

    /** What waits for the design's pages to be read (doWhenPagesReady). */
    private val pagesReadyActions = mutableListOf<() -> Unit>()

    /** Runs [action] once the design's pages are read: at once when they are. */
    fun doWhenPagesReady(action: () -> Unit) {
        if (project != null) action() else pagesReadyActions += action
    }

    /** The pages panel (PageOrder) is shown. */
    fun arePagesShown(): Boolean = supportFragmentManager.fragments.any { it is PageOrder && it.isAdded }

    /** Shows the pages panel, as the bottom bar's PAGES does. */
    fun showPages() {
        selectedBottomBarAction.value = EditorBottomBarAction.PAGES
        onPagesSelected()
    }

    fun onTopBarAction(label: String) {
        Analytics.track("Editor top bar", mapOf("action" to label))
    }

    fun onBottomBarAction(label: String) {
        Analytics.track("Editor bottom bar", mapOf("action" to label))
    }

    /** The editor page for the design: the app's server's editor path. */
    open fun editorUrl(): String = "${AppEnvironment.baseUrl}editor/?id=$projectId"

    /** Reads the design and its pages from the backend, then opens the editor page on it. */
    fun loadProject() {
        val id = projectId ?: run {
            toast(R.string.something_went_wrong)
            finish()
            return
        }
        showProgress(R.string.loading)

        lifecycleScope.launch {
            val fetched = fetchProject(id)

            if (fetched == null) {
                hideProgress()
                toast(R.string.something_went_wrong)
                finish()
                return@launch
            }

            title = fetched.title
            loadEditor(intent.getStringExtra("argUrlString"))
        }
    }

    /** Reads the design and its pages from the backend and keeps them as [project]; null when either fails. */
    suspend fun fetchProject(id: String): Project? {
        val fetched = Dorderio.designRepository.getProject(id) ?: return null
        val pages = repository.execute<JSONArray>("business/projects/$id/pages")
        if (!pages.success) return null

        fetched.pages = gson.fromJson(pages.data.toString(), Array<ProjectPage>::class.java).toMutableList()
        project = fetched
        bottomBarState.value = bottomBarState.value.copy(pagesAmount = fetched.pages.size)
        EditorWebViewer.setCurrentProject(fetched)
        pagesReadyActions.toList().also { pagesReadyActions.clear() }.forEach { it() }
        return fetched
    }

    /**
     * Reads the design again (after the editor saved it), showing progress unless [silent], then
     * runs [andThen]; the editor page stays as it is.
     */
    var replacingDocument = false
        private set

    fun refetchProject(silent: Boolean, andThen: (() -> Unit)? = null) {
        val id = projectId ?: return
        if (!silent) showProgress(R.string.loading)
        replacingDocument = true
        lifecycleScope.launch {
            if (fetchProject(id) == null) logDebug("Refetching design $id failed")
            replacingDocument = false
            if (!silent) hideProgress()
            andThen?.invoke()
        }
    }

    /** Opens the editor page; [silent] when it is reloaded after a silent sign-in. */
    fun loadEditor(passedInUrl: String?, silent: Boolean = false) {
        if (silent) editorLoaded = false
        webView?.loadUrl(passedInUrl ?: editorUrl())
    }

    /** The editor page reports it is (re)loading: progress shows until it reports loaded. */
    fun setEditorLoading(loading: Boolean) {
        editorLoaded = !loading
        if (loading) showProgress(R.string.loading) else hideProgress()
    }

    /** Each request the editor page makes while it loads. */
    fun onEditorRequest(url: String?) {
        logDebug("Editor request: $url")
    }

    /** The editor page itself failed to load: the user is told and the editor closes. */
    fun handleLoadError(failingUrl: String?, description: CharSequence?, errorCode: Int) {
        logDebug("Editor load error $errorCode: $description ($failingUrl)")
        if (!editorLoaded && failingUrl != null && failingUrl.substringBefore('?') == editorUrl().substringBefore('?')) {
            hideProgress()
            toast(R.string.something_went_wrong)
            finish()
        }
    }

    open fun onEditorLoaded() {
        editorLoaded = true
        hideProgress()
        onLoadedJs?.let { js ->
            webView?.evaluateJs(js)
            intent.removeExtra("argOnEditorLoadedJsStringToRun")
            onLoadedJs = null
        }
        project?.pages?.getOrNull(currentPage - 1)?.let { webView?.callEditorWithParams("select_page", it.id.toString()) }
    }

    /** The editor reports a page's new data: it is kept until the next save. */
    fun onPageChanged(page: JSONObject) {
        val id = page.optLong("id").takeIf { it != 0L } ?: return
        editedPages[id] = page
        markEdited()
    }

    fun markEdited() {
        designEdited = true
    }

    /** Hands the changed pages to [EditorSaveService]; false when there is nothing to save. */
    fun performSave(): Boolean {
        val id = projectId ?: return false
        if (editedPages.isEmpty()) return false
        savedPageIds = editedPages.keys.toList()
        savedEdited = designEdited
        startService(EditorSaveService.createIntent(this, id, JSONArray(editedPages.values)))
        editedPages.clear()
        designEdited = false
        return true
    }

    /** The pages a save could not store wait for the next save again, unless the editor changed them since. */
    fun requeueFailedPages(pages: JSONArray?) = pages?.let { ja ->
        for (i in 0 until ja.length()) ja.getJSONObject(i).let { editedPages.putIfAbsent(it.getLong("id"), it) }
        if (ja.length() > 0) markEdited()
    }

    /** The pages of the last save, and whether the design had changed when they went. */
    var savedPageIds: List<Long> = emptyList()
    var savedEdited = false

    /** The user asks to leave the editor (back). */
    open fun onExitRequested() = exitEditor()

    /** Leaves the editor, saving what it changed first. */
    fun exitEditor() {
        performSave()
        EditorWebViewer.setCurrentProject(null)
        finish()
    }

    override fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdEditorSaved" -> if (event.text == projectId) pendingExport?.let { pendingExport = null; startService(it) }
            "cmdEditorSaveFailed" -> if (event.text == projectId) {
                requeueFailedPages(event.data as? JSONArray)
                toast(R.string.something_went_wrong)
            }
            // The pages panel moved a page on the backend: the design is read again in its new order.
            "cmdEditorPageMoved" -> refetchProject(true)
            "cmdElementSelected" -> (event.data as? EditorElement)?.let(::placeElement)
            "cmdFontSelected" -> (event.data as? FontSpec)?.let(::applyFont)
            "cmdStandardTextSelected" -> (event.data as? StandardText)?.let { onTextSelected(getString(it.textId), it.editorTextSizeFactor) }
            "cmdRequestColors" -> Event("cmdShowColors", designColors()).send()
            "cmdColorSelected" -> selectedElementId?.let { id ->
                webView?.setDesignWithName(id, JSONObject().put("fill", event.number.toHex()).toString())
                markEdited()
            }
            "cmdMediaSelected" -> if (event.target == hashCode().toString()) event.media?.let { media ->
                val canvasSize = canvasSize()
                when (event.flow) {
                    MediaPickingFlow.EDITOR_VIDEO -> placeSelectedVideos(media, MediaPickingFlow.EDITOR_VIDEO, canvasSize, false)(null, null, null)
                    MediaPickingFlow.ADD_IMAGE -> placeSelectedPhotos(media, MediaPickingFlow.ADD_IMAGE, canvasSize, 1f, false)(null, null, null)
                    MediaPickingFlow.AUDIO -> addAudio(media)
                    else -> Unit
                }
            }
        }
    }

    /** The size of the page shown, in its own units. */
    fun canvasSize(): Size = project?.pages?.getOrNull(currentPage - 1)?.let { Size(it.width, it.height) } ?: Size(0f, 0f)

    open fun pickVideo(replacingId: String, youTube: Boolean?, silentUpdate: Boolean) =
        pickVideoFromPicker(replacingId, youTube, silentUpdate)

    /** Opens the video picker; the pick comes back as "cmdMediaSelected". */
    fun pickVideoFromPicker(replacingId: String, youTube: Boolean?, silentUpdate: Boolean) {
        startActivityWithParams<VideoPickerActivity>("argMediaPickingFlow" to MediaPickingFlow.EDITOR_VIDEO.name, "item" to hashCode().toString())
    }

    open fun placeSelectedVideos(a: Media, mediaPickingFlow: MediaPickingFlow, canvasSize: Size, justLicensed: Boolean): (JSONObject?, JSONArray?, String?) -> Unit =
        { _, _, _ -> placeVideo(a, mediaPickingFlow, canvasSize) }

    open fun placeSelectedPhotos(photo: Media, mediaPickingFlow: MediaPickingFlow, canvasSize: Size, scaleFactor: Float, justLicensed: Boolean): (JSONObject?, JSONArray?, String?) -> Unit =
        { _, _, _ -> placePhoto(photo, mediaPickingFlow, canvasSize, scaleFactor, justLicensed) }

    /** Places [type] on the canvas at [size], centred, and returns what to do once the canvas size is known. */
    abstract fun placeVectorOrImageOnCanvas(
        size: Size,
        joParams: JSONObject,
        isVector: Boolean,
        thumbSrc: String,
        originalSrc: String?,
        type: String,
        licenseable: Licenseable?
    ): (Size) -> Unit

    /** Places a picked shape on the page, centred at its own size (fitted in the page): its path, fill and stroke. */
    fun placeElement(element: EditorElement) {
        val canvas = canvasSize()
        val size = element.size ?: return
        val fitted = if (size.width <= canvas.width && size.height <= canvas.height) size else size.fitIn(canvas)
        val params = JSONObject().put("svg", element.svgString).put("path", element.svgPath).put("fill", element.fillColor)
            .put("stroke", element.strokeColor).put("stroke_width", element.strokeWidth.toDouble())
        placeVectorOrImageOnCanvas(fitted, params, true, element.thumbUrl.orEmpty(), null, element.type.name, null)(canvas)
    }

    fun placePhoto(photo: Media, mediaPickingFlow: MediaPickingFlow, canvasSize: Size, scaleFactor: Float, justLicensed: Boolean) {
        val src = photo.fileUrl ?: photo.url ?: return
        val size = (photo.size ?: canvasSize).fitIn(Size(canvasSize.width * scaleFactor, canvasSize.height * scaleFactor))
        placeVectorOrImageOnCanvas(size, JSONObject(), false, photo.thumbUrl ?: src, src, "image", photo.takeIf { it.licenseId != null })(canvasSize)
    }

    fun placeVideo(video: Media, mediaPickingFlow: MediaPickingFlow, canvasSize: Size) {
        val src = video.fileUrl ?: video.url ?: return
        val size = (video.size ?: canvasSize).fitIn(canvasSize)
        placeVectorOrImageOnCanvas(size, JSONObject(), false, video.thumbUrl ?: src, src, "video", video.takeIf { it.licenseId != null })(canvasSize)
    }

    /** The element's size, and its position centred on the canvas. */
    fun sizeAndPositionJson(size: Size, canvasSize: Size): Pair<JSONObject, JSONObject> =
        JSONObject().put("width", size.width.toDouble()).put("height", size.height.toDouble()) to
            JSONObject().put("x", ((canvasSize.width - size.width) / 2).toDouble()).put("y", ((canvasSize.height - size.height) / 2).toDouble())

    /** The element last placed and selected on the page: a picked colour fills it. */
    var selectedElementId: String? = null

    /** The colours of the elements on the pages the editor reported changed (their fill and stroke), each once. */
    fun designColors(): ArrayList<Int> = editedPages.values.flatMap { page ->
        val elements = page.optJSONArray("elements") ?: JSONArray()
        (0 until elements.length()).mapNotNull { elements.optJSONObject(it) }.flatMap { listOf(it.optString("fill"), it.optString("stroke")) }
    }.mapNotNullTo(LinkedHashSet()) { hex -> runCatching { android.graphics.Color.parseColor(hex) }.getOrNull() }.toCollection(ArrayList())

    /** Shows a font screen (FontPicker, as FontPickerScreenShower hands it) over the bottom bar. */
    fun showFontScreen(screen: ScreenFragment) = showFragment(screen, R.id.container, Transition.OPEN, true)

    /** A font picked for the selected text: its family, weight and slant go to the editor page. */
    fun applyFont(fs: FontSpec) {
        val id = selectedElementId ?: return
        val element = EditorElement(id, ElementType.text).apply { textSettings = TextSettings(fs.clone(), 0f) }
        FontSettingsApplier(fs)(element)
        TextSettingsFontApplier(fs)(element)
        val settings = element.textSettings ?: return
        val font = JSONObject().put("family", settings.fontFamily.name).put("weight", settings.fontWeight).put("style", settings.fontStyle)
        webView?.setDesignWithName(id, JSONObject().put("font", font).toString())
        markEdited()
    }

    fun onElementPlaced(id: String) {
        selectedElementId = id
        markEdited()
        webView?.callEditorWithParams("select", id)
    }

    fun resetCanvasSelection() {
        webView?.callEditorCommand("deselect_all")
    }

    fun logAndReportAnyError(event: String, t: Throwable, data: String?) {
        logException(event + (data?.let { ": $it" } ?: ""), t)
        reportError(t)
    }

    fun trackLicensedElement(licenseable: Licenseable, type: String) {
        Analytics.track("Licensed element placed", mapOf("type" to type, "license_id" to licenseable.licenseId))
    }

    /** A subscription covers the element: its licence goes on the element the editor made for it. */
    fun applyIncludedLicense(licenseable: Licenseable) {
        licenseable.willReplaceSvgId?.let { applyPurchasedLicense(licenseable, it, true) }
    }

    /** Puts the purchase on element [id] and counts the element as licensed. */
    fun applyPurchasedLicense(licenseable: Licenseable, id: String, silent: Boolean) {
        val purchase = licenseable.purchaseJson ?: return
        webView?.setDesignWithName(id, JSONObject().put("licence", JSONObject(purchase)).toString())
        licenseables[id] = licenseable
        if (!silent) markEdited()
    }

    /** Drops the licences whose elements are no longer paid or included. */
    fun refreshLicenseState() {
        licenseables.values.removeAll { !it.paid && !it.includedInSubscription }
    }

    /** The secondary tools shown over the bottom bar ([HideSecondaryToolsAction] clears them). */
    val secondaryTools = mutableListOf<View>()

    /** The tool menu is open ([ToolMenuOff] closes it). */
    val toolMenuOn = MutableStateFlow(false)

    /** The animation showcase was tapped: the animation panel opens ([AnimationShowcaseAction]). */
    fun animateShowcase() = onAnimationSelected()

    companion object {
        /** The action bar's rows for [element] (else [editor]'s selected one): at most [max], without crop and replace when [inSelection]. */
        fun buildElementActions(max: Int, editor: EditorActivity, element: EditorElement?, inSelection: Boolean): List<ElementAction> =
            (element ?: editor.elements.firstOrNull { it.id == editor.selectedElementId })?.actions.orEmpty()
                .filterNot { inSelection && (it.type == ElementActionType.Crop || it.type == ElementActionType.ReplaceImage) }
                .filter { editor.elementActionFilter?.invoke(it) ?: true }.take(max)
    }
}
