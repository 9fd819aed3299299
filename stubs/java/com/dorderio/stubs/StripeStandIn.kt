// Stand-in for the Stripe API (api.stripe.com can't be reached from here): every call answers with
// a connection error and no network traffic, so no payment goes through.
package com.dorderio.stubs

import com.stripe.android.ApiResultCallback
import com.stripe.android.core.exception.APIConnectionException
import com.stripe.android.model.CardParams
import com.stripe.android.model.SetupIntent
import com.stripe.android.model.Token
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.PaymentSheetResult
import com.stripe.android.paymentsheet.PaymentSheetResultCallback

class StripeStandIn {
    fun retrieveSetupIntent(clientSecret: String, callback: ApiResultCallback<SetupIntent>) {
        callback.onError(unreachable())
    }

    fun createCardToken(cardParams: CardParams, idempotencyKey: String?, callback: ApiResultCallback<Token>) {
        callback.onError(unreachable())
    }

    /** The payment sheet: presenting it fails the same way. */
    class Sheet(private val resultCallback: PaymentSheetResultCallback) {
        fun presentWithIntentConfiguration(
            intentConfiguration: PaymentSheet.IntentConfiguration,
            configuration: PaymentSheet.Configuration?
        ) {
            resultCallback.onPaymentSheetResult(PaymentSheetResult.Failed(unreachable()))
        }
    }

    private companion object {
        fun unreachable() = APIConnectionException("The Stripe API is not reachable here", null)
    }
}
