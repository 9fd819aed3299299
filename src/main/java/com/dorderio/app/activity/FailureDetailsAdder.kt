package com.dorderio.app.activity

import com.dorderio.app.network.ApiResponse
import org.json.JSONObject

// Adds the failed request's params and the HTTP status and result to the given details.
internal class FailureDetailsAdder(
    private val joFailedRequestParams: JSONObject?,
    private val result: ApiResponse<out Any>
) : Function1<JSONObject, Unit> {
    override fun invoke(j: JSONObject) {
        joFailedRequestParams?.let { j.put("request_params", it) }
        j.put("http_status", result.status)
        val response = result.data
        if (response is JSONObject)
            // A JSON body is stored as its "roles" array if present, otherwise whole; any other
            // body is stored as a string, or null.
            j.put("http_result", response.optJSONArray("roles") ?: result.data)
        else
            j.put("http_result", response?.toString())
    }
}
