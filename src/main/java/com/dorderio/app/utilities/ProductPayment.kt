/*
 * Adds product purchase handling on top of StripePayment. It opens the payment sheet only when
 * price and currency are known, sends either a setup intent or a credits-only request to the
 * payment repository on a background dispatcher, and sorts the response into success or one of
 * several failure branches. Every outcome calls onPaymentResult, which stores the purchase flag,
 * grants consent and logs analytics. progressMain is shown on the main thread before the
 * repository call and hidden right after it, before any branch runs.
 */
package com.dorderio.app.utilities

import android.view.View
import androidx.core.os.bundleOf
import com.dorderio.app.Dorderio
import com.dorderio.app.model.Event
import com.dorderio.core.base.getDefaultPreferences
import com.dorderio.core.base.getString
import com.dorderio.core.base.putBoolean
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.pdf.R
import com.stripe.android.model.SetupIntent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.math.BigDecimal
import java.util.Currency

interface ProductPayment : StripePayment {
    val product: String

    val reason: String

    val price: Double?

    val currency: String?

    val progressMain: View?

    fun isValidResponse(joResponse: JSONObject?, joParams: JSONObject): Boolean

    /** Reports a payment failure that the user is not shown. */
    fun logError(errorSource: String, error: String, data: JSONObject? = null) =
        com.dorderio.core.util.ErrorReporter.report(Exception("$paymentFlow $product ${errorSource}_error: $error ${data ?: ""}"))

    /**
     * Both properties are copied into locals so they can be null-checked once. If either is null,
     * no sheet is shown and nothing is reported.
     */
    fun showPaymentSheet() {
        val price = this.price
        val currency = this.currency

        if (price != null && currency != null)
            showPaymentSheet(product, reason, price, currency) { processSetupIntent(it, currency) }
    }

    suspend fun processSetupIntent(setupIntent: SetupIntent, currency: String)

    fun logPaymentRequested() {
        // A missing price is logged as -1.0 and a missing currency as USD.
        Analytics.logPaymentRequested(paymentFlow, product, price ?: -1.0, currency ?: "USD", reason)
    }

    fun onPaymentResult(success: Boolean) {
        if (success) {
            getDefaultPreferences().putBoolean("prefsKeyMadePurchase", true)
            activity?.provideUserConsent(true)
        }

        // The properties are read once, so the analytics log and the purchase log below use the
        // same values.
        val product = product
        val price = price
        val currency = currency ?: "USD"
        val reason = reason

        Analytics.logPurchase(success, paymentFlow, product, price ?: -1.0, currency, reason)

        // A null price counts as 0 here, so the purchase log is skipped and price!! cannot fail.
        // For example, a price of 4.99 in EUR is logged as BigDecimal 4.99 with currency EUR.
        if (success && (price ?: 0.0) > 0) {
            FacebookPurchaseLogger.logPurchase(
                BigDecimal.valueOf(price!!),
                Currency.getInstance(currency),
                bundleOf("flow" to paymentFlow, "product" to product, "reason" to reason)
            )
        }
    }

    /**
     * Returns without doing anything when there is no setup intent and the payment is not
     * credits-only. A null setup intent sends the request through processGatewayPayment; otherwise
     * attachSource is used.
     */
    suspend fun processPayment(
        setupIntent: SetupIntent?,
        joParams: JSONObject,
        method: com.dorderio.app.model.PaymentMethod = com.dorderio.app.model.PaymentMethod.CARD,
        payingWithCredits: Boolean = false,
        payingOnlyWithCredits: Boolean = false
    ): Unit = withContext(backgroundDispatcher) {
        if (setupIntent == null && !payingOnlyWithCredits)
            return@withContext

        withContext(Dispatchers.Main) {
            if (progressMain?.visibility != View.VISIBLE)
                progressMain?.visibility = View.VISIBLE
        }

        val getDataResponse =
            if (setupIntent == null) Dorderio.paymentRepository.processGatewayPayment(joParams)
            else Dorderio.paymentRepository.attachSource(setupIntent, joParams)

        withContext(Dispatchers.Main) { progressMain?.visibility = View.GONE }

        val jsonResult = getDataResponse.data
        val status = getDataResponse.code

        // Reports the failed payment along with the given response description
        fun logResponse(response: Any? = jsonResult) {
            // By default the raw result is included. The last failure branch passes
            // describeResult() instead.
            com.dorderio.core.util.ErrorReporter.report(
                Exception(
                    "Process $method payment failed for ${setupIntent?.id}, status $status $response"
                )
            )
        }

        // jsonResult is cast to JSONObject or null, so a String body never passes validation, even
        // with a status below 300.
        if (status < 300 && isValidResponse(jsonResult as? JSONObject, joParams)) {
            com.dorderio.core.util.ErrorReporter.log("jsonResult: $jsonResult")

            // Success is recorded before the event is posted and before credits are refreshed.
            onPaymentResult(true)

            Event(
                "cmdNotifyPaymentSuccessful",
                product,
                status,
                joParams.toString(),
                jsonResult
            ).post()

            if (payingWithCredits)
                activity?.refreshCredits()
        } else {
            // The failure branches are checked in order. A connection error only shows a
            // connection message and is not reported.
            if (getDataResponse.isConnectionError) {
                onPaymentResult(false)

                onPaymentFailed()

                showCommonError(getString(R.string.please_check_your_connection))
            } else if (status == 400 && jsonResult is String && jsonResult.replace("\"", "").isNotEmpty()) {
                logResponse()

                onPaymentResult(false)

                onPaymentFailed()

                // Only the outer quotes are removed, so a body of "\"Card declined\"" is shown as
                // Card declined.
                showCommonError((jsonResult as String).removeSurrounding("\""), true)
            } else if (jsonResult is JSONObject && jsonResult.has("message")) {
                logResponse()

                onPaymentResult(false)

                onPaymentFailed()

                // The server message is shown to the user only on status 400. Any other status is
                // only reported through logError.
                if (status == 400)
                    showCommonError(jsonResult.getString("message"), true)
                else
                    logError("stripe", jsonResult.getString("message"), joParams)
            } else if (jsonResult is String) {
                logResponse()

                onPaymentResult(false)

                onPaymentFailed()

                logError("stripe", (jsonResult as String).removeSurrounding("\""), joParams)
            } else {
                // The response has no recognisable shape, so the online check decides. When going
                // online is not needed, the failure is reported and a support contact is offered
                // with the params, the HTTP status and any JSON response.
                activity.checkOnlineForContext { userNeedsToGoOnline ->
                    if (!userNeedsToGoOnline) {
                        logResponse(getDataResponse.describeResult())

                        onPaymentResult(false)

                        onPaymentFailed()

                        activity?.contactSupport {
                            activity?.contactSupport(Support.PURCHASE, withDetails = true) {
                                it
                                    .put("reason", "payment_issue")
                                    .put("data", joParams)
                                    .put("http_status", status)
                                    .apply {
                                        with (getDataResponse.data) {
                                            if (this is JSONObject)
                                                this@apply.put("response", this@with)
                                        }
                                    }
                            }
                        }
                    } else {
                        // When the user needs to go online, the payment is just marked failed and
                        // nothing is reported.
                        onPaymentResult(false)

                        onPaymentFailed()
                    }
                }
            }
        }
    }
}
