package com.dorderio.app.model

import android.content.Context
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import org.json.JSONObject

/**
 * One item of a brand kit as the server lists it:
 * {"id", "type", "position", "folder", "data": {"name", …the type's own fields}}.
 * Subclasses read their fields from "data" and write them in [toJson].
 */
open class BrandKitItem(
    var id: Long = 0L,
    var type: String = "",
    var position: Int = 0,
    var folderId: Long = 0L
) : Licenseable {
    var name: String = ""
    var isContent = false
    /** Made on the device and not (yet) stored by the server. */
    var isLocal = false
    var isDownloaded = false
    /** The sizes the server keeps of the item's file. */
    var versions: List<Media.Version>? = null

    override var licenseId: String? = null
    override var paid = false
    override var includedInSubscription = false
    override var purchaseJson: String? = null
    override var willReplaceSvgId: String? = null

    /** The purchased licence of a paid item, as the editor takes it. */
    val licence: JSONObject? get() = purchaseJson?.let(::JSONObject)

    constructor(type: String) : this(0L, type)

    constructor(joItem: JSONObject) : this(
        joItem.optLong("id"), joItem.optString("type"), joItem.optInt("position"), joItem.optLong("folder")
    ) {
        joItem.optJSONObject("data")?.let { name = it.optString("name") }
        licenseId = joItem.optString("license_id").ifEmpty { null }
    }

    /** Writes this type's own fields into the item's "data" object. */
    open fun toJson(jo: JSONObject): JSONObject = jo

    /** The text the item holds (null: it is no text). */
    open fun text(): String? = null

    /** The item as the server takes it, without its id. */
    fun toJson(): JSONObject = JSONObject()
        .put("type", type)
        .put("position", position)
        .put("folder", folderId)
        .put("data", toJson(JSONObject().put("name", name)))

    open val joWithId: JSONObject get() = toJson().put("id", id)

    open fun clone(): BrandKitItem = BrandKitItem(joWithId)

    open fun copyAsBase(): BrandKitItem = BrandKitItem(joWithId)

    /**
     * Adds this item to [context]'s cached list of folder [folderId]; with [onlyIfNew], only when that
     * list is cached and doesn't hold it yet. Returns the type of the list changed, or null.
     */
    open fun addToCache(context: BrandKitContext, folderId: Long, onlyIfNew: Boolean): BrandKitAssetType? = null

    open fun toMedia(): Media = Media(Media.typeAsset).also {
        it.assetId = id.toString()
        it.copyLicenseDataFrom(this)
    }

    open val downloadUrl: String? get() = null

    open fun getThumbnailUrl(context: Context?): String? = null

    open fun getPreviewUrl(context: Context?): String? = null

    open val thumb: String get() = ""

    /** The item's id as text, the way pickers are told which item they replace ("item"). */
    val identifier: String get() = id.toString()
}
