/*
 * Fills a support-request JSON object with the fixed reason cancel_subscription plus the HTTP
 * status and parsed result of the cancel response.
 */
package com.dorderio.app.activity

import com.dorderio.app.network.ApiResponse
import org.json.JSONObject

internal class CancelRequestInfo(private val response: ApiResponse<JSONObject>) : (JSONObject) -> Unit {
    override fun invoke(joData: JSONObject) {
        joData.put("reason", "cancel_subscription")
        joData.put("http_status", response.status)
        joData.put("http_result", response.result)
    }
}
