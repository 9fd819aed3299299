/*
 * Parses one JSON element from a folder listing. Elements of the current asset type become items,
 * folders are collected into the optional containedFolders list, and anything else yields null.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.model.BrandKitFolder
import com.dorderio.app.model.BrandKitItem
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

internal class FetchItemsElementParser<T : BrandKitItem>(
  private val elements: BrandKitElements<T>,
  private val scope: CoroutineScope,
  private val containedFolders: MutableList<BrandKitFolder>?
) : (@ParameterName(name = "joElement") JSONObject) -> T? {
  override operator fun invoke(joElement: JSONObject) : T? {
    val type: String = joElement.optString("type")
    elements.run {
      // Matching against the asset type name ignores case.
      return if (type.equals(assetType.name, true)) {
        // Cancellation must propagate, any other parse failure is reported and skipped
        val result: Result<T?> = try {
          Result.success(parseItem(joElement))
        } catch (e: CancellationException) {
          throw e
        } catch (t: Throwable) {
          Result.failure(t)
        }
        // Each failure goes to handleParseError with the raw JSON, and null is returned, so the
        // caller can skip the element.
        result.exceptionOrNull()?.let { BrandKitContext.handleParseError(joElement, it) }
        result.getOrNull()
      } else {
        if (type.equals("FOLDER", true))
          containedFolders?.add(BrandKitFolder(joElement))
        null
      }
    }
  }
}
