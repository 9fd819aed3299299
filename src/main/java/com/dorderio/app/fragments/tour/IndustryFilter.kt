/*
 * Case-insensitive substring test of the query against an industry's custom name or resolved
 * resource string; an empty query matches whenever either text exists.
 */
package com.dorderio.app.fragments.tour

import com.dorderio.core.util.stringOrNull
import com.dorderio.app.model.Industry

internal class IndustryFilter(
    private val query: String
) : ((Industry) -> Boolean) {
    override fun invoke(industry: Industry): Boolean {
        return industry.customName?.contains(query, ignoreCase = true) == true ||
                industry.nameResId?.let { stringOrNull(it) }?.contains(query, ignoreCase = true) == true
    }
}
