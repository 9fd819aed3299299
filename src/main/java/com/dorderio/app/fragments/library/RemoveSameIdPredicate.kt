/*
 * Predicate that is true for any item whose id equals the captured item's id.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.model.BrandKitItem

internal class RemoveSameIdPredicate(
  private val item: BrandKitItem
) : (BrandKitItem) -> Boolean {

  override operator fun invoke(asset: BrandKitItem): Boolean {
    return asset.id == item.id
  }
}
