package com.dorderio.app.model

import com.dorderio.app.fragments.library.BrandKitAssetType
import org.json.JSONObject

/**
 * A brand kit asset with a file or a colour: logos, icons and images ("source", "width", "height"),
 * and the colours of a palette ("color", "palette").
 */
open class BrandKitAsset : BrandKitItem {
    var color: String? = null
    var paletteId: Long = 0L
    var size = Size(100f, 100f)
    open var url: String?
        get() = if (isLocal) null else file
        set(value) {
            file = value
        }

    /** The address to show the asset from: its mobile-sized version where the server keeps one. */
    val optimalUrl: String? get() = versions?.firstOrNull { it.type == "mobile" }?.url ?: url
    private var file: String? = null

    constructor(type: String = BrandKitAssetType.COLOR.toString()) : super(type)

    constructor(joItem: JSONObject) : super(joItem) {
        with(joItem.getJSONObject("data")) {
            color = optString("color").ifEmpty { null }
            paletteId = optLong("palette")
            file = optString("source").ifEmpty { null }
            if (has("width") && has("height")) size = Size(optDouble("width").toFloat(), optDouble("height").toFloat())
        }
    }

    override fun toJson(jo: JSONObject): JSONObject = jo.apply {
        color?.let { put("color", it) }
        if (paletteId != 0L) put("palette", paletteId)
        file?.let { put("source", it).put("width", size.width.toDouble()).put("height", size.height.toDouble()) }
    }

    open fun copy(): BrandKitAsset = BrandKitAsset(toJson())

    override fun clone(): BrandKitAsset = copy()
}
