package com.dorderio.app.utilities

import com.dorderio.app.network.ApiResponse2
import com.stripe.android.model.SetupIntent

class SetupIntentRetryHandler(
    private val iab: SubscriptionIab,
    private val setupIntent: SetupIntent,
    private val response: ApiResponse2<*>,
    private val retry: () -> Unit
) : (ApiResponse2<*>) -> Unit {
    /**
     * Validation is marked finished before the response, result and retry are passed on.
     */
    override fun invoke(result: ApiResponse2<*>) {
        iab.finishValidation()

        iab.handleSetupIntentResponse(setupIntent, response, result, retry)
    }
}
