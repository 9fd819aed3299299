package com.dorderio.app.model

import org.json.JSONObject

/** A text of a brand kit: its [content] is what a design takes when the text is used. */
class BrandKitTextItem : BrandKitItem {
    var content: String = ""
    /** The font and size a design sets the text in, and its colour ("#RRGGBB"). */
    var textSettings: TextSettings? = null
    var color: String? = null

    constructor() : super("text")

    constructor(joItem: JSONObject) : super(joItem) {
        content = joItem.optJSONObject("data")?.optString("content").orEmpty()
        color = joItem.optJSONObject("data")?.optString("color")?.ifEmpty { null }
        joItem.optJSONObject("data")?.takeIf { it.has("font") }?.let {
            textSettings = TextSettings(FontSpec(FontFamily(it.getString("font")), it.optString("font_style"), track = false), it.optDouble("font_size").toFloat())
        }
    }

    override fun text(): String = content

    override fun toJson(jo: JSONObject): JSONObject = jo.put("content", content).put("color", color)
        .put("font", textSettings?.fontSettings?.fontFamily?.family).put("font_style", textSettings?.fontSettings?.style).put("font_size", textSettings?.size)

    override fun clone(): BrandKitTextItem = BrandKitTextItem(joWithId)

    companion object {
        /** A text not kept in a brand kit, made from [text] (a brand field's value). */
        fun fromText(text: String) = BrandKitTextItem().apply { content = text; isLocal = true }
    }
}
