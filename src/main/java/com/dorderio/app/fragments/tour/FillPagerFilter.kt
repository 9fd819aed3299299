package com.dorderio.app.fragments.tour

import com.dorderio.app.model.FormatItem

// Accepts items whose id and related ids are all absent from formatIds
internal class FillPagerFilter(private val formatIds: List<String>) : (FormatItem) -> Boolean {
  override fun invoke(item: FormatItem): Boolean {
    val items = item.relatedIds
    // A null relatedIds counts as no overlap, so only the item's own id decides.
    return item.id !in formatIds && (items == null || items.intersect(formatIds).isEmpty())
  }
}
