/*
 * Maps a company JSON object to a GET request triple for its payment-profiles path, or null when
 * the id is 0, the plan is "workspace" or billing_details_update isn't true.
 */
package com.dorderio.app.network

import com.dorderio.core.util.optStringOrNull
import org.json.JSONObject

internal object CompanyBillingUrlMapper {
    operator fun invoke(joCompany: JSONObject) = joCompany.run {
        optLong("id").takeIf { it != 0L && optStringOrNull("subscription_plan") != "workspace" }?.let { id ->
            if (optJSONObject("membership")?.optJSONObject("permissions")?.optBoolean("billing_details_update") == true)
                Triple("brand/companies/%s/paymentprofiles".format(id.toString()), MethodType.GET, Unit)
            else null
        }
    }
}
