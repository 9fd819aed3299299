package com.dorderio.app.model

import com.dorderio.core.base.appContext
import com.google.gson.annotations.SerializedName
import java.io.File
import org.json.JSONObject

/**
 * An element of a design page in the editor (text, image, sticker, shape, background, ...), with
 * the properties the element lists and pickers show and change.
 */
class EditorElement(@SerializedName("id") var id: String, elementType: ElementType) : MediaItem() {
    @SerializedName("type")
    var type: ElementType = elementType

    @SerializedName("fill")
    var fillColor: String? = null

    @SerializedName("stroke")
    var strokeColor: String? = null

    @SerializedName("stroke_width")
    var strokeWidth: Float = 0f

    @SerializedName("stroke_opacity")
    var strokeOpacity: Float = 1f

    @SerializedName("opacity")
    var opacity: Float = 1f

    @SerializedName("svg")
    var svgString: String? = null

    @SerializedName("svg_path")
    var svgPath: String? = null

    /** The image's address: the item's [url]. */
    var imageUrl: String?
        get() = url
        set(value) {
            url = value
        }

    @SerializedName("size")
    var size: Size? = null

    @SerializedName("flip_x")
    var flippedHorizontally: Boolean = false

    @SerializedName("flip_y")
    var flippedVertically: Boolean = false

    @SerializedName("rotation")
    var thumbRotation: Float = 0f

    @SerializedName("sticker_id")
    var stickerId: String? = null

    @SerializedName("text_key")
    var textKey: String? = null

    /** The marketplace's provider, licence model, collection, description and price code of a stock element. */
    var provider: String? = null
    var collection: String? = null
    var description: String? = null
    var priceCode: String? = null

    /** A vector (SVG or EPS) element, placed without a background. */
    var isVector = false
    var cleanIcon = false

    /** The marketplace item as a licence purchase takes it: the item's [purchaseJson]. */
    var purchaseData: JSONObject?
        get() = joPurchase
        set(value) {
            purchaseJson = value?.toString()
        }

    /** A background's value (its colour or image). */
    @SerializedName("value")
    var value: String? = null

    /** The type under the name some callers use for it. */
    var elementType: ElementType
        get() = type
        set(value) {
            type = value
        }

    override fun equals(other: Any?): Boolean = other is EditorElement && other.id == id && other.type == type

    override fun hashCode(): Int = id.hashCode() * 31 + type.hashCode()

    /** One of the options a template-locked element offers: its content (text or image URL) and, once known, its size. */
    class Source(@SerializedName("content") var content: String) {
        @SerializedName("size")
        var size: Size? = null
    }

    companion object {
        /** Folder of the element thumbnails the editor's layer list renders. */
        fun editorThumbsCacheDir(): File = File(appContext.cacheDir, "editorThumbs").apply { mkdirs() }

        fun thumbFileFor(id: String): File = File(editorThumbsCacheDir(), "$id.png")
    }

    /** A text element's font and size. */
    @SerializedName("text_settings")
    var textSettings: TextSettings? = null

    /** Its scale on the page (a sticker's scale over the canvas's). */
    var scale: Float = 1f

    /** What it shows as the page gives it (a background's image), null when it has none. */
    var source: Source? = null

    /** The page it is on, when known. */
    var pageId: Long? = null

    /** The element it was made from (a copy's original), null for one of its own. */
    var origin: String? = null

    /** The actions the editor offers for it. */
    val actions = mutableListOf<ElementAction>()

    /** The elements inside it (a group's), as the page lists them: each is prepared as a layer of its own. */
    var nestedLayers: List<EditorElement>? = null

    /** Its layers inside it, already prepared, and the elements it holds. */
    var innerLayers: List<EditorElement>? = null

    /** The template's restrictions the element was read with; [permitted] tells whether one lets a function be used. */
    @Transient
    var restrictions: JSONObject? = null

    fun permitted(key: String): Boolean = restrictions?.optBoolean(key, true) ?: true

    /** Its text can be edited: a text element. */
    fun isEditable(): Boolean = type == ElementType.text || type == ElementType.textInsideSticker

    /** The images a template-locked element may show (its restrictions' "options"), null when it offers none. */
    fun imageOptions(): List<String>? = restrictions?.optJSONArray("options")?.let { ja -> (0 until ja.length()).map { ja.get(it).toString() } }
    var children: List<EditorElement>? = null

    /** Within a sticker, the part selected ("type", "index" of the child), as the editor page gives it. */
    var innerSelection: JSONObject? = null

    /**
     * An element as the editor page gives it ([jo]); the template's [restrictions] and being part of a
     * selection ([inSelection]: its own crop and replacement are not offered) leave out some of its actions.
     */
    constructor(jo: JSONObject, restrictions: JSONObject?, inSelection: Boolean) :
        this(jo.optString("id"), ElementType.values().firstOrNull { it.key == jo.optString("type") } ?: ElementType.shape) {
        this.restrictions = restrictions
        fillColor = jo.optString("fill").ifEmpty { null }
        strokeColor = jo.optString("stroke").ifEmpty { null }
        strokeWidth = jo.optDouble("stroke_width", 0.0).toFloat()
        strokeOpacity = jo.optDouble("stroke_opacity", 1.0).toFloat()
        opacity = jo.optDouble("opacity", 1.0).toFloat()
        svgString = jo.optString("svg").ifEmpty { null }
        imageUrl = jo.optString("src").ifEmpty { null }
        thumbUrl = jo.optString("thumb_src").ifEmpty { null }
        value = jo.optString("value").ifEmpty { null }
        origin = jo.optString("origin").ifEmpty { null }
        isVector = jo.optBoolean("is_vector")
        jo.optJSONObject("size")?.let { size = Size(it.optDouble("width"), it.optDouble("height")) }
        jo.optJSONArray("elements")?.let { ja ->
            nestedLayers = (0 until ja.length()).mapNotNull(ja::optJSONObject).map { EditorElement(it, restrictions, inSelection) }
        }
        val offered = when (type) {
            ElementType.image -> listOf(ElementActionType.Crop, ElementActionType.ReplaceImage, ElementActionType.RemoveBackground, ElementActionType.FlipAll)
            ElementType.background -> listOf(ElementActionType.Crop, ElementActionType.ReplaceImage, ElementActionType.FlipAll)
            ElementType.text, ElementType.textInsideSticker -> listOf(ElementActionType.Bold, ElementActionType.Italic, ElementActionType.Underline)
            ElementType.group -> listOf(ElementActionType.Group, ElementActionType.Layers)
            else -> if (isVector) listOf(ElementActionType.VectorFillColor, ElementActionType.FlipAll) else listOf(ElementActionType.FlipAll)
        } + (if (type == ElementType.background) emptyList() else listOf(ElementActionType.LayerOrderAll, ElementActionType.Alignment))
        offered.filter { restrictions?.optBoolean("function_${it.name.lowercase()}", true) ?: true }
            .filterNot { inSelection && (it == ElementActionType.Crop || it == ElementActionType.ReplaceImage) }
            .mapTo(actions) { ElementAction(it, this) }
    }

    /** A video element that plays a YouTube video. */
    var youTubeVideo = false

    /** Its actions' rows show their title, tick and chosen sub-action as they are now. */
    fun updateApplicableActions(context: android.content.Context) = actions.forEach {
        it.title = it.resolveTitle()
        it.checked = it.resolveChecked()
        it.subtitle = it.resolveSubtitle(context)
    }

    /** What it shows ([source]'s content), null for none. */
    val content: String? get() = source?.content

    /** An element of [page] (if known) as the editor page gives it, with the template's [restrictions]. */
    constructor(jo: JSONObject, restrictions: JSONObject?, page: ProjectPage?, context: android.content.Context, inSelection: Boolean) :
        this(jo, restrictions, inSelection) {
        pageId = page?.id
    }

    /** An element of the page [pageId] as the editor page gives it. */
    constructor(jo: JSONObject, pageId: Long?, inSelection: Boolean) : this(jo, null as JSONObject?, inSelection) {
        this.pageId = pageId
    }
}
