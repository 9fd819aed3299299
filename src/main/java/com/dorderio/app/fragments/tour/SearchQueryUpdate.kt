/*
 * Takes the search field's current text and passes it to the holder's applyQuery.
 */
package com.dorderio.app.fragments.tour

import com.dorderio.core.util.textString

internal class SearchQueryUpdate(
    private val holder: BusinessOnboardingSetupIndustry.SearchViewHolder
) : (() -> Unit) {
    override fun invoke() {
        holder.applyQuery(holder.searchField.textString)
    }
}
