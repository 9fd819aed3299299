/*
 * Function object turning a format category into its id as a string, usable directly with map.
 */
package com.dorderio.app.fragments.tour

import com.dorderio.app.model.FormatCategory

internal object FormatIdMapper : (FormatCategory) -> String {
  override fun invoke(formatCategory: FormatCategory) = formatCategory.id.toString()
}
