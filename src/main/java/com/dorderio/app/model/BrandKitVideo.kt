/*
 * Models a brand-kit video read from the item's JSON "data" object and written back by toJson;
 * clone rebuilds a new instance from that JSON. addToCache puts the video at the front of its
 * folder's list in the context's video map. url, downloadUrl and the thumbnail getters derive
 * links from the stored sources.
 */
package com.dorderio.app.model

import android.content.Context
import androidx.compose.runtime.internal.StabilityInferred
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.utilities.withSizeFolder
import com.dorderio.app.utilities.youTubeVideoId
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.optStringOrNull
import org.json.JSONArray
import org.json.JSONObject

@StabilityInferred(parameters = 0)
class BrandKitVideo : BrandKitItem {
  constructor(type: String = BrandKitAssetType.VIDEO.toString()) : super(0L, type, 0, 0L)

  /**
   * A missing "data" object makes getJSONObject throw, while missing "file", "source" or
   * "selected_thumbnail" keys leave those fields null.
   */
  constructor(joItem: JSONObject): super(joItem) {
    val joData = joItem.getJSONObject("data")
    name = joData.optString("name")
    source = joData.optStringOrNull("file")
    externalSource = joData.optStringOrNull("source")
    imageSource = joData.optStringOrNull("selected_thumbnail")
    allImageSources = joData.optJSONArray("thumbnails")
  }

  var source: String? = null
  var externalSource: String? = null
  var imageSource: String? = null
  var allImageSources: JSONArray? = null
  var thumbSize: Size = Size(100, 100)

  /**
   * The media takes this video's url, so a YouTube link is used when no file was uploaded.
   */
  public override fun toMedia(): Media = super.toMedia().apply {
    url = this@BrandKitVideo.url
    size = thumbSize.copy()
  }

  public override fun clone() = BrandKitVideo(toJson())

  /** The uploaded file, or else a YouTube link built from the external source if it is recognised. */
  val url: String? get() =
    source ?: externalSource?.let { "https://www.youtu.be/$it".takeIf { it.youTubeVideoId != null } }

  /**
   * Only non-null fields are written, so a null field leaves no key and reads back as null.
   */
  override fun toJson(jo: JSONObject): JSONObject {
    source?.let { jo.put("file", it) }
    externalSource?.let { jo.put("source", it) }
    imageSource?.let { jo.put("selected_thumbnail", it) }
    allImageSources?.let { jo.put("thumbnails", it) }
    return jo
  }

  public override fun addToCache(
    context: BrandKitContext,
    folderId: Long,
    onlyIfNew: Boolean,
  ): BrandKitAssetType? {
    val brandKitAssets: MutableList<BrandKitVideo>? = context.videosMap[folderId]

    // With onlyIfNew, a folder with no list or one already holding this id is skipped and null is
    // returned. Without it, a missing list adds nothing but VIDEO is still returned.
    if (onlyIfNew) {
      if (brandKitAssets == null || brandKitAssets.any { it.id == this.id }) return null
    }

    brandKitAssets?.add(0, this)
    return BrandKitAssetType.VIDEO
  }

  public override fun copyAsBase(): BrandKitItem = clone()

  /**
   * Once the video is downloaded there is nothing to fetch, so this is null even when source is
   * set.
   */
  override val downloadUrl get() = if (isDownloaded) null else source

  /**
   * Tablet activities get the "/tab/" size folder, while any other or null context gets
   * "/mobile/".
   */
  override fun getThumbnailUrl(context: Context?): String? =
    imageSource?.withSizeFolder(if ((context as? ToolbarActivity)?.isTablet == true) "/tab/" else "/mobile/")

  override val thumb get() = imageSource?.withSizeFolder("/mobile/") ?: ""
}
