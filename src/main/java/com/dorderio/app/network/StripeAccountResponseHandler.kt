/*
 * Runs each payment profile in the array through StripeAccountUrlFinder, drops nulls, and returns
 * the first URL found, or null.
 */
package com.dorderio.app.network

import com.dorderio.app.utilities.mapJsonNotNullTo
import org.json.JSONArray
import org.json.JSONObject

internal class StripeAccountResponseHandler(
    private val joBillingManagementUrlForStripeAccount: JSONObject
) {
    operator fun invoke(response: ApiResponse<JSONArray>) = response.data?.mapJsonNotNullTo(
        mutableListOf(), StripeAccountUrlFinder(joBillingManagementUrlForStripeAccount))?.firstOrNull()
}
