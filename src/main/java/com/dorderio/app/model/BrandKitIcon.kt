package com.dorderio.app.model

import androidx.compose.runtime.internal.StabilityInferred
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import org.json.JSONObject

@StabilityInferred(parameters = 1)
class BrandKitIcon : BrandKitAsset {
  constructor() : this(type = BrandKitAssetType.ICON.toString())

  constructor(type: String) : super(type)

  /** The kind of file: 1 a raster image, 2 a vector (SVG); "type" in the item's data. */
  var imageType = 1

  /** The file is still being made on the server: its link is pinged until it answers. */
  var needsPing = false

  constructor(joItem: JSONObject) : super(joItem) {
    imageType = joItem.getJSONObject("data").optInt("type", 1)
  }

  override fun toJson(jo: JSONObject): JSONObject = super.toJson(jo).put("type", imageType)

  /**
   * The copy is rebuilt from this item's JSON, so it holds only what toJson writes.
   */
  public override fun copy(): BrandKitIcon = BrandKitIcon(toJson())

  public override fun addToCache(
    context: BrandKitContext,
    folderId: Long,
    onlyIfNew: Boolean,
  ): BrandKitAssetType? {
    val brandKitAssets: MutableList<BrandKitIcon>? = context.iconsMap[folderId]

    if (onlyIfNew) {
      // With onlyIfNew, nothing is added if the folder has no cached list or already holds an item
      // with this id.
      if (brandKitAssets == null || brandKitAssets.any { it.id == this.id }) return null
    }

    // Without onlyIfNew, duplicates are allowed and ICON is returned even when no list exists.
    brandKitAssets?.add(0, this)
    return BrandKitAssetType.ICON
  }

  public override fun clone(): BrandKitIcon = copy()

  public override fun copyAsBase(): BrandKitItem = copy()
}
