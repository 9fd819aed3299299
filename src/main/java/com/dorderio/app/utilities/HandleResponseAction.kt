/*
 * Deferred action that hands the captured JSON response and params to
 * LicensePayment.handleResponse when invoked.
 */
package com.dorderio.app.utilities

import org.json.JSONObject

class HandleResponseAction(private val payment: LicensePayment, private val joResponse: JSONObject, private val joParams: JSONObject) {
    operator fun invoke() {
        payment.handleResponse(joResponse, joParams)
    }
}
