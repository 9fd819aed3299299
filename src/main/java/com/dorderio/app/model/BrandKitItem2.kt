package com.dorderio.app.model

import org.json.JSONObject

/** A text of a brand kit: its [content] is what a design takes when the text is used. */
class BrandKitItem2 : BrandKitItem {
    var content: String = ""

    constructor() : super("text")

    constructor(joItem: JSONObject) : super(joItem) {
        content = joItem.optJSONObject("data")?.optString("content").orEmpty()
    }

    override fun toJson(jo: JSONObject): JSONObject = jo.put("content", content)

    companion object {
        /** A text not kept in a brand kit, made from [text] (a brand field's value). */
        fun fromText(text: String) = BrandKitItem2().apply { content = text; isLocal = true }
    }
}
