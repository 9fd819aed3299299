/*
 * Handles the autocomplete reply for one query. It acts only when the query still equals the
 * address field's text, so a late reply for older text is dropped. For a current reply it hides
 * the progress bar, widens the end padding, and then handles either an HTTP error or a suggestion
 * list. On error it moves the query into queryInput. On success it parses the suggestions, caches
 * them and shows them in the address field's dropdown.
 */
package com.dorderio.app.activity.main

import android.view.View
import android.view.ViewGroup
import com.dorderio.app.model.Cache
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.utilities.getLocale
import com.dorderio.app.utilities.parseSuggestions
import com.dorderio.app.utilities.showLoadFailure
import com.dorderio.core.util.ActivityRef
import com.dorderio.core.util.logException
import com.dorderio.core.util.reportError
import com.dorderio.core.util.textOf
import com.dorderio.core.view.SearchMatcher
import java.util.concurrent.CancellationException
import org.json.JSONObject

class OrderPrintAddressSuggestionResponseHandler(
    private val query: String,
    private val activity: OrderPrintAddressActivity,
    private val activityRef: ActivityRef<OrderPrintAddressActivity>,
    private val countryCode: String
) : suspend (ApiResponse<JSONObject>) -> Unit {
    override suspend fun invoke(r: ApiResponse<JSONObject>) {
        if (query == activity.addressInput.textOf()) {
            activity.progressBar.setVisibility(View.GONE)
            with(activity.addressInput) {
                // Reserve the leading icon's space at the end as well
                val paddingEndClear = paddingStart + activity.leadingIcon.width + ((activity.leadingIcon.layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd ?: 0)
                setPaddingRelative(paddingStart, paddingTop, paddingEndClear, paddingBottom)
            }

            val data = r.data
            val suggestions = data?.optJSONArray("suggestions")
            val a = activityRef.get()

            // Only codes 400 through 503 inclusive take the error path. Any other code, 504
            // included, is parsed, and a missing "suggestions" array then shows a load failure.
            when (r.code) {
                in 400..503 -> {
                    reportError(Exception("Here API autocomplete ${r.code}"))
                    activity.queryInput.setText(query)
                    // The event name carries the code, for example "autocomplete_429" for a 429
                    // reply.
                    activity.trackEvent("autocomplete_${r.code}", true)
                    activity.queryInput.requestFocus()
                }
                else -> {
                    if (suggestions == null)
                        a.showLoadFailure()
                    else if (a != null) {
                        try {
                            a.suggestions = suggestions.parseSuggestions(ArrayList(), OrderPrintAddressSuggestionParser(activityRef))
                            // The cache key joins locale language, country code and query with
                            // underscores, for example "en_US_main" for language en, country US
                            // and query main.
                            Cache.addressSuggestions[getLocale().language + "_" + countryCode + "_" + query] = a.suggestions!!

                            a.addressInput.setAdapter(SearchMatcher(a, query, a.suggestions!!))
                            a.addressInput.showDropDown()
                        } catch (e: Throwable) {
                            // Cancellation is rethrown, while any other failure during parsing,
                            // caching or showing the dropdown is only logged.
                            if (e is CancellationException) throw e
                            logException(6, e)
                        }
                    }
                }
            }
        }
    }
}
