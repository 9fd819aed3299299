package com.dorderio.app.network

import java.net.URLEncoder
import org.json.JSONArray

/**
 * One page of a marketplace search: [type] is the search endpoint (business/marketplace/search/Image,
 * .../Illustration or .../Vector), the filters go along as comma-separated lists. Null when the
 * call failed.
 */
suspend fun Repository.searchMedia(
    query: String,
    limit: Int,
    page: Int,
    type: String,
    providers: Set<String>,
    costs: Set<String>,
    collections: Set<String>,
    orientations: Set<String>
): JSONArray? {
    fun encode(value: String) = URLEncoder.encode(value, "UTF-8")

    val parameters = listOf(
        "query" to query,
        "limit" to limit.toString(),
        "page" to page.toString(),
        "providers" to providers.joinToString(","),
        "costs" to costs.joinToString(","),
        "collections" to collections.joinToString(","),
        "orientations" to orientations.joinToString(",")
    ).filter { it.second.isNotEmpty() }.joinToString("&") { "${it.first}=${encode(it.second)}" }

    val response = execute<Any?>("$type?$parameters")
    return if (response.status < 300) response.data as? JSONArray else null
}
