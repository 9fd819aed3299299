package com.dorderio.app.activity.main

import android.os.Bundle
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementAction
import com.dorderio.app.model.ElementActionType
import com.dorderio.app.model.ElementType
import com.dorderio.app.model.Event
import com.dorderio.app.model.Licenseable
import com.dorderio.app.model.Size
import com.dorderio.app.ui.compose.editor.EditorTopBarActionType
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.showDialog
import com.dorderio.pdf.R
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
        eventBus?.subscribe("editor.zoom.fit", EdgelessEditorActivitySetUpEditorEventListeners23(this))
        eventBus?.subscribe("editor.open.url", EdgelessEditorActivitySetUpEditorEventListeners3(this))
        val onSelectedOrDoubleTappedElement = EdgelessEditorActivitySetUpEditorEventListeners20(this)
        eventBus?.subscribe("editor.element.selected", EdgelessEditorActivitySetUpEditorEventListeners21(onSelectedOrDoubleTappedElement))
        eventBus?.subscribe("editor.element.doubletapped", EdgelessEditorActivitySetUpEditorEventListeners22(onSelectedOrDoubleTappedElement))
        val showCropControls = EdgelessEditorActivitySetUpEditorEventListeners25(this, EdgelessEditorActivitySetUpEditorEventListeners24(this))
        eventBus?.subscribe("editor.image.crop.start", EdgelessEditorActivitySetUpEditorEventListeners26(showCropControls))
        eventBus?.subscribe("editor.background.crop.start", EdgelessEditorActivitySetUpEditorEventListeners27(showCropControls))
    }

    /** An element is being cropped: its actions are only to decline or accept the crop. */
    var isCropping = false

    /** The actions offered for the selection, and whether they are on screen. */
    var actions: List<ElementAction> = emptyList()
    var actionsShown = false

    /** The page's elements, backgrounds first, as last listed. */
    val elements: List<EditorElement> get() = backgroundLayers + editorLayers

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

    /** Leaving with changes asks first whether to save them (SaveAndExit2). */
    override fun onExitRequested() {
        if (!designEdited) return exitEditor()
        alertCompat {
            setMessageResource(R.string.save_your_changes)
            SaveAndExit2(this@EdgelessEditorActivity)(this)
        }.showDialog()
    }

    /** The undo and redo actions follow [canUndo] and [canRedo]. */
    fun showToolbar() = refreshActionBar()

    /** The layers are asked of the page shown; its elements come back to [OnLayersJson]. */
    override fun onEventMainThread(event: Event) {
        if (event.command == "cmdRequestLayers")
            return webView?.getDesignAndDo({ logAndReportAnyError("editor_error", it, null) }) { json ->
                OnLayersJson(this)((JSONObject(json).optJSONArray("elements") ?: JSONArray()).toString())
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

    companion object {
        /** The page's elements as layers; an element of a kind the app has no type for is not listed. */
        fun parseLayers(activity: EdgelessEditorActivity, ja: JSONArray, inSelection: Boolean): List<EditorElement> =
            (0 until ja.length()).mapNotNull { ja.optJSONObject(it) }.mapNotNull { jo ->
                val type = ElementType.values().firstOrNull { it.key == jo.optString("type") } ?: return@mapNotNull null
                EditorElement(jo.optString("id"), type).apply { thumbUrl = jo.optString("thumb_src").ifEmpty { null } }
            }

        /** Hands the layers on; the page's backgrounds are kept apart from its other elements. */
        fun loadLayers(activity: EdgelessEditorActivity, layers: List<EditorElement>, callback: (List<EditorElement>) -> Unit) {
            if (activity.editorLayers.isEmpty() && activity.backgroundLayers.isEmpty()) {
                activity.backgroundLayers = layers.filter { it.type == ElementType.background }
                activity.editorLayers = layers - activity.backgroundLayers
            }
            callback(layers)
        }

        fun getEditorLayers(activity: EdgelessEditorActivity) = activity.editorLayers
        fun setEditorLayers(activity: EdgelessEditorActivity, layers: List<EditorElement>) { activity.editorLayers = layers }
        fun getBackgroundLayers(activity: EdgelessEditorActivity) = activity.backgroundLayers
        fun setBackgroundLayers(activity: EdgelessEditorActivity, layers: List<EditorElement>) { activity.backgroundLayers = layers }
    }
}
