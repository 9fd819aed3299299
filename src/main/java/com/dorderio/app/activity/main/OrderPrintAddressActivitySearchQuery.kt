/*
 * Starts an address search for a query only if the search field still holds that query. Before the
 * search, it shows the state field and pads the search field so the text clears the country and
 * state fields. The search task then runs on a background dispatcher within the activity's
 * lifecycle scope.
 */
package com.dorderio.app.activity.main

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.dorderio.core.util.ActivityRef
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.launchIo
import com.dorderio.core.util.textOf
import com.dorderio.core.util.updateVisibility
import kotlin.jvm.functions.Function0

internal class OrderPrintAddressActivitySearchQuery(private val query: String, private val activity: OrderPrintAddressActivity, private val countryCode: String) : Function0<Unit> {
    override fun invoke() {
        // If the field's text no longer matches the query, the search is stale and nothing
        // happens.
        if (query == activity.searchField().textOf()) {
            activity.stateField().updateVisibility(View.VISIBLE)
            // End padding is both field widths plus their end margins, with a missing margin
            // counted as 0. For example, widths 120 and 100 with margins of 8 give 236.
            activity.searchField().setPaddingRelative(
                activity.searchField().paddingStart,
                activity.searchField().paddingTop,
                activity.countryField().width + ((activity.countryField().layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd ?: 0) + activity.stateField().width + ((activity.stateField().layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd ?: 0),
                activity.searchField().paddingBottom
            )

            activity.launchIo(scope = activity.lifecycleScope, dispatcher = backgroundDispatcher) {
                OrderPrintAddressSearchTask(query, activity, countryCode)(ActivityRef(activity))
            }
        }
    }
}
