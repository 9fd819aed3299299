package com.dorderio.app.network

import com.dorderio.app.model.PaymentMethod
import com.dorderio.app.utilities.getActiveCompany
import com.dorderio.core.util.reportError
import org.json.JSONObject

/**
 * Processes a payment request for the given product and method.
 *
 * For business products, this function adds company-specific parameters (company domain and ID) to the request
 * before forwarding it for payment processing.
 *
 * @receiver PaymentRepository instance used to handle the payment request.
 * @param product The SKU or product identifier for which the payment is being made.
 * @param joParams The JSON object containing payment parameters.
 * @param method The payment method to use.
 * @return A [RepositoryResult] containing the repository result of the payment request, or null in certain error cases.
 */
suspend fun PaymentRepository.processPaymentRequest(
    product: String?,
    joParams: JSONObject,
    method: PaymentMethod
): RepositoryResult<*>? {
    // Business products need the active company workspace attached to the request
    if (product?.contains(".business.") == true) {
        // Only products whose SKU contains ".business." need a company workspace; all other
        // products go straight to the gateway.
        val company = getActiveCompany()

        val joBusinessParams = if (company != null) {
            if (company.hasPro || company.hasPrint) {
                // JSONObject.put returns the same object, so joParams itself gains the company
                // fields that processGatewayPayment later sends.
                joParams.put("company_domain", company.domain)
                    .put("company_id", company.id)
            } else {
                // Abort without charging when the workspace has neither pro nor print, so the
                // purchase is never attached to the wrong company.
                reportError("Business subscription purchased but current workspace ${company.id} is not created from company customization")
                return null
            }
        } else {
            null
        }

        // A null here means no active company.
        if (joBusinessParams == null) {
            reportError("Business subscription purchased but user is inside Dorderio workspace")
            return null
        }
    }

    return processGatewayPayment(joParams, method)
}
