package com.dorderio.app.fragments.library

import com.dorderio.app.model.BrandKitAsset
import com.dorderio.app.model.BrandKitFolder
import com.dorderio.app.model.BrandKitItem
import com.dorderio.app.model.BrandKitTextItem
import com.dorderio.app.model.BrandKitLogo
import com.dorderio.app.model.BrandKitIcon
import com.dorderio.app.model.BrandKitImage
import com.dorderio.app.model.BrandKitPalette
import com.dorderio.app.model.BrandKitVideo
import com.dorderio.app.utilities.currentUserId
import com.dorderio.app.utilities.getActiveCompany
import com.dorderio.app.utilities.getActiveCompanyIdBase
import com.dorderio.app.utilities.isCompanyFlow
import com.dorderio.core.util.ErrorReporter
import org.json.JSONObject

/**
 * Where a brand kit is shown or edited: the user's own assets or the company's. Each context keeps
 * the items loaded for it, the folder items by folder id (0 = top level).
 */
enum class BrandKitContext {
    USER_ASSETS,
    COMPANY_ASSETS,
    MANAGE_USER_ASSETS,
    MANAGE_COMPANY_ASSETS,
    EDITOR_USER_ASSETS,
    EDITOR_COMPANY_ASSETS,
    SETUP;

    /** The assets are the company workspace's, not the user's. */
    val isCompany: Boolean
        get() = this == COMPANY_ASSETS || this == MANAGE_COMPANY_ASSETS || this == EDITOR_COMPANY_ASSETS

    /** The assets are the user's own. */
    fun isPersonal() = !isCompany

    /** The owner of this brand kit, as its assets' paths name it: the active workspace, or the user. */
    val folderId: String
        get() = if (isCompany) getActiveCompanyIdBase() else currentUserId ?: getActiveCompanyIdBase()

    /** The workspace's (the company's) brand kit, not the user's own. */
    val isWorkspace: Boolean get() = isCompany

    val isEditor: Boolean get() = isEditorContext()

    /** The same place (library, managing, editor) for the company's assets if [company], else the user's. */
    fun withCompany(company: Boolean) = when (this) {
        USER_ASSETS, COMPANY_ASSETS -> if (company) COMPANY_ASSETS else USER_ASSETS
        MANAGE_USER_ASSETS, MANAGE_COMPANY_ASSETS -> if (company) MANAGE_COMPANY_ASSETS else MANAGE_USER_ASSETS
        EDITOR_USER_ASSETS, EDITOR_COMPANY_ASSETS -> if (company) EDITOR_COMPANY_ASSETS else EDITOR_USER_ASSETS
        SETUP -> SETUP
    }

    /** Brand assets' pages keep this context; the library's own contexts become the managing ones. */
    fun appliesToPages() = this != USER_ASSETS && this != COMPANY_ASSETS

    /** The brand assets screens, where items are edited rather than picked. */
    fun isManagement() = this == MANAGE_USER_ASSETS || this == MANAGE_COMPANY_ASSETS

    /** Items can be changed here: the brand assets screens and the setup. */
    fun supportsEditing() = isManagement() || this == SETUP

    /** The kit can be shown: the user's always, a company's only in the company flow. */
    fun isAvailable() = !isCompany || isCompanyFlow

    /** The kit's slots are filled in here (where it is edited), not picked from. */
    fun isPlaceholderContext() = supportsEditing()

    /** The company's kits hold placeholders. */
    fun supportsPlaceholders() = isCompany

    /**
     * The items of [type] cached at the kit's top level, the way the editor asks for them; null when
     * none were loaded.
     */
    operator fun get(type: BrandKitAssetType): List<BrandKitItem>? = when (type) {
        BrandKitAssetType.COLOR -> colors
        BrandKitAssetType.PALETTE -> palettes
        BrandKitAssetType.LOGO -> logosMap[0L]
        BrandKitAssetType.IMAGE -> imagesMap[0L]
        BrandKitAssetType.ICON -> iconsMap[0L]
        BrandKitAssetType.VIDEO -> videosMap[0L]
        else -> null
    }

    /** The editor's panels, where items are put into the design. */
    fun isEditorContext() = this == EDITOR_USER_ASSETS || this == EDITOR_COMPANY_ASSETS

    /** The user owns the kit: their own, or a workspace they own or administer. */
    val isOwner: Boolean get() = isPersonal() || getActiveCompany()?.roles?.any { it == "owner" || it == "admin" } == true

    /** The brand kit setup shows its assets on the primary colour. */
    fun usesPrimaryBackground() = this == SETUP

    val logosMap = mutableMapOf<Long, MutableList<BrandKitLogo>>()
    val imagesMap = mutableMapOf<Long, MutableList<BrandKitImage>>()
    val iconsMap = mutableMapOf<Long, MutableList<BrandKitIcon>>()
    val textsMap = mutableMapOf<Long, MutableList<BrandKitTextItem>>()
    val videosMap = mutableMapOf<Long, MutableList<BrandKitVideo>>()
    val folders = mutableMapOf<Long, MutableList<BrandKitFolder>>()
    var palettes: MutableList<BrandKitPalette>? = null
    var colors: MutableList<BrandKitAsset>? = null

    /** With [saveToCache], puts each of [items] that its folder's cached list doesn't hold yet at the list's front. */
    fun addItems(items: Collection<BrandKitItem>, saveToCache: Boolean) {
        if (saveToCache) items.forEach { it.addToCache(this, it.folderId, true) }
    }

    companion object {
        /** The brand kit the library shows: the company's in the company flow, else the user's. */
        fun libraryDefault() = if (isCompanyFlow) COMPANY_ASSETS else USER_ASSETS

        fun editorDefault() = if (isCompanyFlow) EDITOR_COMPANY_ASSETS else EDITOR_USER_ASSETS

        /** An item the server sent that can't be read: logged with its JSON, and left out. */
        fun handleParseError(json: JSONObject, error: Throwable) {
            ErrorReporter.log("Invalid brand kit element: $json")
            ErrorReporter.log(error)
        }
    }
}
