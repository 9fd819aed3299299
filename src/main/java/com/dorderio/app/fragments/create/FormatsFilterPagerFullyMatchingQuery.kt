/*
 * Filter predicate that keeps a LayoutFormat only when Formats.fullyMatchesQuery accepts it for
 * the query fixed at construction.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.model.LayoutFormat

class FormatsFilterPagerFullyMatchingQuery(private val query: String) : (LayoutFormat) -> Boolean {

    override fun invoke(format: LayoutFormat): Boolean = Formats.fullyMatchesQuery(format, query)

}
