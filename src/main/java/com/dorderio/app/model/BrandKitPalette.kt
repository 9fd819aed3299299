package com.dorderio.app.model

import com.dorderio.app.fragments.library.BrandKitAssetType
import org.json.JSONArray
import org.json.JSONObject

/** A named colour palette of a brand kit; its colours come in "data"."colors". */
class BrandKitPalette : BrandKitItem {
    var colors: MutableList<BrandKitAsset> = mutableListOf()

    /** The palette's place among the kit's palettes, and whether it is the kit's default one. */
    var order = 0
    var isDefault = false

    constructor() : super(BrandKitAssetType.PALETTE.toString())

    constructor(joItem: JSONObject) : super(joItem) {
        val jaColors = joItem.getJSONObject("data").optJSONArray("colors") ?: JSONArray()
        for (i in 0 until jaColors.length())
            colors.add(BrandKitAsset(jaColors.getJSONObject(i)).also { it.paletteId = id })
        order = joItem.getJSONObject("data").optInt("order")
        isDefault = joItem.getJSONObject("data").optBoolean("is_default")
    }

    override fun toJson(jo: JSONObject): JSONObject =
        jo.put("colors", JSONArray().apply { colors.forEach { put(it.joWithId) } }).put("order", order).put("is_default", isDefault)

    override fun clone(): BrandKitPalette = BrandKitPalette(joWithId)
}
