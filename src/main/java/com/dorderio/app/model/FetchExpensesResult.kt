/*
 * Replaces the cached owned template ids with the brand template purchases in an
 * affiliation/expense response. It returns success together with a flag telling whether the id
 * list taken before the call shares any id with the new one.
 */
package com.dorderio.app.model

import com.dorderio.app.network.model.ApiResponse
import com.dorderio.app.utilities.mapJsonNotNullTo
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.intersectWith
import org.json.JSONArray
import java.net.HttpURLConnection

fun fetchExpensesResult(response: com.dorderio.app.network.ApiResponse<JSONArray>): ApiResponse {
    // The copy is taken before the clear below, so the old ids can still be compared afterwards.
    val currentlyOwnedTemplateIdsCopy = Cache.ownedTemplateIds.toList()

    // A missing body is an error only when the status is not 204 No Content.
    return if (response.body == null && response.statusCode != HttpURLConnection.HTTP_NO_CONTENT) {
        ErrorReporter.report(Exception("Weird result for affiliation/expense ${response.statusCode}"))
        ApiResponse(false, false)
    } else {
        Cache.ownedTemplateIds.clear()
        // An empty list is marked with -1 so that it differs from not having fetched yet
        response.body.mapJsonNotNullTo(mutableListOf<Long>(), OwnedTemplateIdMapper).apply {
            if (isEmpty())
                add(-1L)
        }.let(Cache.ownedTemplateIds::addAll)
        // A first fetch finds no ids in the copy, so its flag is false.
        ApiResponse(true, currentlyOwnedTemplateIdsCopy.intersectWith(Cache.ownedTemplateIds).isNotEmpty())
    }
}
