package com.dorderio.app.activity.main

import android.app.Dialog
import android.graphics.Matrix
import android.os.Bundle
import android.widget.CheckBox
import androidx.annotation.StringRes
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Dorderio
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementAction
import com.dorderio.app.model.ElementActionType
import com.dorderio.app.model.BrandKitItem
import com.dorderio.app.model.Event
import com.dorderio.app.model.ElementType
import com.dorderio.app.model.Media
import com.dorderio.app.model.Size
import com.dorderio.app.model.StickerElements
import com.dorderio.app.model.StickerElements.json
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.showStickerError
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.app.widget.stickerView.DrawableSticker
import com.dorderio.app.widget.stickerView.Sticker
import com.dorderio.app.widget.stickerView.StickerView
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.ActivityRef
import com.dorderio.core.util.AppCompatAlertBuilder
import com.dorderio.core.util.backgroundDispatcher
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.withContext
import java.net.URL
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.util.Stack
import java.util.UUID
import kotlin.jvm.internal.Ref
import java.util.regex.Pattern

/**
 * The sticker editor: a page of a design ("argProjectId", its page "argPageId" or the first) with its
 * elements as stickers on a [StickerView]. Each change of a sticker is recorded ([recordStickerChange]) and
 * can be undone ([undo]); closing the editor ([closeEditor]) saves the page's elements to
 * business/projects/{id}/pages/{pid}.
 */
class StickerViewEditorActivity : ToolbarActivity() {
    override val layoutId: Int get() = R.layout.activity_sticker_view_editor

    lateinit var stickerView: StickerView

    fun stickerView(): StickerView = stickerView

    var projectId: String? = null
    var pageId: Long? = null

    /** The page's elements as last saved from the stickers. */
    val elements = mutableListOf<EditorElement>()

    /** The stickers added in this session, by element id, and the ids of those changed since the last save. */
    val addedStickers = LinkedHashMap<String, Sticker>()
    val unsavedChanges = LinkedHashSet<String>()

    /** Stickers still being added (downloads under way); the editor is busy once one of them went away. */
    val pendingStickerIds = mutableSetOf<String>()
    var isBusy = false
    var downloadId: String? = null

    /** The element of the selected sticker. */
    var selectedElement: EditorElement? = null

    /** What each sticker was at its last recorded change, by sticker id, and its place. */
    private val recordedElements = HashMap<String, EditorElement>()
    private val recordedMatrices = HashMap<String, Matrix>()

    val undoStack = Stack<StickerActionRecord>()

    /**
     * A change of the sticker at [index]: the element it was before ([oldElement]; null when only its place
     * changed) and the one it became, and its matrix before.
     */
    class StickerActionRecord(var oldElement: EditorElement?, val index: Int, val oldIndex: Int, val matrix: Matrix?) {
        var newElement: EditorElement? = null
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        stickerView = findViewById(R.id.stickerView)
        stickerView.onStickerSelected = { sticker -> selectedElement = sticker?.let(::toEditorElement) }
        stickerView.onStickerMoved = ::recordStickerChange
        stickerView.onStickersChanged = { sticker, added ->
            if (added) addedStickers[sticker.id()] = sticker.also(::recordStickerChange)
            else unsavedChanges.add(sticker.id())
        }
        projectId = intent.getStringExtra("argProjectId")
        pageId = intent.getStringExtra("argPageId")?.toLongOrNull()
        loadPage()
    }

    /** Reads the design's pages and puts the chosen page's elements on the canvas. */
    private fun loadPage() {
        val id = projectId ?: return finishWithError()
        lifecycleScope.launch {
            val pages = Dorderio.repository.execute<JSONArray>("business/projects/$id/pages").data ?: return@launch finishWithError()
            val page = (0 until pages.length()).map(pages::getJSONObject)
                .firstOrNull { pageId == null || it.optLong("id") == pageId } ?: return@launch finishWithError()
            pageId = page.getLong("id")
            val ja = page.optJSONArray("elements") ?: JSONArray()
            for (i in 0 until ja.length()) addElementSticker(ja.getJSONObject(i))
            stickerView.invalidate()
        }
    }

    private fun finishWithError() {
        toast(R.string.something_went_wrong)
        finish()
    }

    /** A saved element with an SVG becomes a sticker at its place, coloured as the SVG is. */
    private suspend fun addElementSticker(jo: JSONObject) {
        val svg = jo.optString("svg").takeIf { it.isNotEmpty() } ?: return
        val jsonSize = jo.optJSONObject("size")
        val media = Media(Media.typeAsset).apply {
            mediaId = jo.optString("id")
            svgString = svg
            size = Size(jsonSize?.optDouble("width", 100.0) ?: 100.0, jsonSize?.optDouble("height", 100.0) ?: 100.0)
        }
        val sticker = DrawableSticker(media, DrawableSticker.Type.SVG).apply {
            elementId = jo.optString("id")
            applyAlpha((jo.optDouble("opacity", 1.0) * 0xFF).toInt())
            jo.optJSONObject("position")?.let { transform.setTranslate(it.optDouble("x").toFloat(), it.optDouble("y").toFloat()) }
            transform.preRotate(jo.optDouble("rotation", 0.0).toFloat())
        }
        SvgStickerModifier(svg, null, this)(sticker, ActivityRef(this))
        stickerView.addSticker(stickerView.stickers.size, sticker, false, true)
        recordedElements[sticker.id()] = toEditorElement(sticker) ?: return
        recordedMatrices[sticker.id()] = sticker.getMatrix()
    }

    /** The element a sticker shows, as it is now. */
    fun toEditorElement(sticker: Sticker): EditorElement? {
        val s = sticker as? DrawableSticker ?: return null
        return EditorElement(s.id(), ElementType.sticker).apply {
            fillColor = s.fillColor
            strokeColor = s.strokeColor
            strokeWidth = s.strokeWidth ?: 0f
            svgString = s.media.svgString
            size = s.media.size
            opacity = s.alpha / 255f
            thumbRotation = s.rotation()
        }
    }

    fun getStickerIndex(sticker: Sticker): Int = stickerView.stickers.indexOf(sticker)

    fun pushRecord(record: StickerActionRecord) {
        undoStack.push(record)
    }

    /** Records that [sticker] changed: what it was before goes on the undo stack, and it is to be saved. */
    fun recordStickerChange(sticker: Sticker) {
        val now = toEditorElement(sticker)
        pushRecord(StickerActionRecord(recordedElements[sticker.id()], getStickerIndex(sticker), -1, recordedMatrices[sticker.id()])
            .apply { newElement = now })
        now?.let { recordedElements[sticker.id()] = it }
        recordedMatrices[sticker.id()] = sticker.getMatrix()
        unsavedChanges.add(sticker.id())
    }

    /** The sticker to be added replaces [sticker]: what it was goes on the undo stack. */
    fun recordReplace(sticker: DrawableSticker) = recordStickerChange(sticker)

    /** [sticker] changed for good: the change is recorded and drawn. */
    fun refreshSticker(sticker: Sticker) {
        recordStickerChange(sticker)
        stickerView.invalidate()
    }

    fun updateDownloadId(id: String) {
        downloadId = id
    }

    /** A medium picked for the editor ("cmdMediaSelected" to this screen) is added as a sticker. */
    override fun onEventMainThread(event: Event) {
        // A licensed stock pick comes as the brand kit asset it became (OnlineElementPickerProceed): it is added too.
        if (event.command != "cmdMediaSelected" && event.command != "cmdBrandKitElementSelected" || event.target != hashCode().toString()) return
        val media = event.media ?: (event.data as? BrandKitItem)?.toMedia() ?: return
        if (media.svgString != null || media.url?.endsWith("svg", true) == true) askSvgTerms(media, media.thumbUrl)
        else addOrReplaceSticker(media, DrawableSticker.Type.ELEMENT)
    }

    /** A vector is used as such once its terms are accepted; else its PNG ([pngUrl]) is ([applySvgChoice]). */
    fun askSvgTerms(media: Media, pngUrl: String?) {
        val accepted = Ref.BooleanRef()
        val onChecked = svgTermsCheckedChanged(accepted)
        val termsView = CheckBox(this).apply {
            id = R.id.svgTermsCheck
            setText(R.string.i_accept_the_svg_terms)
            setOnCheckedChangeListener { _, checked -> onChecked(checked) }
        }
        val ab = AppCompatAlertBuilder(this).apply {
            setTitleResource(R.string.svg_terms)
            setMessageResource(R.string.svg_terms_message)
            setCustomView(termsView)
        }
        showSvgTermsDialog(ab, termsView, accepted, media, pngUrl).show()
    }

    /** The medium's SVG is fetched from its url, then added as a sticker. */
    fun downloadAndAddSvg(media: Media) {
        val url = media.url ?: return showStickerError()
        lifecycleScope.launch {
            val svg = withContext(backgroundDispatcher()) { runCatching { URL(url).readText() }.getOrNull() }
            if (svg == null) showStickerError() else addOrReplaceSvgStickerFromString(svg, media)
        }
    }

    fun showMessage(@StringRes message: Int, color: Int) = showMessage(getString(message), Snackbar.LENGTH_LONG, color)

    /**
     * Adds [media] as a sticker of [type], or shows it on [stickerToReplace] instead (its change recorded
     * if [recordReplace]); [modify] first gets the new sticker. The medium's download is held till then.
     */
    fun addOrReplaceSticker(
        media: Media,
        type: DrawableSticker.Type,
        isSvg: Boolean = false,
        stickerToReplace: DrawableSticker? = null,
        recordReplace: Boolean = false,
        modify: (suspend (DrawableSticker, ActivityRef<StickerViewEditorActivity>) -> Boolean)? = null
    ) {
        val id = Ref.ObjectRef<String>().apply { element = media.mediaId ?: UUID.randomUUID().toString() }
        downloadId = id.element
        pendingStickerIds.add(id.element)
        lifecycleScope.launch {
            val svg = media.svgString?.takeIf { isSvg || type == DrawableSticker.Type.SVG || it.isNotEmpty() }
            val sticker = if (stickerToReplace == null && svg != null)
                DrawableSticker(media, type).apply { elementId = UUID.randomUUID().toString() } else null
            if (stickerToReplace != null && svg != null) stickerToReplace.modifySvg(stickerView, onModified = {}, modify = { svg })
            (sticker ?: stickerToReplace)?.let { modify?.invoke(it, ActivityRef(this@StickerViewEditorActivity)) }
            addOrReplaceDrawableSticker(stickerToReplace?.takeIf { svg != null }, recordReplace, sticker, id)
        }
    }

    /** The page's element changed: it is kept as [elements] has it and saved with the page. */
    fun updateElement(element: EditorElement?) {
        element ?: return
        elements.removeAll { it.id == element.id }
        elements.add(element)
        unsavedChanges.add(element.id)
    }

    /** The medium [id] no longer holds the editor. */
    fun releaseDownload(id: String) {
        pendingStickerIds.remove(id)
        if (downloadId == id) downloadId = null
    }

    fun onDownloadComplete(id: String) {
        releaseDownload(id)
        stickerView.invalidate()
    }

    /** An SVG without a usable viewBox can't be a sticker. */
    fun showSvgViewBoxError(downloadId: String?) {
        showStickerError()
        downloadId?.let(::releaseDownload)
    }

    /** Takes the last recorded change back: the sticker gets its earlier SVG, opacity and place. */
    fun undo() {
        if (undoStack.isEmpty()) return
        val record = undoStack.pop()
        val sticker = stickerView.stickers.getOrNull(record.index) as? DrawableSticker ?: return
        // A sticker added takes nothing to go back to: it goes.
        if (record.oldElement == null && record.matrix == null) {
            stickerView.removeSticker(sticker, false, false, true)
            addedStickers.remove(sticker.id())
            return
        }
        record.matrix?.let { stickerView.setMatrix(sticker, it); recordedMatrices[sticker.id()] = Matrix(it) }
        record.oldElement?.let { old ->
            sticker.applyAlpha((old.opacity * 0xFF).toInt())
            sticker.fillColor = old.fillColor
            sticker.strokeColor = old.strokeColor
            old.svgString?.let { svg -> sticker.modifySvg(stickerView, onModified = {}, modify = { svg }) }
            recordedElements[sticker.id()] = old
        }
        unsavedChanges.add(sticker.id())
        stickerView.invalidate()
    }

    /** Shows [svg] on [sticker] while it is being changed. */
    fun onSvgUpdated(sticker: Sticker, svg: String) {
        (sticker as? DrawableSticker)?.modifySvg(stickerView, onModified = {}, modify = { svg })
    }

    /** [sticker] keeps [svg] as its change. */
    fun saveSvg(sticker: Sticker, svg: String) {
        onSvgUpdated(sticker, svg)
        recordStickerChange(sticker)
    }

    /**
     * The fill colour and opacity attributes of an SVG part ([tag], as the part's declarations): a
     * gradient's stop has its own.
     */
    fun fillAttributes(tag: String, blockStart: String, separator: Char, assignment: Char): Pair<String, String> =
        if (blockStart == "<" && tag.startsWith("${separator}stop")) "stop-color" to "stop-opacity"
        else "fill" to "fill-opacity"

    /**
     * Rewrites each coloured part of [svg] (CSS blocks, style attributes, then elements, counted as
     * [SvgStickerModifier] counts them) with [modifyBlock], which gets the part's attribute of [sticker],
     * the [element], the part and how its declarations are written.
     */
    fun updateSvgBlocks(
        svg: String,
        sticker: DrawableSticker,
        element: EditorElement,
        modifyBlock: (DrawableSticker.StickerAttribute?, EditorElement?, String, String, String, String, Char, Char, String, String, String) -> String
    ): String {
        var index = 0
        fun rewrite(source: String, pattern: Pattern, start: String, end: String, endReplacement: String, attrS: Char, attrE: Char, valS: String, valE: String, anyValue: String): String {
            val matcher = pattern.matcher(source)
            val out = StringBuffer()
            while (matcher.find()) {
                var block = modifyBlock(sticker.attributes?.getOrNull(index++), element, matcher.group(), start, end, endReplacement, attrS, attrE, valS, valE, anyValue)
                // An element's attribute taken out leaves its closing quote behind.
                if (start == "<") block = block.replace("''", "'")
                matcher.appendReplacement(out, java.util.regex.Matcher.quoteReplacement(block))
            }
            return matcher.appendTail(out).toString()
        }
        var result = rewrite(svg, cssBlockPattern, "{", "\\}$", "}", ';', ':', "", ";", "[^;}]*;")
        result = rewrite(result, styleAttributePattern, "style='", "'$", "'", ';', ':', "", ";", "[^;']*;")
        return rewrite(result, elementPattern, "<", "/>$", "/>", ' ', '=', "'", "'", "'[^']*'")
    }

    /** Saves the stickers as the page's elements ([StickerViewEditorActivitySaveStickers]), then [andDo] if valid. */
    fun saveStickers(andDo: (suspend (Boolean) -> Unit)?) {
        val id = pageId?.toString() ?: return
        lifecycleScope.launch { StickerViewEditorActivitySaveStickers<StickerViewEditorActivity>(id, andDo)(ActivityRef(this@StickerViewEditorActivity)) }
    }

    /** The page's elements as saved: what each shows, its SVG, stroke and place. */
    private fun elementsJson(): JSONArray = JSONArray().apply {
        elements.forEach { element ->
            val sticker = stickerView.stickers.firstOrNull { it.id() == element.id }
            put(element.json.put("svg", element.svgString).put("stroke", element.strokeColor)
                .put("stroke_width", element.strokeWidth.toDouble())
                .put("position", sticker?.position()?.let { JSONObject().put("x", it.x.toDouble()).put("y", it.y.toDouble()) }))
        }
    }

    /** Leaves the editor: what changed is saved to the page first. */
    fun closeEditor() {
        if (unsavedChanges.isEmpty()) return finish()
        saveStickers { valid ->
            val saved = valid && Dorderio.repository.execute<Any>("business/projects/$projectId/pages/$pageId",
                JSONObject().put("elements", elementsJson()).toRequestBody(), method = MethodType.PUT).success
            if (saved) {
                unsavedChanges.clear()
                finish()
            } else toast(R.string.something_went_wrong)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() = closeEditor()

    /** The canvas's scale of the page: a sticker's scale over it is its element's [EditorElement.scale]. */
    var scaleFactor = 1f

    /** A change (undo or redo) is being applied to the canvas. */
    var actionInProgress = false

    fun updateActionInProgress(inProgress: Boolean) {
        actionInProgress = inProgress
    }

    /** A change applied again goes back on the undo stack, and its sticker is to be saved. */
    fun onActionApplied(record: StickerActionRecord) {
        pushRecord(record)
        record.newElement?.let { unsavedChanges.add(it.id) }
    }

    /** The actions shown for the selected sticker. */
    @get:JvmName("shownElementActions")
    var elementActions: List<ElementAction>? = null

    /**
     * The actions the selected sticker offers: a vector's fill colour; a picture's crop, and its
     * background removal once its download is done. Null with no sticker selected.
     */
    fun getElementActions(): List<ElementAction>? {
        val sticker = stickerView.selected as? DrawableSticker ?: return null
        val element = toEditorElement(sticker)
        return if (sticker.type == DrawableSticker.Type.SVG) listOf(ElementAction(ElementActionType.VectorFillColor, element))
        else listOfNotNull(ElementAction(ElementActionType.Crop, element),
            ElementAction(ElementActionType.RemoveBackground, element).takeIf { sticker.id() !in pendingStickerIds })
    }

    fun applyElementActions(actions: List<ElementAction>) {
        elementActions = actions
    }

    /** The selected sticker's actions are shown again, [type] among them for its element as it is now. */
    fun applyElementAction(type: ElementActionType) {
        applyElementActions(getElementActions()?.filter { it.type == type }.orEmpty() + getElementActions().orEmpty().filter { it.type != type })
        selectedElement = stickerView.selected?.let(::toEditorElement)
    }

    /** [action] goes back among the shown actions at [position] (its result could not be had). */
    fun add(position: Int, action: ElementAction) {
        applyElementActions(elementActions.orEmpty().toMutableList().apply { add(position.coerceIn(0, size), action) })
    }

    /** [media] (of [type]) is shown by [replaceSticker], its change recorded, or added as a new sticker. */
    fun updateStickerMedia(media: Media, type: DrawableSticker.Type, replaceSticker: DrawableSticker?) =
        addOrReplaceSticker(media, type, stickerToReplace = replaceSticker, recordReplace = replaceSticker != null)

    /** [sticker] shows [svg] from now on, its change recorded. */
    fun setStickerSvg(sticker: Sticker, svg: String) = saveSvg(sticker, svg)

    companion object {
        val cssBlockPattern: Pattern = Pattern.compile("\\{[^{}]*\\}")
        val styleAttributePattern: Pattern = Pattern.compile("style='[^']*'")
        val elementPattern: Pattern = Pattern.compile("<(path|rect|circle|ellipse|line|polyline|polygon|stop)\\b[^>]*/>")
    }

    /** The shared progress dialog, opened when none is up. */
    fun progressDialog(): Dialog = progressDialog ?: run { showProgress(); progressDialog!! }
}

/** Switches the dialog's progress bar (the platform progress id) between indeterminate and counted. */
fun Dialog.setIndeterminate(indeterminate: Boolean) {
    (findViewById<android.view.View>(android.R.id.progress) as? android.widget.ProgressBar)?.isIndeterminate = indeterminate
}
