package com.dorderio.app.model

import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.utilities.Constants
import org.json.JSONArray
import org.json.JSONObject

/**
 * A font family of a brand kit with the files of its variants: "data" holds "family", "order" (the
 * place in the list, highest first) and "variants" [{"name", "url"}].
 */
class BrandKitFont : BrandKitItem {
    /** One style of the family ("regular", "700italic", …) and its font file. */
    class FontVariant(var url: String, var name: String = REGULAR) {
        val variantName: String get() = name

        fun updateUrl(url: String) {
            this.url = url
        }

        /** The file's format, from its extension: "ttf", "otf". */
        val format: String get() = url.substringBefore('?').substringAfterLast('.', "").lowercase()
    }

    var family: String = ""
    val familyName: String get() = family
    var variants: MutableList<FontVariant> = ArrayList()
    var order = 0
    /** The order is left to the server: the cached list it would follow isn't loaded. */
    var orderUnknown = false

    constructor(family: String = "", type: String = BrandKitAssetType.FONT.toString()) : super(type) {
        this.family = family
        name = family
    }

    constructor(joItem: JSONObject) : super(joItem) {
        with(joItem.getJSONObject("data")) {
            family = optString("family", name)
            order = optInt("order")
            val jaVariants = optJSONArray("variants") ?: JSONArray()
            for (i in 0 until jaVariants.length())
                jaVariants.getJSONObject(i).let { variants.add(FontVariant(it.getString("url"), it.optString("name", REGULAR))) }
        }
    }

    override fun toJson(jo: JSONObject): JSONObject = jo.apply {
        put("family", family)
        if (!orderUnknown) put("order", order)
        put("variants", JSONArray().apply { variants.forEach { put(JSONObject().put("name", it.name).put("url", it.url)) } })
    }

    /** The file url of [variant] ("regular", "700italic"), else of the first variant; "" with none. */
    fun fileUrl(variant: String): String = (variants.firstOrNull { it.name == variant } ?: variants.firstOrNull())?.url.orEmpty()

    /** The name a document gives the font: its family. */
    val fontName: String? get() = family.ifEmpty { null }

    /** A font the app ships, not one the user brought. */
    val isSystem: Boolean get() = family in Constants.bundledFonts

    /** A kit entry with no file of its own. */
    val isDefault: Boolean get() = variants.isEmpty()

    override fun clone(): BrandKitFont = BrandKitFont(joWithId)

    companion object {
        const val REGULAR = "regular"
    }
}
