/*
 * Binds a content key to a library resource given by type and id, and resolves that resource into
 * a cached element from the BrandKitContext. The deprecated loaders send every request through
 * loadAssetsFromList. It first tries findElement on each content and groups the unresolved ids by
 * type. It then launches one repository fetch per pending type and reports through the callback
 * exactly once. The JSON constructor, toJson and joWithId convert to and from the server form, and
 * the element setter keeps contentId in step with the resolved item.
 */
package com.dorderio.app.model

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Dorderio
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.network.model.NetworkResult
import com.dorderio.app.utilities.hasLibrary
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.core.util.scopeOrGlobal
import com.dorderio.core.util.optNullableString
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.launch
import org.json.JSONObject

class BrandKitContent : BrandKitItem {
  var contentKey: String = ""
  var contentType: BrandKitAssetType? = null
  var contentId: Long = 0
  var contentValue: String? = null
  var placeholder: String? = null

  companion object {
    // region Statics

    @Deprecated("use suspendable instead", ReplaceWith("Repository::getAssets"))
    fun <T : BrandKitItem> loadAssets(
      keys: Collection<String>,
      brandKitContext: BrandKitContext,
      fragment: Fragment? = null,
      context: Context? = fragment?.activity,
      callback: (Map<String, T>?) -> Unit
    ) {
      // Without a library there is nothing to resolve, so the caller gets an empty map at once.
      if (!hasLibrary()) {
        callback(emptyMap())
        return
      }

      val contentList = mutableListOf<BrandKitContent>()

      keys.forEach { key ->
        val rawContentList = brandKitContext.contents()
        val contentWithName = rawContentList?.asSequence()?.filter {
          it.contentKey == key
        }?.filterNotNull()?.toList() ?: emptyList()

        contentList.addAll(contentWithName)
      }

      loadAssetsFromList(contentList, brandKitContext, fragment, context, callback)
    }

    @Deprecated("use Repository::getAssets instead")
    fun <T : BrandKitItem> loadAssetsFromList(
      contents: List<BrandKitContent?>,
      brandKitContext: BrandKitContext,
      fragment: Fragment?,
      context: Context?,
      callback: (Map<String, T>?) -> Unit
    ) {
      // An empty list, or one holding only nulls, yields an empty map without any fetch.
      if (contents.any { it != null }) {
        // region Collate all types and IDs

        val map = mutableMapOf<String, T>()
        // Maps each asset type to the ids still missing from the cache. A content that is
        // unresolved and has id 0 or no type is left out, so its key is absent from the result.
        val contentsMap = ConcurrentHashMap<BrandKitAssetType, MutableSet<Long>>()
        for (content in contents) {
          if (content == null)
            continue

          val asset = content.findElement<T>(brandKitContext)

          if (asset != null) {
            map[content.contentKey] = asset
          } else if (content.contentId != 0L) {
            content.contentType?.let { contentType ->
              contentsMap[contentType]?.add(content.contentId) ?: run {
                contentsMap[contentType] = mutableSetOf(content.contentId)
              }
            }
          }
        }
        // endregion

        var done = false

        // Reports failure only once; reports the collected assets once no type is pending anymore
        fun finishWhenReady(succeeded: Boolean) {
          // The first report sets done and gives null on failure or the map; any later response then reports nothing.
          val report = synchronized(contents) {
            // A success reports only once no type is pending. For example, with two pending types
            // the first success removes its type and stays silent, and the second leaves the map
            // empty and reports. A failure reports null at once, and any later response finds done
            // set.
            if (done || (succeeded && contentsMap.isNotEmpty())) false
            else {
              done = true
              true
            }
          }

          if (report)
            callback(if (succeeded) map else null)
        }

        // region Ensure all assets exist

        if (contentsMap.isNotEmpty()) {
          contentsMap.forEach { (type, ids) ->
            (fragment?.lifecycleScope ?: context.scopeOrGlobal()).launch {
                if (Dorderio.repository.fetchBrandKitAssets(brandKitContext, type, context, false) is NetworkResult.Success) {
                  // Locks on the contents list, the same lock finishWhenReady uses, so map writes
                  // and type removal cannot interleave with the readiness check.
                  synchronized(contents) {
                    for (content in contents) {
                      if (content != null && content.contentType == type && content.contentId in ids) {
                        content.findElement<T>(brandKitContext)?.let { asset ->
                          map[content.contentKey] = asset
                        }
                      }
                    }

                    // Removing the type is what lets finishWhenReady see that all fetches have
                    // completed.
                    contentsMap.remove(type)
                  }

                  finishWhenReady(true)
                } else
                  finishWhenReady(false)
              }
          }
        } else
          finishWhenReady(true)
        // endregion
      } else
        callback(emptyMap())
    }
    // endregion
  }

  /**
   * Creates an empty content of type CONTENT with no resource attached.
   */
  constructor(type: String = BrandKitAssetType.CONTENT.toString()) : super(0L, type, 0, 0L) {
    isContent = true
  }

  constructor(joItem: JSONObject) : super(joItem) {
    isContent = true

    // The key and the resource are read from the nested data object. An element is built only when
    // the resource carries its own data. Setting element replaces contentId with that item's id,
    // or with 0 when no item is built.
    joItem.getJSONObject("data").run {
      contentKey = getString("type")

      optJSONObject("library_resource")?.let { resource ->
        contentType = BrandKitAssetType.fromTypeName(resource.optString("type"))
        contentId = resource.getLong("id")

        if (resource.has("data"))
          element = contentType?.toBrandKitItem(resource, false)
      }

      contentValue = optNullableString("content")
      // The placeholder is read from the outer object, not from data.
      placeholder = joItem.optNullableString("placeholder")
    }
  }

  var element: BrandKitItem? = null
    set(value) {
      field = value
      // Clearing the element also clears the resource id.
      contentId = value?.id ?: 0L
    }

  @Deprecated("migrated to coroutines", ReplaceWith("Repository::getAsset"))
  fun <T : BrandKitItem> loadAsset(
    brandKitContext: BrandKitContext,
    fragment: Fragment? = null,
    context: Context? = fragment?.activity,
    callback: (T?) -> Unit
  ) {
    loadAssetsFromList<T>(listOf(this), brandKitContext, fragment, context) {
      // Picks this content's entry by contentKey. The result is null on failure or when the asset
      // stayed unresolved.
      callback(it?.get(contentKey))
    }
  }

  fun <T : BrandKitItem> findElement(brandKitContext: BrandKitContext): T? {
    val id = contentId
    val type = contentType

    @Suppress("UNCHECKED_CAST")
    return if (element == null && id > 0L && type != null) {
      when (type) {
        // Looks among standalone colors first, then among colors inside palettes.
        BrandKitAssetType.COLOR -> brandKitContext.colors?.firstOrNull { it.id == id }
          ?: brandKitContext.palettes?.flatMap { it.colors }?.firstOrNull { it.id == id }
        BrandKitAssetType.IMAGE -> brandKitContext.imagesMap.values.asSequence().flatten().firstOrNull { it.id == id }
        BrandKitAssetType.LOGO -> brandKitContext.logosMap.values.asSequence().flatten().firstOrNull { it.id == id }
        BrandKitAssetType.ICON -> brandKitContext.iconsMap.values.asSequence().flatten().firstOrNull { it.id == id }
        BrandKitAssetType.VIDEO -> brandKitContext.videosMap.values.asSequence().flatten().firstOrNull { it.id == id }
        BrandKitAssetType.TEXT -> brandKitContext.textsMap.values.asSequence().flatten().firstOrNull { it.id == id }
        BrandKitAssetType.FONT -> brandKitContext.brandKitFonts?.firstOrNull { it.id == id }
        BrandKitAssetType.FOLDER -> brandKitContext.folders.values.asSequence().flatten().firstOrNull { it.id == id }
        BrandKitAssetType.PALETTE -> brandKitContext.palettes?.firstOrNull { it.id == id }
        BrandKitAssetType.CONTENT -> brandKitContext.contents()?.firstOrNull { it.id == id }
      }?.also { element = it } as T?
    } else element as? T
  }

  override fun toJson(jo: JSONObject) =
    jo.apply {
      put("type", contentKey)
      contentValue?.let { put("content", it) }
      if (contentId != 0L)
        // Written here as a bare id, whereas joWithId writes an object holding both id and type.
        put("library_resource", contentId)
    }

  override fun addToCache(context: BrandKitContext, folderId: Long, onlyIfNew: Boolean): BrandKitAssetType? {
    val contentList = context.contents()

    // Without onlyIfNew, the item is prepended and CONTENT is returned even if there is no list.
    // With onlyIfNew, a list must exist and must not hold an item with the same id.
    if (!onlyIfNew || contentList != null && contentList.none { it.id == id }) {
      contentList?.add(0, this)

      return BrandKitAssetType.CONTENT
    }

    return null
  }

  // region Data access

  override fun clone(): BrandKitContent = BrandKitContent(this.joWithId)
  // endregion

  override val joWithId: JSONObject
    get() = super.joWithId.apply {
      val data = getJSONObject("data")
      val id = newJsonObject().put("id", contentId)

      contentType?.let {
        id.put("type", it.toString())
      }

      // Replaces library_resource with an id-and-type object, the shape the JSON constructor reads
      // back.
      data.put("library_resource", id)
    }
}
