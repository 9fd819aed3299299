package com.dorderio.app.activity.main

import android.graphics.Rect
import android.os.Bundle
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import com.dorderio.core.util.LayoutListenerHolder
import com.dorderio.app.Dorderio
import com.google.android.material.snackbar.Snackbar
import java.lang.ref.WeakReference
import android.os.Looper
import android.view.View
import com.dorderio.app.Screen
import com.dorderio.app.model.Project
import com.dorderio.core.fragment.ScreenFragment
import android.webkit.WebView
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementAction
import com.dorderio.app.model.ElementActionType
import com.dorderio.app.model.ElementType
import com.dorderio.app.model.Event
import com.dorderio.app.model.Licenseable
import com.dorderio.app.model.Size
import com.dorderio.app.ui.compose.editor.EditorTopBarActionType
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.showCompat
import org.jetbrains.anko.startActivityForResult
import com.dorderio.core.util.showDialog
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import org.json.JSONArray
import org.json.JSONObject

/**
 * The layers editor: the web editor over a design ("argProjectId"), keeping the page's layers as the
 * editor lists them ([editorLayers], [backgroundLayers]) and its undo and redo state from the
 * editor's history; each history change asks for the layers again ("cmdRequestLayers").
 */
class EdgelessEditorActivity : EditorActivity(
    arrayOf(EditorTopBarActionType.LAYERS, EditorTopBarActionType.UNDO, EditorTopBarActionType.REDO)
) {
    private var injected = false

    init {
        addOnContextAvailableListener { inject() }
    }

    override fun inject() {
        if (injected) return
        injected = true
        (generatedComponent() as EdgelessEditorActivitySubcomponent).inject(this)
    }

    /** The history has an entry before the current one / after it. */
    var canUndo = false
    var canRedo = false

    /** The layers of the page's elements, and of its backgrounds, as last listed. */
    var editorLayers: List<EditorElement> = emptyList()
    var backgroundLayers: List<EditorElement> = emptyList()

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)
        val processHistory = ProcessHistoryListener(this)
        eventBus?.subscribe("editor.history", HistoryReceivedListener(processHistory))
        eventBus?.subscribe("editor.history.changed", HistoryRequestLayersListener(processHistory))
        eventBus?.subscribe("editor.history.restored", HistoryRequestLayersAgainListener(processHistory))
        eventBus?.subscribe("editor.zoom.fit", EdgelessEditorZoomFitListener(this))
        eventBus?.subscribe("editor.open.url", EdgelessEditorOpenUrlListener(this))
        val selectedElementsListener = SelectedElementsListener(this)
        val cropOnDoubleTap = EdgelessEditorSelectionHandler(this)
        val onSelectedOrDoubleTappedElement: (Boolean, JSONArray) -> Unit = { apply, ja -> selectedElementsListener(apply, ja); cropOnDoubleTap(apply, ja) }
        eventBus?.subscribe("editor.element.selected", EdgelessEditorElementSelectedListener(onSelectedOrDoubleTappedElement))
        eventBus?.subscribe("editor.element.doubletapped", EdgelessEditorElementDoubleTappedListener(onSelectedOrDoubleTappedElement))
        val showCropControls = EdgelessEditorShowCropControls(this, EdgelessEditorHideCropControls(this))
        eventBus?.subscribe("editor.image.crop.start", EdgelessEditorImageCropStartListener(showCropControls))
        eventBus?.subscribe("editor.background.crop.start", EdgelessEditorBackgroundCropStartListener(showCropControls))
        eventBus?.subscribe("editor.loaded", EdgelessEditorLoadedListener(this))
        eventBus?.subscribe("editor.loading", LoadingStateListener(this))
        eventBus?.subscribe("editor.element.selected", EdgelessEditorSelectionSyncListener(this))
        eventBus?.subscribe("editor.background.changed", EdgelessEditorBackgroundChangedListener(this))
        eventBus?.subscribe("design.page.delete", EditorActionHandler(this))
        eventBus?.subscribe("design.page.deleted", PageDeletedHandler(this))
        pendingJsFromChangePage = intent.getStringExtra("argOnPageChangedJsStringToRun")
        eventBus?.subscribe("design.save", ShowProgressListener(this))
        eventBus?.subscribe("design.save", PendingPageChangeListener(this))
        findViewById<View>(R.id.flProgress).visibility = View.VISIBLE
        findViewById<View>(R.id.rlLoadingScreen).visibility = View.VISIBLE
    }

    /** The load finished: the progress goes, a save asked for meanwhile is made ([EditorLoadedHandler]). */
    override fun onEditorLoaded() {
        val wasEdited = designEdited
        EditorLoadedAction(this).onEditorLoaded()
        super.onEditorLoaded()
        EditorLoadedHandler(this)(wasEdited)
    }

    /** The design with its pages, as the editor's page handlers name it. */
    val document: Project? get() = project

    /** Set by tests: the editor's (re)loads then show no progress of their own ([LoadingStateListener]). */
    var TEST_hasBeenTested = false

    /** A page is being loaded into the editor. */
    var loadingPage = false

    /** The page shown, from 1. */
    val pageIndex: Int get() = currentPage

    /** A save asked for before the editor loaded: made once it has, then what it names runs. */
    var pendingSave: (() -> Unit)? = null

    fun performSave(andThen: () -> Unit, silent: Boolean) {
        if (!silent) showProgress(R.string.loading)
        performSave()
        if (!silent) hideProgress()
        andThen()
    }

    fun isEditorReady() = isReady

    /** The editor's state follows the page: ready once loaded; [refresh] redraws the menu. */
    fun updateEditorState(refresh: Boolean) {
        isReady = editorLoaded
        if (refresh) refreshMenu()
    }

    fun isReplacingDocument() = replacingDocument

    /** Runs [action] once the main thread has nothing else to do. */
    fun runWhenIdle(action: () -> Unit) = Looper.myQueue().addIdleHandler { action(); false }

    /** Runs [action] on the loaded editor: at once, or when the page reports it loaded. */
    fun runOnEditor(action: () -> Unit = {}) {
        if (editorLoaded) action() else eventBus?.addOneTimeEventListener("editor.loaded") { _, _, _ -> action() }
    }

    /** The bottom bar counts the design's pages. */
    fun refreshPageCount() {
        bottomBarState.value = bottomBarState.value.copy(pagesAmount = project?.pages?.size ?: 0)
    }

    /** The panel shown over the bottom bar. */
    fun currentEditor(): ScreenFragment? = supportFragmentManager.findFragmentById(R.id.container) as? ScreenFragment

    /** The editor's load, while it goes on. */
    var loadingTask: CancellableTask? = null

    /** The hint shown over the loaded editor, while it shows. */
    var hintSnackbar: WeakReference<Snackbar>? = null

    /** The design is one kept on the server (not a new one being made). */
    fun isSavedProject() = projectId != null && project != null

    /** Shows [textId] (until dismissed when [indefinite]) with an [actionTextId] action in [actionColor] that dismisses it. */
    fun showSnackbar(textId: Int, indefinite: Boolean, actionColor: Int, actionTextId: Int): Snackbar? =
        Snackbar.make(findViewById(android.R.id.content), textId, if (indefinite) Snackbar.LENGTH_INDEFINITE else Snackbar.LENGTH_LONG)
            .setActionTextColor(actionColor).also { bar -> bar.setAction(actionTextId) { bar.dismiss() } }.also { it.show() }

    /** The pages pull-out is shown again, with the pages as they are now. */
    fun reopenPullOut() {
        removeScreen(Screen.PULL_OUT_PAGE_ORDER)
        onPagesSelected()
    }

    /** An element is being cropped: its actions are only to decline or accept the crop. */
    var isCropping = false

    /** The actions offered for the selection, and whether they are on screen. */
    var actions: List<ElementAction> = emptyList()
    var actionsShown = false

    /** The layers panel's rows, as last listed (the page's elements, backgrounds first, are [elements]). */
    val layers = mutableListOf<EditorElement>()

    /** The selected element's actions: cropping for an image or background, none while a crop is on. */
    fun buildActions(): List<ElementAction> =
        if (isCropping) emptyList()
        else elements.filter { it.id == selectedElementId && (it.type == ElementType.image || it.type == ElementType.background) }
            .map { ElementAction(ElementActionType.Crop, it) }.filter { elementActionFilter?.invoke(it) ?: true }

    fun showActions(shown: List<ElementAction>) {
        actions = shown
        actionsShown = true
    }

    fun refreshActions() = showActions(buildActions())

    fun updateSelection(id: String) {
        selectedElementId = id
    }

    /** Leaving with changes asks first whether to save them (SaveAndExitDialog). */
    override fun onExitRequested() {
        if (!designEdited) return exitEditor()
        alertCompat {
            setMessageResource(R.string.save_your_changes)
            SaveAndExitDialog(this@EdgelessEditorActivity)(this)
        }.showDialog()
    }

    /** The undo and redo actions follow [canUndo] and [canRedo]. */
    fun showToolbar() = refreshActionBar()

    /** The layers are asked of the page shown; its elements come back to [OnLayersJson]. */
    override fun onEventMainThread(event: Event) {
        // A problem report: the editor page's log goes with it (FeedbackLogHandler).
        if (event.command == "cmdReportEditorIssue")
            return reportIssue(event.text ?: "editor_issue")
        // A failed save is told with the network's state and a retry (NetworkStatusListener); its pages wait for the retry.
        if (event.command == "cmdEditorSaveFailed" && event.text == projectId) {
            requeueFailedPages(event.data as? JSONArray)
            return NetworkStatusListener(this)(null, null, null)
        }
        if (event.command == "cmdTextChanged")
            selectedElements.firstOrNull { it.type == ElementType.text || it.type == ElementType.textInsideSticker }?.let {
                it.text = event.text
                updateText(it)
            }
        if (event.command == "cmdRequestLayers")
            return webView?.getDesignAndDo({ logAndReportAnyError("editor_error", it, null) }) { json ->
                OnLayersJson(this)((JSONObject(json).optJSONArray("elements") ?: JSONArray()).toString())
                isBusy = false
            } ?: Unit
        super.onEventMainThread(event)
    }

    override fun placeVectorOrImageOnCanvas(
        size: Size,
        joParams: JSONObject,
        isVector: Boolean,
        thumbSrc: String,
        originalSrc: String?,
        type: String,
        licenseable: Licenseable?
    ): (Size) -> Unit = { canvasSize ->
        val (sizeJson, positionJson) = sizeAndPositionJson(size, canvasSize)
        joParams.put("is_vector", isVector).put("thumb_src", thumbSrc).put("size", sizeJson).put("position", positionJson)
        originalSrc?.let { joParams.put("src", it) }
        webView?.createDesignObjectAndDo(type, joParams.toString(), { logAndReportAnyError("editor_error", it, null) }) {
            onElementPlaced(it.trim('"'))
        }
    }

    /** The template's restrictions of the design's elements. */
    override var restrictions = JSONObject()

    /** The id of the page shown. */
    val pageId: Long? get() = project?.pages?.getOrNull(currentPage - 1)?.id

    /** The editor page has loaded ([EdgelessEditorLoadedListener]) and takes touches; its layers are being listed. */
    var isInteractive = false
    var isBusy = false
    var isReady = false

    /** A page of the design as this editor knows it: how many times the editor opened on it. */
    class PageInfo(val id: Long) {
        var openCount = 0
    }

    private val pageInfos = HashMap<Long, PageInfo>()

    /** The page shown. */
    val pageInfo: PageInfo? get() = project?.pages?.getOrNull(currentPage - 1)?.let { pageInfos.getOrPut(it.id) { PageInfo(it.id) } }

    /** The pages are shown: their layers are listed. */
    fun onPagesReady() = Event("cmdRequestLayers").send()

    fun refreshMenu() = refreshActionBar()

    /** The editor shown in a fragment of its own (with its own web view), when such a panel is open. */
    val editorFragment: RecyclerScreenFragment<*>?
        get() = (supportFragmentManager.findFragmentById(R.id.layersContainer) as? RecyclerScreenFragment<*>)
            ?.takeIf { it.view?.findViewById<WebView>(R.id.webView) != null }

    /** Something waiting for the layers to add: told when there are none. */
    interface AddLayersTarget {
        fun onNothingAdded()
    }

    /** The actions of the selection as the page lists them. */
    fun buildElementActions(): List<ElementAction> = buildActions()

    /** The page's elements of [type], as the page lists them now, to [action]. */
    fun withElements(type: String, action: (List<EditorElement>) -> Unit) {
        webView?.getDesignAndDo({ logAndReportAnyError("editor_error", it, null) }) { json ->
            val ja = JSONObject(json).optJSONArray("elements") ?: JSONArray()
            action(parseLayers(this, JSONArray((0 until ja.length()).mapNotNull(ja::optJSONObject).filter { it.optString("type") == type }), false))
        }
    }

    /** The size and position (as the page takes them) of an element of [size] placed on [canvasSize]. */
    fun calculateSizeAndPositionOfElement(size: Size, canvasSize: Size): Pair<JSONObject, JSONObject> = sizeAndPositionJson(size, canvasSize)

    fun handleError(error: Throwable) = logAndReportAnyError("editor_error", error, null)

    /** The editor's load progress: each finished load adds to it ([EditorLoadTask]); the progress shown. */
    var loadingProgress = 0
    var displayedProgress = 0

    /** The user and the fonts are loaded: the editor page opens on [passedInUrl]. */
    fun openEditor(passedInUrl: String?) = loadEditor(passedInUrl)

    /** [element] changed on the page ([deleted]: it is gone); a recorded change marks the design edited. */
    fun updateElement(element: EditorElement, deleted: Boolean = false, recordChange: Boolean = true) {
        if (deleted) {
            elements.remove(element)
            layers.remove(element)
            editorLayers = editorLayers - element
            backgroundLayers = backgroundLayers - element
            if (selectedElementId == element.id) selectedElementId = null
        }
        if (recordChange) markEdited()
    }

    /** The actions and the layers show the page's elements as they are now. */
    fun notifyElementsChanged() {
        refreshActions()
        Event("cmdRequestLayers").send()
    }

    /** Where the secondary tools show, over the bottom bar ([LayoutHeightAdjuster] sizes it). */
    fun secondaryToolsContainer(): android.view.View? = findViewById(R.id.container)

    /** The text being typed; a delayed update ([TextDelayedUpdate]) applies only the one still current. */
    var currentText: String? = null

    /** The page's text element takes [element]'s text. */
    fun updateText(element: EditorElement) {
        webView?.setDesignWithName(element.id, JSONObject().put("text", element.text).toString())
        markEdited()
    }

    companion object {
        /** The page's elements as layers; an element of a kind the app has no type for is not listed. */
        fun parseLayers(activity: EdgelessEditorActivity, ja: JSONArray, inSelection: Boolean): List<EditorElement> =
            (0 until ja.length()).mapNotNull { ja.optJSONObject(it) }.mapNotNull { jo ->
                val type = ElementType.values().firstOrNull { it.key == jo.optString("type") } ?: return@mapNotNull null
                EditorElement(jo.optString("id"), type).apply {
                    thumbUrl = jo.optString("thumb_src").ifEmpty { null }
                    source = jo.optString("src").ifEmpty { null }?.let(EditorElement::Source)
                }
            }

        /** Hands the layers on; the page's backgrounds are kept apart from its other elements. */
        fun loadLayers(activity: EdgelessEditorActivity, layers: List<EditorElement>, callback: (List<EditorElement>) -> Unit) {
            activity.backgroundLayers = layers.filter { it.type == ElementType.background }
            activity.editorLayers = layers - activity.backgroundLayers
            callback(layers)
            activity.elements.apply { clear(); addAll(activity.backgroundLayers + activity.editorLayers) }
            activity.layers.apply { clear(); addAll(layers) }
        }

        /** The target waiting for layers to add, if any: the layers panel while it is open. */
        fun addLayersTarget(activity: EdgelessEditorActivity): AddLayersTarget? =
            activity.supportFragmentManager.findFragmentById(R.id.layersContainer) as? AddLayersTarget

        fun projectId(activity: EdgelessEditorActivity) = activity.projectId
        fun project(activity: EdgelessEditorActivity) = activity.project

        /** The page shown, from 0. */
        fun designIndex(activity: EdgelessEditorActivity) = activity.currentPage - 1

        /**
         * The page's [elements] (as the page lists them, or as layers already) of the page [pageId] become
         * layers, prepared in the background (see [prepareLayers]) with the template's restrictions.
         */
        fun loadLayers(
            context: AnkoAsyncContext<EdgelessEditorActivity>, elements: List<*>, inSelection: Boolean, pageId: Long?,
            layer: EditorElement?, recursionLevel: Int, callback: (List<EditorElement>) -> Unit
        ) {
            val activity = context.weakRef.get() ?: return
            val layers = elements.mapNotNull { (it as? EditorElement) ?: (it as? JSONObject)?.let { jo -> EditorElement(jo, pageId, inSelection) } }
            prepareLayers(context, layers, inSelection, activity.restrictions, layer, recursionLevel, callback)
        }

        /**
         * Each of [elements] (inside [layer], [recursionLevel] deep) gets its details from the page
         * ([PrepareLayerDetails]) and its inner layers ([PrepareInnerLayers]); once all are prepared
         * ([CheckForCompletion]), [callback] gets the layers.
         */
        fun prepareLayers(
            context: AnkoAsyncContext<EdgelessEditorActivity>, elements: List<EditorElement>, inSelection: Boolean,
            restrictions: JSONObject, layer: EditorElement?, recursionLevel: Int, callback: (List<EditorElement>) -> Unit
        ) {
            val layers = elements.toMutableList()
            if (layers.isEmpty()) return callback(layers)
            val logPrefix = "[${layer?.id ?: "page"}:$recursionLevel]"
            val waiting = arrayOf(layers.size)
            val addInnerLayers = AddInnerLayers(waiting, layers, logPrefix)
            val checkForCompletion = CheckForCompletion(waiting, logPrefix, recursionLevel, layers, inSelection, callback)
            for (element in elements) {
                val prepareInnerLayers = PrepareInnerLayers(element.id, context, logPrefix, layers, inSelection, restrictions, recursionLevel, addInnerLayers, checkForCompletion)
                val details = PrepareLayerDetails(element.id, element, prepareInnerLayers, context, logPrefix, layers, inSelection, restrictions, recursionLevel, addInnerLayers, checkForCompletion)
                context.uiThread { details.loadDesign(it) }
            }
        }

        fun getProject(activity: EdgelessEditorActivity) = activity.project
        fun getProjectId(activity: EdgelessEditorActivity) = activity.projectId

        /** The loaded editor is set up for the design: the pages are counted, the menu follows. */
        fun prepareEditor(activity: EdgelessEditorActivity) {
            activity.refreshPageCount()
            activity.updateEditorState(refresh = true)
        }

        fun getPendingScript(activity: EdgelessEditorActivity) = activity.onLoadedJs
        fun setPendingScript(activity: EdgelessEditorActivity, script: String?) { activity.onLoadedJs = script }

        /** The editor page gets the supported list the app keeps. */
        fun applySupportedList(activity: EdgelessEditorActivity) {
            Dorderio.supportedList()?.let { activity.webView?.callEditorWithParams("set_supported_list", it.toString()) }
        }

        fun getLoadingTask(activity: EdgelessEditorActivity) = activity.loadingTask
        fun setLoadingTask(activity: EdgelessEditorActivity, task: CancellableTask?) { activity.loadingTask = task }
        fun setEditorLoaded(activity: EdgelessEditorActivity, loaded: Boolean) { activity.editorLoaded = loaded }
        fun setLoadingProgress(activity: EdgelessEditorActivity, progress: Int) { activity.loadingProgress = progress }
        fun setHintSnackbar(activity: EdgelessEditorActivity, bar: WeakReference<Snackbar>?) { activity.hintSnackbar = bar }

        /** Something the page could not do: reported, and the user told. */
        fun onError(activity: EdgelessEditorActivity, e: Throwable) {
            activity.handleError(e)
            activity.toast(R.string.something_went_wrong)
        }

        /** The page made the layer [layerId]: it is the selection, the design changed, the layers are listed again. */
        fun onLayerAdded(activity: EdgelessEditorActivity, layerId: String) {
            activity.updateSelection(layerId)
            activity.markEdited()
            activity.notifyElementsChanged()
        }

        fun getEditorLayers(activity: EdgelessEditorActivity) = activity.editorLayers
        fun setEditorLayers(activity: EdgelessEditorActivity, layers: List<EditorElement>) { activity.editorLayers = layers }
        fun getBackgroundLayers(activity: EdgelessEditorActivity) = activity.backgroundLayers
        fun setBackgroundLayers(activity: EdgelessEditorActivity, layers: List<EditorElement>) { activity.backgroundLayers = layers }

        /** The reset was confirmed: the page's template info is asked of the editor, then the picker opens. */
        fun changeTemplate(activity: EdgelessEditorActivity) {
            activity.webView?.getDesignAsJsonAndDo("template", TemplateInfoErrorHandler(activity)::showTemplateInfoError,
                TemplateInfoReceiver(activity)::onTemplateInfoReceived)
        }

        /** The template info could not be had: reported, and the user told. */
        fun handleTemplateInfoError(activity: EdgelessEditorActivity, t: Throwable) {
            activity.logAndReportAnyError("template_info", t, null)
            activity.toast(R.string.could_not_fetch_templates)
        }

        /** The template picker opens to replace the current page, restricted to the page's template [info]. */
        fun openTemplatePicker(activity: EdgelessEditorActivity, info: JSONObject) {
            val projectId = activity.project?.id ?: return
            activity.startActivityForResult<com.dorderio.app.activity.PickTemplateActivity>(9100,
                "argProject" to projectId,
                "argEditorCurrentPage" to activity.currentPage,
                "index" to activity.currentPage - 1,
                "argRestrictions" to activity.restrictions.toString(),
                "argRestrictedTemplate" to info.toString(),
                "argPickTemplateFlowType" to com.dorderio.app.fragments.template.PickTemplateFlow.EDITOR_CHANGE_TEMPLATE)
        }
    }

    /** More: asks before the page's template is reset (ResetDialogSetup). */
    override fun onMoreSelected() {
        alertCompat(R.string.changing_the_template_replaces_this_page, null, ResetDialogSetup(this)).showCompat()
    }

    /** The element [id] is read from the editor page again: its layer is replaced and the layers listed again. */
    fun reloadElement(id: String) {
        webView?.getDesignAsJsonAndDo(id, ::handleError) { jo ->
            val element = jo?.let { EditorElement(it, restrictions, false) } ?: return@getDesignAsJsonAndDo
            layers.replaceAll { if (it.id == id) element else it }
            notifyElementsChanged()
        }
    }

    /** Sends a problem report for [reason] ([t] when an error caused it) with the editor page's log. */
    fun reportIssue(reason: String = "editor_issue", t: Throwable? = null) {
        webView?.getDesignWithParamAndDo("log", ::handleError) { FeedbackLogHandler(this, reason, t).handleLogJson(it) }
    }

    /** Runs [action] once the editor is ready (at once when it is). */
    fun runWhenReady(action: () -> Unit) = runOnEditor(action)

    /** The editor page is loaded again. */
    fun reloadEditor() = loadEditor(null)

    /** The element last selected, and its text edited (HardwareAccelerationOptionHandler's menu). */
    val selectedItem: EditorElement? get() = selectedElements.lastOrNull()

    fun editSelectedItem() = selectedItem?.let { startTextEditing(it, false) }

    /** An interstitial was shown over the editor (AppHelpers.showAd). */
    var adShown = false

    fun isAdShowing(): Boolean = adShown

    fun isPremium(): Boolean = com.dorderio.app.utilities.isPremium()

    /** The editor's name in its log and analytics lines. */
    val logTag: String get() = javaClass.simpleName

    /** A save is under way; a script the caller asked to run on the page change waits for it. */
    var isSavingPage = false

    /** A clear of the selection asked by the app: the page's next selection callback is its echo and is dropped. */
    var isClearingSelectedElements = false

    /** The elements selected on the page ([SelectedElementsListener]); the one acted on first. */
    var selectedElements: MutableList<EditorElement> = mutableListOf()

    /** The page's selected elements ([ja]) with the template's restrictions; a sticker's own elements are its children. */
    fun selectedElementsFromJa(ja: JSONArray): MutableList<EditorElement> =
        (0 until ja.length()).mapNotNull(ja::optJSONObject).map { jo ->
            EditorElement(jo, restrictions, true).apply {
                children = nestedLayers
                innerSelection = jo.optJSONObject("inner_selection")
            }
        }.toMutableList()

    /** An edited background video still waits to be saved: the selection stays on screen meanwhile. */
    var shouldSaveAfterEditingBackgroundVideo = false

    /** Nothing is selected any more: the selection and its actions go. */
    fun hideSelection() {
        selectedElements = mutableListOf()
        selectedElementId = null
        showActions(emptyList())
    }

    /** The hint bar shown over the editor, if any. */
    val snackbarReference: WeakReference<Snackbar>? get() = hintSnackbar

    /** The tool menu closes while elements are selected ([showToolbar] brings the bar's actions back). */
    fun hideToolbar() {
        toolMenuOn.value = false
        refreshActionBar()
    }

    /** The duplicate-sticker dialog was closed: the sticker alone, not its text, stays selected. */
    var dialogClosedDuplicateSticker: android.content.DialogInterface? = null

    /** Elements are selected, so their actions (duplicate among them) are offered. */
    val publishState: Boolean get() = selectedElements.isNotEmpty()

    /** Offers the selection's actions, or none. */
    fun publishDuplicateText(publish: Boolean) = if (publish) refreshActions() else showActions(emptyList())

    /** The element the page's selection is set to: the last selected (a sticker holding a selected text). */
    fun selectedBreadth(): String = selectedElements.last().id

    /** A selection came while editing: it is applied once the editing ends. */
    var isSelectionUpdatePending = false

    /** Edits [element]'s text in the text pull-out ([TextEditorOpener]); [select] makes it the selection first. */
    fun startTextEditing(element: EditorElement, select: Boolean) {
        if (select) updateSelection(element.id)
        currentText = element.text
        doWhenRunning { TextEditorOpener(element)(this@EdgelessEditorActivity) }
    }

    /** The network status when the last save started ([ShowProgressListener]); NetworkStatusListener compares against it. */
    var status: String = ""

    /** The dialog telling of a network error while saving, while it is up. */
    var networkErrorDialog: android.content.DialogInterface? = null

    /** The editor is not in front of the user. */
    fun isInBackground(): Boolean = isPaused

    /** Tells the user the design is being saved. */
    fun showMessage() = showMessage(getString(R.string.saving), Snackbar.LENGTH_SHORT, com.dorderio.core.base.colorOf(R.color.green))

    /** Tells the user of a failed save ([title], what to do in [message]). */
    fun showMessage(title: String, message: String) = showMessage("$title\n$message", Snackbar.LENGTH_LONG, com.dorderio.core.base.colorOf(R.color.error))

    /** The last save failed with the device offline. */
    var isOfflineMode = false

    /** The save the network error dialog offers again. */
    fun retrySave() = performSave()

    fun currentNetworkStatus() = com.dorderio.core.util.networkStatus(this)
    var pendingJsFromChangePage: String? = null
    val isClosing: Boolean get() = isFinishing
    var isUnloading = false
    var isLoading = false

    /** The editor page is loaded again. */
    fun refresh() = loadEditor(null)

    fun save() {
        performSave()
    }

    /** The panel pulled out over the bottom bar (R.id.container, in [pullOutAppBar]) and its state. */
    val pullOutState = PullOutState()

    fun pullOutFragment(): ScreenFragment? = currentEditor()
    fun pullOutAppBar(): AppBarLayout? = findViewById(R.id.pullOutAppBar)
    fun pullOutCoordinator(): CoordinatorLayout? = findViewById(R.id.pullOutCoordinator)

    /** The pull-out's offset with no keyboard open, and the keyboard's height as last measured ([KeyboardHeightListener]). */
    var pullOutOffset = 0
    var keyboardHeight = 0

    /** The window's visible height when last measured ([KeyboardHeightListener]). */
    var lastContentHeight = 0

    /** The pull-out takes half the window's visible height (less when the keyboard shrinks the window). */
    val pullOutHeight: Int get() = Rect().also { window.decorView.getWindowVisibleDisplayFrame(it) }.height() / 2

    /** Keeps the pull-out's height in step with the layout ([PullOutLayoutUpdater]). */
    var pullOutLayoutListener: LayoutListenerHolder? = null

    /** The top bar is hidden, or its height. */
    fun isToolbarHidden(): Boolean = findViewById<View>(R.id.rlEditorTopBar).visibility != View.VISIBLE
    val topBarHeight: Int get() = findViewById<View>(R.id.rlEditorTopBar).height

    /** The pages the editor changed, not yet saved; they are saved when the text pull-out's keyboard closes. */
    val pendingChanges: Map<Long, JSONObject> get() = editedPages

    fun applyPendingChanges(silent: Boolean) = performSave({}, silent)

    /** The picker shown in the pull-out is laid out again to its new height. */
    fun refreshPullOutPicker() {
        pullOutFragment()?.view?.requestLayout()
    }

    /** Shows ([shown]) or hides the pull-out, lifted by [offset] with its top shown when [topVisible]. */
    fun updatePullOut(shown: Boolean, offset: Int = pullOutOffset, animate: Boolean = false, topVisible: Boolean = pullOutState.topVisible) {
        pullOutState.isOpen = shown
        pullOutState.offset = offset
        pullOutState.topVisible = topVisible
        updatePullOutLayout(animate)
    }

    /** Places the pull-out as [pullOutState] says: shown and lifted by its offset, or its screen gone (until one is shown). */
    fun updatePullOutLayout(animate: Boolean) {
        containerLayout.visibility = if (pullOutState.isOpen) View.VISIBLE else View.GONE
        val bar = pullOutAppBar() ?: return
        bar.setExpanded(pullOutState.topVisible, animate)
        val y = -pullOutState.offset.toFloat()
        if (animate) bar.animate().translationY(y) else bar.translationY = y
        bar.requestLayout()
    }
}

/** Reloads the layers list's cell of an element (the layer rows' reloadCell). */
typealias ReloadCellAction = () -> Unit

/** The editor's fixed action of its help menu: the editor page is loaded again. */
fun runEditorAction(editor: EdgelessEditorActivity) = editor.reloadEditor()
