/*
 * Turns a print-order API response into a PrintOrder and steers the activity to one of three
 * outcomes. An order with options, an orderId and a productId is stored and shown. An order with
 * an orderId and product types but no productId gets a product type chosen and is refreshed; once
 * the refresh calls back, the contact details captured at the start are restored. Otherwise the
 * HTTP code decides: unauthorised asks for sign-in and closes the screen, 406 and 412 lead to
 * onOrderUnavailable, and any other code offers support with the request and response attached.
 * The loading indicator is hidden last on paths that don't throw.
 */
package com.dorderio.app.activity.main

import android.view.View
import com.dorderio.app.ExceptionLogger
import com.dorderio.app.model.PrintOrder
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.network.isUnauthorised
import com.dorderio.app.utilities.contactSupport
import com.dorderio.app.utilities.describeError
import com.dorderio.app.utilities.offerSupport
import com.dorderio.app.utilities.requireSignIn
import com.dorderio.core.base.defaultGson
import com.dorderio.core.base.gson
import com.dorderio.core.util.logError
import com.dorderio.core.util.report
import com.dorderio.core.util.toJsonString
import com.google.gson.JsonSyntaxException
import java.util.concurrent.CancellationException
import org.json.JSONObject

suspend fun OrderPrintActivity.requestOrderResponse(response: ApiResponse<JSONObject>, productType: String?, joParams: JSONObject) {
    // Capture the user's entered details now, before printOrder may be replaced, so they can be
    // handed back after a refresh.
    val comment = existingOrder?.comment
    val firstName = printOrder?.firstName
    val lastName = printOrder?.lastName
    val email = printOrder?.email
    val phoneNumber = printOrder?.phoneNumber
    val companyName = printOrder?.companyName
    val quantity = printOrder?.quantity

    // A missing or unparseable body gives a null order, which falls through to the error handling
    // below.
    val order = response.dataString?.toString()?.let { data ->
        val type = PrintOrderTypeToken().type
        try {
            gson.fromJson<PrintOrder>(data, type)
        } catch (ex: CancellationException) {
            // Rethrown so that coroutine cancellation isn't swallowed by the catch-all below.
            throw ex
        } catch (ex: Throwable) {
            // On a duplicate-key syntax error, the body is parsed into a generic object, written
            // back to JSON and decoded again with defaultGson; any other failure is logged and
            // gives null.
            if (ex is JsonSyntaxException && ex.message?.contains("duplicate key") == true) {
                ExceptionLogger.logException("Duplicate JSON key, falling back to remove duplicates and retry", ex)
                try {
                    val json = gson.fromJson(data, ObjectTypeToken())
                    json?.toJsonString()?.let { dataNoDuplicateKeys ->
                        defaultGson.fromJson<PrintOrder>(dataNoDuplicateKeys, type)
                    }
                } catch (ex2: CancellationException) {
                    throw ex2
                } catch (ex2: Throwable) {
                    logError(Exception("$type cannot be deserialized from $data", ex2))
                    null
                }
            } else {
                logError(Exception("$type cannot be deserialized from $data", ex))
                null
            }
        }
    }

    order?.details?.designId = project.designId()

    // Take the title from the project if the order came without one
    if (order?.details?.designTitle.isNullOrEmpty())
        order?.details?.designTitle = project.title

    // printOptions is updated whenever parsing succeeded, even if the order is then treated as
    // incomplete.
    if (order != null) printOptions = order.options
    val options = order?.options?.productTypes

    // A complete order needs options, a non-empty orderId and a non-empty productId.
    if (order?.options != null && !order.orderId.isNullOrEmpty() && !order.productId.isNullOrEmpty()) {
        this.printOrder = order
        showOrder(order, order.options)
    } else if (order?.options != null && !order.orderId.isNullOrEmpty() && options != null && options.isNotEmpty()) {
        // The requested type is kept only if it is offered: requesting B with options [A, B] picks
        // B, while requesting C, or nothing, picks A.
        order.productType = if (productType != null && productType in options) productType else options.first()
        order.refreshOrder {
            printOrder?.restoreDetails(this, comment, firstName, lastName, email, phoneNumber, companyName, quantity)
        }
    } else {
        if (response.code.isUnauthorised()) {
            requireSignIn()
            finish()
        } else if (response.code != 406 && response.code != 412) {
            offerSupport(onCancel = { finish() }) {
                contactSupport { joData ->
                    joData.put("reason", "print_order_${response.code}")
                    joData.put("request_params", joParams)
                    joData.put("http_status", response.code)
                    response.dataString?.let { result -> joData.put("http_result", result) }
                    joData.put("error", describeError(Exception("Unable to parse print order on ${response.code}").report()))
                }
            }
        } else {
            onOrderUnavailable()
        }
    }

    setLoadingVisibility(View.GONE)
}
