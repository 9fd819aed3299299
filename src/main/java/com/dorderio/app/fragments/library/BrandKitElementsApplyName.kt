package com.dorderio.app.fragments.library

import com.dorderio.app.model.BrandKitItem

internal class BrandKitElementsApplyName<T : BrandKitItem>(
  private val thisEditName: T,
  private val viewHolder: BrandKitElements<T>.NamedElementViewHolder?,
  private val elements: BrandKitElements<T>
) : (@ParameterName(name = "newName") String) -> Int? {
  /**
   * Always returns null, whichever branch runs.
   */
  override fun invoke(newName: String) : Int? {
    // Unchanged names, and empty input on an item that had no name, are ignored.
    if (newName == thisEditName.name || newName.isEmpty() && thisEditName.name.isNullOrEmpty())
      return null

    // Sections go through renameSection with progress shown; other types update the name directly.
    if (thisEditName.type == "SECTION") {
      viewHolder?.setLoading(false)
      elements.showProgress()
      elements.renameSection(thisEditName, viewHolder, newName)
    } else
      elements.run { thisEditName.update { name = newName } }

    return null
  }
}
