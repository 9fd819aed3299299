/*
 * Turns a format category into an id-to-selected pair of strings, so a category list can become a
 * string map via toMap.
 */
package com.dorderio.app.fragments.tour

import com.dorderio.app.model.FormatCategory

internal object FormatToPair : (FormatCategory) -> Pair<String, String> {
  override fun invoke(formatCategory: FormatCategory) = formatCategory.id.toString() to formatCategory.selected.toString()
}
