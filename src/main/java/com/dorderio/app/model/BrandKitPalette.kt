package com.dorderio.app.model

import com.dorderio.app.fragments.library.BrandKitAssetType
import org.json.JSONArray
import org.json.JSONObject

/** A named colour palette of a brand kit; its colours come in "data"."colors". */
class BrandKitPalette : BrandKitItem {
    var colors: MutableList<BrandKitAsset> = mutableListOf()

    constructor() : super(BrandKitAssetType.PALETTE.toString())

    constructor(joItem: JSONObject) : super(joItem) {
        val jaColors = joItem.getJSONObject("data").optJSONArray("colors") ?: JSONArray()
        for (i in 0 until jaColors.length())
            colors.add(BrandKitAsset(jaColors.getJSONObject(i)).also { it.paletteId = id })
    }

    override fun toJson(jo: JSONObject): JSONObject =
        jo.put("colors", JSONArray().apply { colors.forEach { put(it.joWithId) } })

    override fun clone(): BrandKitPalette = BrandKitPalette(joWithId)
}
