/*
 * Empties the search dropdown for queries of zero or one character by removing its adapter and
 * closing any open list; longer queries leave it untouched.
 */
package com.dorderio.app.fragments.tour

import com.dorderio.core.util.textString

internal class ClearSearchAdapter(
    private val holder: BusinessOnboardingSetupIndustry.SearchViewHolder
) : (() -> Unit) {
    override fun invoke() {
        val query = holder.searchField.textString
        // Queries shorter than two characters show no suggestions
        if (query.length < 2) {
            holder.dropdown.setAdapter(null)
            holder.dropdown.dismissDropDown()
        }
    }
}
