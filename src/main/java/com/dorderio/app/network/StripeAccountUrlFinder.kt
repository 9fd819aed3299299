/*
 * Looks up a billing-management URL for one payment profile, keyed by the Stripe account id in its
 * info object.
 */
package com.dorderio.app.network

import com.dorderio.app.utilities.isProPlus
import com.dorderio.core.util.optStringOrNull
import org.json.JSONObject

internal class StripeAccountUrlFinder(
    private val joBillingManagementUrlForStripeAccount: JSONObject
) : (JSONObject) -> String? {
    override operator fun invoke(joPaymentProfile: JSONObject): String? = joPaymentProfile.run {
        val joInfo = optJSONObject("info")

        // Only active profiles qualify, and a "pro" plan only when isProPlus() is true; any other
        // or missing plan name passes.
        takeIf {
            optBoolean("is_active") &&
            (joInfo?.optString("plan_name") != "pro" || isProPlus())
        }?.let {
            joInfo?.optStringOrNull("account")?.let { stripeAccountId ->
                joBillingManagementUrlForStripeAccount.optStringOrNull(stripeAccountId)
            }
        }
    }
}
