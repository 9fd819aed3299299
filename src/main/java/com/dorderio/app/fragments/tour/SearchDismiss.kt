/*
 * Ends the holder's loading state, then shows the keyboard on the dropdown only when the fragment
 * has an activity.
 */
package com.dorderio.app.fragments.tour

import com.dorderio.app.utilities.showKeyboard

internal class SearchDismiss(
    private val holder: BusinessOnboardingSetupIndustry.SearchViewHolder,
    private val industry: BusinessOnboardingSetupIndustry
) : (() -> Unit) {
    override fun invoke() {
        holder.setLoading(false)
        industry.activity?.showKeyboard(holder.dropdown)
    }
}
