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
}
