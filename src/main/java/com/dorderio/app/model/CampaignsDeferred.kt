/*
 * Requests the campaigns list from the first value of the pair, using its consume variant during a
 * customization trial or for an admin of a company that has print. The JSON body is then parsed
 * into format categories. While any filter flag is set, restricted categories are removed.
 */
package com.dorderio.app.model

import com.dorderio.app.AppEnvironment
import com.dorderio.app.utilities.getCompany
import com.dorderio.app.utilities.isAdmin
import com.dorderio.app.utilities.isCustomizationTrial
import com.dorderio.core.util.Debug
import com.dorderio.core.util.fromJson
import com.google.gson.reflect.TypeToken
import java.net.HttpURLConnection
import org.json.JSONArray

/**
 * Fetches the campaigns list. Restricted campaigns are dropped when any of the filter flags is set.
 */
suspend fun FormatsRepository.campaignsDeferred(
    campaignsApi: Pair<String, String>,
    guest: Boolean,
    isCompanyFlow: Boolean,
    companyId: String
): List<FormatCategory>? {
    // The last argument is true when the caller passes guest or when the second pair value equals
    // the guest API.
    var campaignsCall = apiService.execute(
        if (isCustomizationTrial()) {
            campaignsApi.first.k4("?consume=true")
        } else if (isCompanyFlow && com.dorderio.app.utilities.getCompany(companyId.toLong())
                ?.hasPrint() == true && isAdmin()
        ) {
            campaignsApi.first.k4("?consume=true")
        } else {
            campaignsApi.first
        }, null, campaignsApi.second,
        guest || campaignsApi.second == AppEnvironment.guestApi
    )
    Debug.log("campaigns: ${campaignsCall.data}")

    // An empty response (204) counts as an empty list
    return (campaignsCall.data ?: if (campaignsCall.code == HttpURLConnection.HTTP_NO_CONTENT)
        JSONArray() else null)
        ?.toString()
        ?.fromJson<List<FormatCategory>>(object : TypeToken<List<FormatCategory>>() {})
        ?.filter {
            // With all four flags off, every category is kept. A missing body with any code other
            // than 204 makes the whole result null.
            !((AppEnvironment.filterFlag1 || AppEnvironment.filterFlag2 || AppEnvironment.filterFlag3 || AppEnvironment.filterFlag4) && it.isRestricted)
        }
}
