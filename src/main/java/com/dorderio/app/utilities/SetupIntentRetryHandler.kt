/*
 * Takes a follow-up server result for a Stripe setup intent. It ends validation, then passes the
 * intent, the earlier response, this result and the retry action to handleSetupIntentResponse.
 */
package com.dorderio.app.utilities

import com.dorderio.app.network.ApiResponse
import com.stripe.android.model.SetupIntent

class SetupIntentRetryHandler(
    private val iab: SubscriptionIab,
    private val setupIntent: SetupIntent,
    private val response: ApiResponse<*>,
    private val retry: () -> Unit
) : (ApiResponse<*>) -> Unit {
    override fun invoke(result: ApiResponse<*>) {
        // Runs first, so validation is already finished when the response is handled.
        iab.finishValidation()

        iab.handleSetupIntentResponse(setupIntent, response, result, retry)
    }
}
