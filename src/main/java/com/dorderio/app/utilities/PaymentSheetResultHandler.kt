/*
 * Adapts Stripe's PaymentSheetResultCallback to StripePayment. It holds the payment identifiers,
 * amount, currency, the shared result holder and the suspend callback, and forwards them with each
 * sheet result to handlePaymentResult.
 */
package com.dorderio.app.utilities

import com.stripe.android.paymentsheet.PaymentSheetResult
import com.stripe.android.paymentsheet.PaymentSheetResultCallback
import kotlin.jvm.internal.Ref

class PaymentSheetResultHandler(
    val payment: StripePayment,
    val customerId: String,
    val clientSecret: String,
    val amount: Double,
    val currency: String,
    val description: String?,
    val resultHolder: Ref.ObjectRef<Any?>,
    val callback: (suspend (Boolean, String?, String, String?) -> Unit)
) : PaymentSheetResultCallback {
    override fun onPaymentSheetResult(paymentSheetResult: PaymentSheetResult) {
        payment.handlePaymentResult(customerId, clientSecret, amount, currency, description, resultHolder, callback, paymentSheetResult)
    }
}
