/*
 * Fills a JSON details object with a cancel-subscriptions reason and the HTTP status and result of
 * the given response.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.network.ApiResponse

import org.json.JSONObject

internal class AddRequestDetails(private val baseReason: String, private val response: ApiResponse<JSONObject>) : (@ParameterName("joData") JSONObject) -> Unit {
        override fun invoke(joData: JSONObject) {
            // The reason is prefixed, e.g. baseReason "x" gives "cancel_all_subscriptions_x".
            joData.put("reason", "cancel_all_subscriptions_$baseReason")
                .put("http_status", response.status)
                .put("http_result", response.result)
        }

}
