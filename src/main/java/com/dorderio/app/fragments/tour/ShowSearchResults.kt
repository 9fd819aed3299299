/*
 * Applies a finished search's names to the dropdown; an aborted search only clears searchActive,
 * and results for an outdated query are discarded.
 */
package com.dorderio.app.fragments.tour

import com.dorderio.core.util.textString
import com.dorderio.core.view.SearchMatcher

internal class ShowSearchResults(
    private val industry: BusinessOnboardingSetupIndustry,
    private val holder: BusinessOnboardingSetupIndustry.SearchViewHolder,
    private val query: String,
    private val filteredNames: List<String>
) : (() -> Unit) {
    override fun invoke() {
        if (industry.isSearchAborted) {
            industry.searchActive = false
        } else if (holder.searchField.textString == query) {
            // Results are only shown while the field still holds the query they were made for
            val matcher = if (filteredNames.isNotEmpty()) {
                // With no activity, the return exits before the adapter changes, so the dropdown
                // keeps its previous state.
                SearchMatcher(industry.activity ?: return, query, filteredNames)
            } else
                null

            // An empty list sets a null adapter and closes the popup instead of showing an empty
            // one.
            holder.dropdown.setAdapter(matcher)

            if (matcher != null)
                holder.dropdown.showDropDown()
            else
                holder.dropdown.dismissDropDown()
        }
    }
}
