/*
 * Handles the server's reply to a payment request. It first clears the session and hides the
 * progress view. A status below 300 whose result processResult accepts counts as success: it sends
 * a notification event and settles credit payments. Otherwise it takes one error path: a
 * connection error, a plain-text 400, JSON carrying a message, or a raw string. When nothing
 * readable came back, it asks the server for the payment status before opening a support form.
 */
package com.dorderio.app.utilities

import android.view.View
import com.dorderio.app.model.Event
import com.dorderio.app.model.PaymentMethod
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.network.NetworkUtils
import com.dorderio.core.base.getString
import com.dorderio.core.util.log
import com.dorderio.core.util.report
import com.dorderio.core.util.setVisibility
import com.dorderio.pdf.R
import org.json.JSONObject

internal class ProcessPaymentCallback(
        private val paymentFlow: PaymentFlow,
        private val joParams: JSONObject,
        private val payingWithCredits: Boolean,
        private val method: PaymentMethod,
        private val sourceOrToken: String?
) : (ApiResponse<Any>) -> Unit {

    override fun invoke(response: ApiResponse<Any>) {
        with(paymentFlow) {
            activity?.let { Session.clear(it) }

            view?.let { setVisibility(View.GONE, it) }

            val result = response.result
            val code = response.status

            // processResult runs only when the status is below 300, because && short-circuits. A
            // 2xx reply whose result it rejects still falls into the error branches.
            if (code < 300 && processResult(result as? JSONObject, joParams)) {
                log("jsonResult: $result")

                processing = true
                Event("cmdNotifyPaymentSuccessful", paymentSource, code, joParams.toString(), result).send(0L)

                if (payingWithCredits)
                    activity?.onCreditsPaid(null)
            } else {
                if (response.connectionError) {
                    showCommonError(getString(R.string.please_check_your_connection), false)
                    return
                }

                else if (code == 400 && result is String && result.replace("\"", "").isNotEmpty()) {
                    report(Exception("Process $method payment failed for $sourceOrToken, status $code $result"))
                    showCommonError(result.removeSurrounding("\""), true)
                    return
                }

                val json = result as? JSONObject

                if (json?.has("message") == true) {
                    report(Exception("Process $method payment failed for $sourceOrToken, status $code $json"))
                    val errorMessage = json.getString("message")

                    // A 400 message goes to the common alert flagged as not localized, so the
                    // translate button can appear. Any other status goes to showError tagged
                    // stripe, with the request params.
                    if (code == 400) {
                        showCommonError(errorMessage, true)
                    } else
                        showError("stripe", errorMessage, joParams)
                } else if (result is String) {
                    report(Exception("Process $method payment failed for $sourceOrToken, status $code $result"))
                    showError("stripe", result.removeSurrounding("\""), joParams)
                } else {
                    // Payment state is unclear from the response, so ask the server before offering support
                    askPaymentStatus(activity) {
                        // it is the server's answer. False means the payment was not confirmed, so
                        // the failure is reported and a support form opens with the params, the
                        // HTTP status and any JSON response. In both cases processing is reset to
                        // false.
                        if (!it) {
                            report(Exception("Process $method payment failed for $sourceOrToken, status $code ${NetworkUtils.responseToString(result)}"))
                            processing = false
                            activity?.openSupportForm(data = {
                                paymentFlow.activity?.contactSupport(Support.PURCHASE, withDetails = true, details = {
                                    it.put("reason", "payment_issue")
                                            .put("data", joParams)
                                            .put("http_status", code)

                                    if (result is JSONObject)
                                        it.put("response", result)
                                })
                            })
                        } else {
                            processing = false
                        }
                    }
                }
            }
        }
    }
}
