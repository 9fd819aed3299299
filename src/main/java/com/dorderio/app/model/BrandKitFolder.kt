package com.dorderio.app.model

import com.dorderio.app.fragments.library.BrandKitAssetType
import org.json.JSONObject

/** A folder of a brand kit's logos, images, icons or videos; [folderId] is its parent (0 at the top). */
class BrandKitFolder : BrandKitItem {
    constructor() : super(BrandKitAssetType.FOLDER.toString())

    constructor(joItem: JSONObject) : super(joItem)

    override fun clone(): BrandKitFolder = BrandKitFolder(joWithId)
}
