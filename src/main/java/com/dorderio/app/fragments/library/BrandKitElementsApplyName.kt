/*
 * Applies a new name to a brand kit item: sections go through the elements' rename with progress
 * shown, and other items are updated directly. It always returns null.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.model.BrandKitItem

internal class BrandKitElementsApplyName<T : BrandKitItem>(
  private val item: T,
  private val viewHolder: BrandKitElements<T>.NamedElementViewHolder?,
  private val elements: BrandKitElements<T>
) : (@ParameterName(name = "newName") String) -> Int? {
  override fun invoke(newName: String) : Int? {
    // An empty input counts as unchanged when the current name is null or empty.
    if (newName == item.name || newName.isEmpty() && item.name.isNullOrEmpty())
      return null

    if (item.type == "SECTION") {
      viewHolder?.setLoading(false)
      elements.showProgress()
      elements.renameSection(item, viewHolder, newName)
    } else
      elements.run { item.update { name = newName } }

    return null
  }
}
