/*
 * Waits 500 ms, logs the query to analytics, shows a no-results message if the page total is
 * negative, then clears the filter.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.utilities.Analytics
import com.dorderio.core.util.uiDispatcher
import com.dorderio.pdf.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun SimpleEditor.searchAfterDelay(query: String) {
    delay(500L)

    Analytics.track(
        "Layers search", mapOf(
            "action" to if (searchResultCount < 0) "new_query_no_results" else "new_query",
            "query_length" to query.length.toString()
        )
    )

    if (pagesTotal < 0)
        withContext(uiDispatcher()) {
            // The message targets the next page while some pages are unloaded, otherwise page 1.
            showMessage(if (loadedCount < project.pages.size) 1 + currentPage else 1, R.string.no_results)
        }

    applyFilter(null)
}
