package com.dorderio.app.network.model

import com.dorderio.app.network.ApiResponse
import org.json.JSONObject

/**
 * A failed backend call ([error]) made with [params]; [errorCode] is the support key that names
 * the failure (e.g. "marketplace_license_error").
 */
class ApiException(
    cause: Throwable,
    val params: JSONObject,
    val error: ApiResponse<*>,
    val errorCode: String? = null
) : Exception(cause.message, cause) {
    val details: String? get() = errorCode
}
