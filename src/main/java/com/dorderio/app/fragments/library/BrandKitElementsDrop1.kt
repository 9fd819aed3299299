/*
 * Finishes moving an item to another folder once the server replies. On success the item is
 * re-added and slotted into the target folder's list by position, and the view refreshes only if
 * that folder is current. On failure the empty state is shown.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.model.BrandKitItem
import com.dorderio.app.network.ApiResponse
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.hideProgress
import org.json.JSONObject

internal class BrandKitElementsDrop1<T : BrandKitItem>(
  private val holder: BrandKitElements<T>.ElementViewHolder?,
  private val elements: BrandKitElements<T>,
  private val originallyShownFolderId: Long,
  private val item: T,
  private val newFolderId: Long,
  private val clone: T
) : suspend (@ParameterName(name = "result") ApiResponse<JSONObject>) -> Unit {
  override suspend operator fun invoke(result: ApiResponse<JSONObject>) {
    holder?.setLoading(false)

    if (result.data != null) {
      val currentFolderId = elements.currentFolderId

      // The items are copied aside and cleared, so addItem sees an empty list; the copy is
      // appended back afterwards.
      val list = elements.items.toList()
      elements.items.clear()

      val shownFolderId = elements.currentFolderId
      elements.shownFolderId = originallyShownFolderId
      elements.addItem(item, true)
      elements.shownFolderId = shownFolderId

      elements.itemsOfFolder(newFolderId)?.let { list ->
        val i = list.indexOfFirst { it.position > clone.position }
        if (i > -1) list.add(i, item)
        else list.add(item)
      }

      elements.items.addAll(list)

      if (currentFolderId == newFolderId) {
        elements.refreshAdapter()
        elements.onItemsChanged()
      }
    } else
      elements.setEmptyState(true)

    (elements.parentFragment as? Recycler<*> ?: elements).hideProgress()
  }
}
