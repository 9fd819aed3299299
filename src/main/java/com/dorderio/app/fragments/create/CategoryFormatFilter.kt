/*
 * Function-typed predicate that accepts a layout format when isInCategory places it in the
 * category given at construction.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.model.FormatCategory
import com.dorderio.app.model.LayoutFormat

class CategoryFormatFilter(private val category: FormatCategory) : (LayoutFormat) -> Boolean {

    override fun invoke(format: LayoutFormat): Boolean =
        format.isInCategory(category, false)
}
