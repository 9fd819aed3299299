package com.dorderio.app.network

import com.dorderio.app.AppEnvironment
import com.dorderio.app.network.model.ApiException
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.base.str
import com.dorderio.core.util.normalized
import com.dorderio.pdf.R
import com.stripe.android.paymentsheet.CreateIntentResult
import org.json.JSONObject

/**
 * Creates a Stripe SetupIntent for collecting payment details without immediate placing a charge.
 *
 * This function calculates the appropriate account type based on the Stripe key,
 * makes an API call to the backend to create a SetupIntent, and returns both the client secret
 * and a Stripe CreateIntentResult for PaymentSheet consumption.
 *
 * @param currency The currency code to be used in the payment.
 * @param key The Stripe key identifying which account the setup intent is created for.
 *        Must be one of: [PaymentRepository.proKey], [PaymentRepository.businessKey], [PaymentRepository.upsellKey],
 *        [PaymentRepository.printKey], or [PaymentRepository.licenseKey].
 * @return A Pair containing:
 *         - First: The client secret on success, otherwise the failure reason
 *           ("timeout", the status code, "missing_secret" or "invalid_response").
 *         - Second: A [CreateIntentResult.Success] with the setup intent client secret,
 *           or [CreateIntentResult.Failure] with the exception and a user-facing error message.
 * @throws IllegalArgumentException if the key doesn't match one of the predefined keys.
 */
suspend fun PaymentRepository.setupIntentRequest(
    currency: String,
    key: String
): Pair<String, CreateIntentResult> {
    val joParams = newJsonObject().put("currency", currency.normalized)

    val accountType = when (key) {
        PaymentRepository.proKey -> "sing-pro"
        PaymentRepository.businessKey -> "sing-smb"
        PaymentRepository.upsellKey -> "sing-sub"
        PaymentRepository.printKey -> "print"
        PaymentRepository.licenseKey -> "sing-shutter"
        else -> {
            // Mask keys longer than six characters so the exception message never holds the full
            // key; a ten-character key shows only its first and last three characters around
            // "...".
            val keyLabel = if (key.length > 6)
                key.run { "${take(3)}...${takeLast(3)}" }
            else
                key

            // Unknown keys fail before any network call is made.
            throw IllegalArgumentException("Unsupported Stripe key $keyLabel")
        }
    }

    val r = api.execute<JSONObject>(
        "payment/gateway/stripe/%s/setup-intent".format(accountType),
        joParams.toRequestBody(),
        AppEnvironment.apiBaseUrl(),
        doNotAppendCredentials = false
    )

    val clientSecret = if (r.success) {
        val data = r.data
        // A successful response without "client_secret" still counts as a failure and is reported
        // below as "missing_secret".
        if (data != null && data.has("client_secret")) data.getString("client_secret") else null
    } else null

    if (clientSecret != null) {
        return clientSecret to CreateIntentResult.Success(clientSecret)
    }

    // Check order matters: a timeout is reported as "timeout" rather than its status code, and a
    // failed call as its status code even when it has data.
    val reason = when {
        r.timedOut -> "timeout"
        !r.success -> r.statusCode.toString()
        r.data != null -> "missing_secret"
        else -> "invalid_response"
    }

    val e = ApiException(
        Exception("Unsuccessful setup intent call, status ${r.statusCode} - ${r.data?.toString()}"),
        joParams, r, "setup_intent_$reason"
    )

    // The first element now holds the reason instead of a secret, so callers must check the
    // CreateIntentResult type to tell success from failure.
    return reason to CreateIntentResult.Failure(
        e,
        if (r.timedOut)
            R.string.please_check_your_connection.str
        else
            R.string.terrible_failure.str
    )
}
