/*
 * Loads logos from the given endpoint under the current request session and keeps only entries
 * typed as logos. It stores them as page 0 of the brand kit's cache, then shows that page.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.AppEnvironment
import com.dorderio.app.RequestSession
import com.dorderio.app.Screen
import com.dorderio.app.model.cacheFor
import com.dorderio.app.model.cacheOf
import com.dorderio.app.network.describe
import com.dorderio.app.utilities.mapJsonTo
import com.dorderio.core.base.ScreenNames

import org.json.JSONArray

suspend fun BrandKitElementsWithPlaceholders<*>.loadLogos(logosEndpoint: String, logosLimit: Int) {
    val result = repository.request(logosEndpoint, sessionId = RequestSession.sessionId())

    val jaLogosRemote = (result.data as JSONArray?).let {
        if (it == null && result.data != null)
            throw IllegalStateException("Weird result for $logosEndpoint ${result.status}: ${describe(result.data)}")

        // A JSONArray is used as is; with no data, a status below 300 gives an empty list, and
        // anything else fails, so status 404 with null data throws.
        if (it != null || result.status < 300) it ?: JSONArray() else null
    } ?: throw IllegalStateException("Error loading logos - ${result.status}")

    val logos = jaLogosRemote.mapJsonTo(ArrayList(), ::logoFromJson)
    val cacheId = "${ScreenNames.screenNameResolver(Screen.BRAND_KIT_LOGOS)}_${if (brandKitContext.isCompany) "company" else "user"}_0"
    cacheFor(cacheId).count = jaLogosRemote.length()
    // Count and hasMore use the raw array length, so 20 entries with logosLimit 20 means more may
    // follow.
    cacheFor(cacheId).hasMore = jaLogosRemote.length() == logosLimit
    cacheOf(brandKitContext)[0] = logos
    loadPage(cacheId)
}
