/*
 * Stores each edit's trimmed text as the search query, e.g. "  bak " becomes "bak", then schedules
 * a holder search after SEARCH_DELAY.
 */
package com.dorderio.app.fragments.tour

import android.text.Editable

internal class SearchTextChanged(
    private val industry: BusinessOnboardingSetupIndustry,
    private val holder: BusinessOnboardingSetupIndustry.SearchViewHolder
) : ((Editable) -> Unit) {
    override fun invoke(it: Editable) {
        industry.searchQuery = it.toString().trim()

        holder.searchLater(industry.SEARCH_DELAY)
    }
}
