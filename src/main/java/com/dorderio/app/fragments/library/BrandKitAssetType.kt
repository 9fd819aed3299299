package com.dorderio.app.fragments.library

import com.dorderio.app.model.BrandKitAsset
import com.dorderio.app.model.BrandKitContent
import com.dorderio.app.model.BrandKitFolder
import com.dorderio.app.model.BrandKitFont
import com.dorderio.app.model.BrandKitIcon
import com.dorderio.app.model.BrandKitImage
import com.dorderio.app.model.BrandKitItem
import com.dorderio.app.model.BrandKitLogo
import com.dorderio.app.model.BrandKitPalette
import com.dorderio.app.model.BrandKitVideo
import com.dorderio.app.utilities.currentUserId
import com.dorderio.app.utilities.getActiveCompanyIdBase
import com.dorderio.core.util.capitalizeWords
import com.dorderio.core.util.toWords
import org.json.JSONObject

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

    /** The API path of this type's assets in the brand kit of [owner] (a workspace's or a user's id: BrandKitContext.folderId). */
    fun path(owner: String) = "brand/companies/$owner/$key"

    /** The editor page asks for this type's list, which the app serves from its cache. */
    fun isCachedForEditor() = this in listOf(COLOR, PALETTE, LOGO, IMAGE, ICON, VIDEO)

    /** The type's name in test keys: "Logo", "Image". */
    fun keyName() = name.toWords().capitalizeWords().replace(" ", "")

    /**
     * The item of this type that [joItem] holds, or null where this app has no class for the type.
     */
    fun toBrandKitItem(joItem: JSONObject, licensed: Boolean): BrandKitItem? = when (this) {
        COLOR -> BrandKitAsset(joItem)
        PALETTE -> BrandKitPalette(joItem)
        FONT -> BrandKitFont(joItem)
        IMAGE -> BrandKitImage(joItem)
        LOGO -> BrandKitLogo(joItem)
        ICON -> BrandKitIcon(joItem)
        VIDEO -> BrandKitVideo(joItem)
        FOLDER -> BrandKitFolder(joItem)
        CONTENT -> BrandKitContent(joItem)
        else -> null
    }

    companion object {
        /** The type an item's "type" names, by enum name or by path key ("LOGO", "logo", "logos"); null if unknown. */
        fun fromTypeName(name: String?): BrandKitAssetType? =
            values().firstOrNull { it.name.equals(name, true) || it.key.equals(name, true) || it.key.equals("${name}s", true) }
    }
}
