package com.dorderio.app.fragments.library

import com.dorderio.app.utilities.currentUserId
import com.dorderio.app.utilities.getActiveCompanyIdBase

/** The kinds of brand kit asset, each listed by the server under its own path. */
enum class BrandKitAssetType(val key: String) {
    COLOR("colors"),
    PALETTE("palettes"),
    FONT("fonts"),
    IMAGE("images"),
    LOGO("logos"),
    ICON("icons"),
    VIDEO("videos"),
    TEXT("texts"),
    CONTENT("contents"),
    FOLDER("folders");

    /**
     * The API path of this type's assets: the active company's when [company], else the user's own;
     * [smartAssetTypes] narrows the company's texts to those smart types.
     */
    fun apiPath(company: Boolean, smartAssetTypes: Array<String>? = null): String {
        val owner = if (company) getActiveCompanyIdBase() else currentUserId ?: getActiveCompanyIdBase()
        val path = "brand/companies/$owner/$key"
        return if (smartAssetTypes == null) path else "$path?smart_asset_types=${smartAssetTypes.joinToString(",")}"
    }
}
