/*
 * Models a brand-kit image whose JSON "data" holds name, source and a 1-based type, written back
 * the same way. Its source feeds url, preview, thumbnail and toMedia, and addToCache inserts the
 * image first in its folder's cached list.
 */
package com.dorderio.app.model

import android.content.Context
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.utilities.withSizeFolder
import com.dorderio.core.activity.ToolbarActivity
import org.json.JSONObject

class BrandKitImage : BrandKitAsset {
  enum class Type {
    IMAGE, BACKGROUND
  }

  var imageType = Type.IMAGE
  var source: String? = null
  var category: String? = null
  /** The server still makes the image's sized versions: its preview is pinged until there. */
  var processing = false

  constructor(type: String = BrandKitAssetType.IMAGE.toString()) : super(type = type)

  // region Deserialization
  constructor(joItem: JSONObject) : super(joItem) {
    with (joItem.getJSONObject("data")) {
      name = optString("name")
      source = optString("source")
      // Types are stored 1-based
      val typeIndex = optInt("type") - 1
      // A missing type reads as 0, giving -1 and keeping IMAGE; 1 gives IMAGE and 2 gives
      // BACKGROUND.
      if (typeIndex > -1) imageType = Type.values()[typeIndex]
    }
  }
  // endregion

  override fun toJson(jo: JSONObject) = jo.put("type", imageType.ordinal + 1).put("source", source)

  override fun addToCache(context: BrandKitContext, folderId: Long, checkDuplicates: Boolean): BrandKitAssetType? {
    val assets = context.imagesMap[folderId]

    // When checking, a folder with no cached list or one already holding this id yields null;
    // unchecked, a missing list still returns IMAGE with nothing added.
    if (checkDuplicates && (assets == null || assets.any { it.id == id }))
      return null

    assets?.add(0, this)

    return BrandKitAssetType.IMAGE
  }

  /**
   * Local items report a null url even with a source; setting url writes source.
   */
  override var url
    get() = if (isLocal) null else this.source
    set(value) {
      source = value
    }

  /**
   * A tablet ToolbarActivity uses "/tab/"; a phone, any other context or null uses "/mobile/".
   */
  override fun getPreviewUrl(context: Context?) = source?.withSizeFolder((context as? ToolbarActivity)?.let { if (it.isTablet) "/tab/" else "/mobile/" } ?: "/mobile/")
  override fun getThumbnailUrl(context: Context?) = source?.withSizeFolder("/thumb/").orEmpty()

  /**
   * The clone is rebuilt from this item's JSON with its id, so it holds what toJson writes.
   */
  override fun clone() = BrandKitImage(joWithId)

  override fun toMedia() =
    super.toMedia().apply {
      url = this@BrandKitImage.source
      if (versions == null) versions = this@BrandKitImage.versions?.toMutableList()
      // Size comes from the first "thumb" version, else this image's own.
      size = (versions?.firstOrNull { it.type == "thumb" }?.size ?: this@BrandKitImage.size).copy()
    }
}
